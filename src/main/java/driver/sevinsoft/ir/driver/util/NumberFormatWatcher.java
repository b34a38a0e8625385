/*
 * Reformats an EditText's number with grouping separators as the user types. onTextChanged records
 * whether the text holds a decimal separator. afterTextChanged then strips the old grouping,
 * parses the text, writes it back in the decimal or integer format, and moves the cursor by the
 * change in length. The watcher must be added to the same EditText it was built with, since it
 * detaches itself from that field and reattaches itself there.
 */
package driver.sevinsoft.ir.driver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberFormatWatcher implements TextWatcher {

    private DecimalFormat decimalFormat;
    private DecimalFormat integerFormat;
    private EditText editText;
    private boolean hasDecimal;

    public NumberFormatWatcher(EditText field) {
        decimalFormat = new DecimalFormat("#,###.##");
        // Keeps the separator visible, so "12." still shows its point after formatting while the
        // fraction is being typed.
        decimalFormat.setDecimalSeparatorAlwaysShown(true);

        //Non-decimal part format only
        integerFormat = new DecimalFormat("#,###");

        editText = field;
        hasDecimal = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remove this listener, so there won't be infinite recursive loop
        editText.removeTextChangedListener(this);

        try {
            int len = editText.getText().length();
            String s1 = s.toString();
            // The old grouping is removed before parsing, so the formatter places fresh separators
            // for the new length.
            s1 = s1.replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");

            Number n = decimalFormat.parse(s1);
            int cp = editText.getSelectionStart();
            // hasDecimal was set by onTextChanged for this same edit, which runs before
            // afterTextChanged.
            if (hasDecimal) {
                // the fraction's typed digits (up to two) are kept, zeros too: "1.0" stays "1.0"
                decimalFormat.setMinimumFractionDigits(Math.min(2, s1.length() - 1
                        - s1.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator())));
                editText.setText(decimalFormat.format(n));
            } else {
                editText.setText(integerFormat.format(n));
            }
            // Shifts the cursor by how much the text grew or shrank: typing a 4 after "123" gives
            // "1234", which becomes "1,234", so the length goes from 4 to 5 and the cursor moves
            // from 4 to 5, past the added comma.
            cp += editText.getText().length() - len;
            if (cp > 0 && cp <= editText.getText().length()) {
                editText.setSelection(cp);
            } else {
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
        } catch (ParseException e) {
        }

        // Restore the listener
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged, so the flag describes the text about to be formatted.
        hasDecimal = s.toString().contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
    }
}
