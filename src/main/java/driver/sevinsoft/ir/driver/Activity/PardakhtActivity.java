/*
 * Records payments against one customer's factors and shows what is still owed. A payment is
 * either written straight into tblpay or sent to a card-terminal SDK picked from the detected
 * PosType. onCreate loads payment titles into the spinner, wires the submit, cancel,
 * delete-confirm and amount-formatting handlers, then calls computeFactorTotals. That method sums
 * the customer's factor prices and reads their extra charge into static fields of
 * ShewFactorActivity, then calls loadPayments, which sums the tblpay rows into the same class,
 * fills the list and writes the remaining balance into the amount field. onResume repeats the
 * recompute, and startGatewayPayment routes an amount to one SDK per terminal type, mostly
 * reporting the outcome through ResultActivity.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

import com.lanmedor.sdk.hybrid.api.PosAppDetector;
import com.lanmedor.sdk.hybrid.api.PosType;
import com.lanmedor.sdk.irankish.rahyab.api.PaymentResultCallback;
import com.lanmedor.sdk.sep.rahyab.api.PaymentLauncher;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.payment.PaymentDialog;
import driver.sevinsoft.ir.driver.util.UiUtils;
import driver.sevinsoft.ir.driver.util.PersianNumberWords;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the DataAccess handle, the spinner-to-id and row-to-id arrays and the amount typed by the
 * user. The totals are not kept here but in static fields of ShewFactorActivity. This screen and
 * that one therefore read and write the same factorTotal, serviceCost, paymentTotal, discount and
 * remainingBalance values, and whichever wrote last decides what they hold.
 */
public class PardakhtActivity extends AppCompatActivity {
    /**
     * Table and column names fixed in onCreate. titrTable names the table counted and read for the
     * spinner. idColumn, titrColumn and amountColumn serve only as the HashMap keys that
     * SimpleAdapter in loadPayments binds to the three row views. Because both the maps and the
     * adapter's from-array read these same fields, changing a value here keeps them in step.
     */
    private String titrTable, amountColumn, titrColumn, idColumn;
    private Button submitButton, cancelButton;
    private TextView amountWords;
    private ListView payList;
    private EditText amountInput;
    private Spinner titrSpinner;
    /**
     * Spinner labels, kept in step with titrIds: position i shows titrNames.get(i) and selects
     * titrIds[i]. Both are filled by the same loop in onCreate and must stay the same length.
     */
    ArrayList<String> titrNames;
    private int[] titrIds;
    /**
     * Maps a row position in payList to the payment id read from the joined query; onItemClick
     * reads payIds[i], so the array must be rebuilt whenever the list adapter is.
     * computeFactorTotals allocates it from the factor count, and loadPayments then reallocates it
     * from the payment count before setting the adapter.
     */
    private int[] payIds;
    /**
     * Customer id read once in onCreate from preferences under "IDMOSHTARI". It filters payments
     * in loadPayments, is sent as the factor id to a terminal, and is stored as the payer on local
     * inserts.
     */
    private int customerId;
    private DataAccess db;
    /**
     * selectedTitrId holds 0 until the spinner reports a selection, and the submit handler
     * compares it against 2. selectedPayId is set by a list click and read later by the confirm
     * dialog's delete button, so it must be written before the dialog is shown, which onItemClick
     * does.
     */
    private int selectedTitrId, selectedPayId;
    /**
     * Built once in onCreate after the list listener is attached. The listener only reads this
     * field when a row is clicked, and by then onCreate has finished and the dialog exists.
     */
    private AlertDialog confirmDialog;
    /**
     * Pattern "#,##0" groups list amounts in threes and shows zero as "0": a stored 1250000
     * appears as "1,250,000".
     */
    DecimalFormat amountFormat;
    /**
     * Passed together to every countJoined and getJoinedCell call in loadPayments, so the row
     * count and each cell read use the same join and the same row order.
     */
    String payTable, paymentTable, joinCondition;
    /**
     * Last amount parsed from the input by onTextChanged, with commas removed; reset to 0 whenever
     * the text does not parse. The submit handler stores this value, not the text, though it
     * checks the text itself for "0" and emptiness.
     */
    long amount;
    /**
     * Currency label read from preferences. It is appended after the amount in words, or used in
     * the fallback hint when the text does not parse.
     */
    private String currencyUnit;

    /**
     * Wraps the base context with ViewPump before the activity attaches, so layouts inflated later
     * in onCreate pass through ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * The order inside matters. Views and the DataAccess handle must exist before the spinner is
     * filled, and the dialog must exist before any row can be clicked. The text watcher is
     * attached before computeFactorTotals, so the balance written into the field is both grouped
     * with commas and parsed into amount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pardakht);

        // titrTable and payTable name the same table. The first is used for the spinner rows and
        // the second as the left side of the payment join.
        titrTable = "tblpardakht";
        idColumn = "id";
        titrColumn = "titr";
        amountColumn = "mablagh";
        payTable = "tblpardakht";
        paymentTable = "tblpay";
        // Links each payment row in tblpay to its title row in tblpardakht, so loadPayments can
        // read a title beside each amount.
        joinCondition = "tblpardakht.id_pardakht=tblpay.id_pardakht_pay";

        // Every view is looked up here, before any listener below uses it; a missing id in
        // activity_pardakht would leave the field null and the first use would throw.
        titrSpinner = findViewById(R.id.spinner_titr_pay);
        submitButton = findViewById(R.id.button_pay_sabt);
        cancelButton = findViewById(R.id.button_pay_enseraf);
        payList = findViewById(R.id.list_pardakht);
        amountInput = findViewById(R.id.editText_mablagh_pay);
        amountWords = findViewById(R.id.textView_word_num_pay);
        // Used only for the list amounts in loadPayments; the input field uses its own US-locale
        // formatter in afterTextChanged.
        amountFormat = new DecimalFormat("#,##0");
        // One handle is kept for the activity's life and opened and closed around each group of
        // reads or writes, never left open between methods.
        db = new DataAccess(this);
        // The terminal service starts only when MenuActivity.posEnabled is set, while onStop calls
        // stopTerminal on every stop regardless of that flag.
        if (MenuActivity.posEnabled) {
            com.lanmedor.sdk.karen.rahyab.api.SDKManager.startService(this);
        }

        PrefsHelper prefs = new PrefsHelper();
        // computeFactorTotals reads the same preference key again into a local variable instead of
        // using this field.
        customerId = prefs.getInt(this, "IDMOSHTARI");
        // A fresh PrefsHelper is built for this read; it is passed the activity as context just
        // like the read above.
        currencyUnit = new PrefsHelper().getString(this, "CORPETWHASH_CURRENCY");

        // Filled in the loop below and handed to the ArrayAdapter, which shows the entries in list
        // order.
        titrNames = new ArrayList<>();
        // Opened just for the spinner load and closed right after the loop, as every other method
        // here does around its own reads and writes.
        db.open();
        // Tables with more than two rows lose their last two rows by index: 7 rows load positions
        // 0 to 4, and 3 rows load only position 0. With two rows or fewer every row is loaded, and
        // an empty table leaves both arrays empty.
        int rowCount = db.countRows(titrTable);
        if (rowCount > 2) {
            rowCount -= 2;
        }
        titrIds = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            // Column index 1 is parsed as the title id and column index 2 is the label. A value in
            // column 1 that is not an integer throws NumberFormatException, which propagates out
            // of onCreate.
            titrIds[i] = Integer.parseInt(db.getCell(i, 1, titrTable));
            titrNames.add(db.getCell(i, 2, titrTable));
        }
        db.close();
        // simple_spinner_item renders each label as a single line of text in the closed spinner.
        ArrayAdapter<String> titrAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titrNames);
        titrSpinner.setAdapter(titrAdapter);
        // Android reports the first item as selected once the spinner lays out. With any titles
        // loaded, selectedTitrId therefore becomes titrIds[0] without any user action; with none
        // it stays 0.
        titrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes titrIds directly, which holds because titrNames and titrIds
                // were filled by the same loop.
                selectedTitrId = titrIds[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Three outcomes, checked on the raw text. Exactly "0" shows a toast; empty text shows a
        // toast asking for an amount; anything else is submitted. Text such as "-5,000", which a
        // negative balance produces, passes both checks.
        submitButton.setOnClickListener((View v) -> {
            // Compares against "0" only. "00" has already been regrouped to "0" by
            // afterTextChanged, so it is caught too.
            if (amountInput.getText().toString().equals("0")) {
                Toast.makeText(getApplication(), "مبلغ نمیتواند صفر باشد", Toast.LENGTH_SHORT).show();
            } else if (!amountInput.getText().toString().equals("")) {
                // Reads as (title id not 2 and POS on) or POS off. With POS off, any title records
                // locally; with POS on, title 5 records locally and title 2 goes to the card
                // terminal. Only title id 2 reaches a terminal, and only while POS is enabled.
                if (selectedTitrId != 2 && MenuActivity.posEnabled || !MenuActivity.posEnabled) {
                    db.open();
                    // The first argument is the current millisecond count modulo
                    // Integer.MAX_VALUE, which stays between 0 and Integer.MAX_VALUE - 1 so the
                    // int cast cannot wrap. The fifth is the current time in whole seconds. The
                    // last two slots receive "0", where the PosType.FANAVA success callback passes
                    // a card number and a reference.
                    db.insertPay((int) (System.currentTimeMillis() % Integer.MAX_VALUE), "" + customerId, "" + selectedTitrId, String.valueOf(amount), "" + (System.currentTimeMillis() / 1000), "0", "0");
                    // Clearing the text fires the watcher, which resets amount to 0.
                    // computeFactorTotals then writes the new remaining balance back into the
                    // field, so after a submit the field shows what is still owed.
                    amountInput.setText("");
                    db.close();
                    // Recomputes both totals so the new row appears in the list and the balance
                    // drops by the amount just stored.
                    computeFactorTotals();
                } else {
                    // Sends the customer id in the factor-id slot and the parsed amount as text.
                    // The method keeps only its digits before handing it to a terminal SDK.
                    startGatewayPayment("" + customerId, "" + amount);
                }

            } else {
                // Reached only for empty text; any other non-zero text, including letters, is
                // submitted.
                Toast.makeText(getApplication(), "مبلغ را وارد نمایید", Toast.LENGTH_SHORT).show();
            }
        });

        // Closes the screen without saving; any text in the amount field is discarded.
        cancelButton.setOnClickListener((View v) -> finish());

        payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows map to ids through payIds, built in loadPayments in the same order as the
                // adapter rows, so position i gives the id shown in row i.
                selectedPayId = payIds[i];
                // Deletion is offered only when ShewFactorActivity.status equals 2. In any
                // other state a click only records selectedPayId.
                if (ShewFactorActivity.status == 2) {
                    confirmDialog.show();
                }
            }
        });

        // Built with no content so the title, message and buttons can be set one by one below.
        confirmDialog = new AlertDialog.Builder(this)
                .create();
        confirmDialog.setTitle("غیر قابل بازیابی");
        confirmDialog.setMessage("آیا برای حذف مطمئن هستید؟!");
        // Not cancelable: back or an outside touch won't close it, so only the two buttons dismiss
        // it.
        confirmDialog.setCancelable(false);
        // The confirming button sits in the BUTTON_NEGATIVE slot and the refusing one in
        // BUTTON_NEUTRAL. The slot decides where the dialog places a button; what each one does is
        // set by its own listener.
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                db.open();
                // Removes the tblpay row whose id_pay equals the last clicked id. That column
                // value is the one loadPayments shows in the row and stores in payIds.
                db.deleteWhere("tblpay", "id_pay", "" + selectedPayId);
                db.close();
                // Only loadPayments runs, because deleting a payment changes paymentTotal and the
                // list, while factorTotal and serviceCost from the last computeFactorTotals stay
                // valid.
                loadPayments();
                dialogInterface.dismiss();
            }
        });
        // Dismisses without touching the database; selectedPayId keeps its value until the next
        // row click overwrites it.
        confirmDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "نه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Keeps amount and the words line in step with the field, and regroups the digits with
        // commas after each edit.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set to 0 first, so empty or unparsable text leaves amount at 0 rather than the
                // last good value.
                amount = 0;
                try {
                    // Strips the commas the formatter adds, so "1,250,000" parses to 1250000. That
                    // value is then spelled out in words, followed by the currency label.
                    String str = s.toString().replaceAll(",", "");
                    amount = Long.parseLong(str);
                    String amountString = PersianNumberWords.toWords(amount);
                    amountWords.setText(amountString + " " + currencyUnit);
                } catch (Exception e) {
                    // Reached for empty text, for any text Long.parseLong rejects, and if
                    // PersianNumberWords.toWords throws. The words line then shows a hint naming
                    // the currency.
                    amountWords.setText("مبلغ به " + currencyUnit + " می باشد");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removed before setText so the reformatting edit does not call afterTextChanged
                // again and loop; it is re-added at the end. While the watcher is detached,
                // onTextChanged is skipped too, but amount already holds the value parsed from the
                // same digits.
                amountInput.removeTextChangedListener(this);
                try {
                    String strVal = s.toString();
                    // Commas left by the previous formatting are removed, so a typed digit inside
                    // "1,250,000" still yields a plain number to parse.
                    if (strVal.contains(",")) {
                        strVal = strVal.replaceAll(",", "");
                    }
                    // Empty text throws NumberFormatException here; it is caught below and the
                    // field stays as typed.
                    Long longVal = Long.parseLong(strVal);
                    // Locale.US fixes the grouping separator to a comma and the digits to ASCII,
                    // matching the comma stripping above and in onTextChanged. The pattern groups
                    // in threes: 1250000 becomes "1,250,000" and -120000 becomes "-120,000".
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("###,###,###,###");
                    String formattedString = formatter.format(longVal);
                    amountInput.setText(formattedString);
                    // setText puts the cursor at the start, so it is moved to the end to let
                    // typing continue after the last digit.
                    amountInput.setSelection(amountInput.getText().length());
                } catch (NumberFormatException nfe) {
                    // Only a parse failure is caught; the listener is still re-added on the next
                    // line in that case.
                    nfe.printStackTrace();
                }
                amountInput.addTextChangedListener(this);
            }
        });

        // Runs again from onResume, which follows onCreate, so on first display the totals and
        // list are built twice.
        computeFactorTotals();
    }

    /**
     * Sums the price of every factor row for the customer into ShewFactorActivity.factorTotal,
     * reads the extra charge into serviceCost, then calls loadPayments whether or not reading
     * succeeded. A throw at any point, such as a price that does not parse, is swallowed and
     * leaves factorTotal holding the rows summed so far.
     */
    private void computeFactorTotals() {
        Long price;
        try {
            db.open();
            PrefsHelper prefs = new PrefsHelper();
            // Reads "IDMOSHTARI" again into a local that shadows the field, so this query uses the
            // stored preference even if the field differs.
            int customerId = prefs.getInt(this, "IDMOSHTARI");
            // The id is quoted into the clause as text. The count and every cell read below use
            // this same clause, so row i means the same row in both.
            String searchQuery = " f.id_moshtari_factor = '" + customerId + "'";
            // Counts rows of tblfactor joined to tblkhadamat and tblcategory. The column list
            // passed here matches the one passed for each cell read, so the row set and order
            // agree.
            int rowCount = db.countDoubleJoined(
                    "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category " +
                            ", k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , " +
                            "f.price_factor",
                    "tblfactor AS f",
                    "f.id_khamat_factor = k.id_khadamat",
                    "tblkhadamat AS k",
                    "k.id_category_khadamat = c.id_category",
                    "tblcategory AS c", searchQuery
            );
            // Sized from the factor count here; loadPayments reallocates it from the payment count
            // before any list click can read it.
            payIds = new int[rowCount];
            // Reset before the loop so repeated calls from onResume and the submit handler do not
            // add the same factors twice.
            ShewFactorActivity.factorTotal = 0;
            // Used only for the extra-charge lookup below; the factor rows are filtered by
            // searchQuery instead.
            String customerWhere = "id_moshtari=" + customerId;
            // The extra charge is read from column 15 of the first tblmoshtari row matching this
            // customer. A cell left empty or not a number means none recorded: -1, as in
            // ShewFactorActivity, and the factor loop still runs.
            try {
                ShewFactorActivity.serviceCost = Long.parseLong(db.getEmployeeCell(0, 15, "tblmoshtari", customerWhere));
            } catch (NumberFormatException e) {
                ShewFactorActivity.serviceCost = -1;
            }
            // Logs the extra charge at error level under the tag "test pardakht" on every
            // recompute.
            Log.e("test pardakht", "" + ShewFactorActivity.serviceCost);
            // Each pass reads column index 8, which in the nine-column list, counted from zero, is
            // f.price_factor. Example: prices "120000" and "80000" give a factorTotal of 200000.
            // Long.parseLong rejects commas, so a price stored as "120,000" would throw and end
            // the loop early through the catch below.
            for (int iterator = 0; iterator < rowCount; iterator++) {
                price = Long.parseLong(db.getDoubleJoinedCell(iterator, 8,
                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category " +
                                ", k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor ," +
                                " " +
                                "f.price_factor",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c", searchQuery));
                // Unboxes and adds the parsed price. An overflow of long is not checked, but it
                // would need sums beyond nine quintillion.
                ShewFactorActivity.factorTotal += price;
            }
        } catch (Exception e) {

        }
        // Sits outside the try, so the handle is closed even when the query or a parse throws.
        db.close();
        // loadPayments computes the remaining balance from factorTotal and serviceCost, so it must
        // run after they are set here.
        loadPayments();
    }

    /**
     * Rebuilds the payment list for this customer from the tblpay join and sums the amounts into
     * ShewFactorActivity.paymentTotal. It then derives remainingBalance from factorTotal and
     * serviceCost as already set, and writes the result into the amount field. The delete dialog
     * calls this method alone, since a delete leaves the factor side unchanged.
     */
    private void loadPayments() {
        ArrayList<HashMap<String, String>> paymentList;
        // A new list is built on each call and handed to a new adapter, so rows from a previous
        // call never linger.
        paymentList = new ArrayList<>();
        // Filters on the payer column. The local submit path fills it with customerId, and the
        // PosType.FANAVA success path fills it with the SDK's factor number.
        final String search = "id_moshtari_pay=" + customerId;
        try {
            db.open();
            //get the number of pays for this customer
            int rowCount = db.countJoined(payTable, paymentTable, joinCondition, search);
            // Rebuilt so that payIds[i] matches adapter row i, which onItemClick relies on.
            payIds = new int[rowCount];
            // Reset before summing so each call starts from zero.
            ShewFactorActivity.paymentTotal = 0;
            for (int iterator = 0; iterator < rowCount; iterator++) {
                //read id, title and amount of each payment of this customer
                payIds[iterator] = Integer.parseInt(db.getJoinedCell(iterator, 4,
                        payTable, paymentTable, joinCondition, search));
                // Column index 7 is the amount. Commas are removed first, so both "1,250,000" and
                // "1250000" parse to 1250000. A value that still fails to parse ends the loop
                // through the catch below.
                Long price = Long.parseLong(db.getJoinedCell(iterator, 7,
                        payTable, paymentTable, joinCondition, search).replaceAll(",", ""));
                // Running sum: payments of 50000 and 30000 leave paymentTotal at 80000.
                ShewFactorActivity.paymentTotal += price;
                HashMap<String, String> pay = new HashMap<>();
                // The id cell is read a second time from the same row rather than taken from
                // payIds[iterator], so the text shown and the stored id come from the same cell.
                pay.put(idColumn,
                        db.getJoinedCell(iterator, 4,
                                payTable, paymentTable, joinCondition, search)
                );
                // Column index 1 supplies the title text shown in the row.
                pay.put(titrColumn,
                        db.getJoinedCell(iterator, 1,
                                payTable, paymentTable, joinCondition, search)
                );
                // Shown grouped by amountFormat, so 80000 appears as "80,000", whether or not the
                // stored cell had commas.
                pay.put(amountColumn, String.valueOf(amountFormat.format(price)));
                paymentList.add(pay);
            }
            // Remaining balance is factor totals plus the customer's extra charge (none when -1),
            // minus recorded payments and whatever discount currently holds. Example: factorTotal
            // 200,000 plus serviceCost 50,000, minus paymentTotal 100,000 and discount 30,000, gives
            // 120,000. The result can be negative once payments exceed charges, and the text field
            // then shows a leading minus sign.
            ShewFactorActivity.remainingBalance = ShewFactorActivity.factorTotal + (ShewFactorActivity.serviceCost == -1 ? 0 : ShewFactorActivity.serviceCost) - (ShewFactorActivity.paymentTotal + ShewFactorActivity.discount);
            // Writing the balance fires the text watcher, which regroups it with commas, spells it
            // out and sets amount. Pressing submit without editing therefore stores exactly the
            // remaining balance.
            amountInput.setText("" + ShewFactorActivity.remainingBalance);
            // Moves the cursor past the last character of the already regrouped text, so typing
            // continues at the end.
            amountInput.setSelection(amountInput.getText().toString().length());
            // Binds each map's idColumn, titrColumn and amountColumn values to the three TextViews
            // of R.layout.list_pay, in that order.
            SimpleAdapter adapter = new SimpleAdapter(
                    PardakhtActivity.this,
                    paymentList,
                    R.layout.list_pay,
                    new String[]{idColumn, titrColumn, amountColumn},
                    new int[]{R.id.textView_id_pay, R.id.textView_onvan_pay,
                            R.id.textView_mablagh_pay});
            // Replacing the adapter redraws the whole list; payIds was rebuilt in this same call,
            // so clicks line up with the new rows.
            payList.setAdapter(adapter);
        } catch (Exception error) {
            // Any failure is printed, and the method goes on to close the handle.
            error.printStackTrace();
        }
        db.close();
    }

    /**
     * Runs after onCreate and every time the screen returns, for example after ResultActivity
     * closes, so the totals and the list pick up rows added or removed elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        computeFactorTotals();
    }

    @Override
    protected void onStop() {
        // Stops the terminal whenever the activity leaves the foreground, including when
        // ResultActivity is opened over it.
        com.lanmedor.sdk.karen.rahyab.api.SDKManager.stopTerminal();
        super.onStop();
    }

    /**
     * Routes one payment to the SDK for the terminal type detected on the device; for a type not
     * listed below, nothing happens. factorId arrives as the customer id from the submit handler,
     * and amount as the parsed value in text. Each branch passes a callback that formats a
     * headline and labeled detail lines and opens ResultActivity, except PosType.FANAVA, which
     * shows toasts.
     */
    private void startGatewayPayment(String factorId, String amount) {
        // UiUtils.extractDigits reduces the amount to its digits before any SDK gets it; an empty
        // result skips every SDK call.
        String amountDigitsOnly = UiUtils.extractDigits(amount);
        String[] input = new String[0];
        // Detected once per call from this context; the chain below compares it against each
        // supported PosType in turn.
        PosType detectedPos = PosAppDetector.detectPosType(PardakhtActivity.this);
        if (TextUtils.isEmpty(amountDigitsOnly)) {
            input[0] = "خالی است";
            input[1] = "0";
        } else {
            // PosType.IKC: startCardPayment gets the factor id, the digit-only amount, a fixed
            // "-1" and two fixed text lines, and reports to the PaymentResultCallback below.
            if (detectedPos == PosType.IKC) {
                com.lanmedor.sdk.irankish.rahyab.api.SDKManager.startCardPayment(this,
                        factorId,
                        amountDigitsOnly,
                        "-1",
                        "تست پیغام تبلیغاتی زیر رسید",
                        "تست پیغام نمایش",
                        new PaymentResultCallback() {
                            // Cancellation: a headline with the factor number, plus card number
                            // and card hash lines. %s prints "null" for a missing value.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentCancelled(String factorNumber, String cardNumber, String cardHash) {
                                // Locale.ENGLISH is passed to every format call so that %d prints
                                // ASCII digits whatever the device locale; for %s values it makes
                                // no difference.
                                String message = String.format(
                                        Locale.ENGLISH,
                                        "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                        factorNumber
                                );
                                // The label and the number are split by a line break, so the card
                                // number starts on its own line in the result screen.
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );
                                // ResultActivity receives the headline first, then the detail
                                // lines in the order given.
                                startActivity(ResultActivity.createIntent(PardakhtActivity.this,
                                        message,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }

                            // Failure: a fixed headline plus eight labeled lines for error code,
                            // error text, factor number, payment id, year reference, amount, card
                            // number and card hash. Terminal, merchant, serial, row reference,
                            // masked card and trace values are not shown.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentFailed(
                                    int errorCode,
                                    String errorMessage,
                                    String terminalId,
                                    String merchantCode,
                                    String terminalSerial,
                                    String factorNumber,
                                    String paymentId,
                                    String refrenceNumberYear,
                                    String refrenceNumberRow,
                                    String refundAmount,
                                    String maskedCard,
                                    String tranceNo,
                                    String cardNumber,
                                    String cardHash) {
                                String message = "پرداخت با خطا مواجه شد.";
                                // errorCode is an int, so %d is used here while every other value
                                // goes through %s.
                                String errorCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد خطا: %d",
                                        errorCode
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        errorMessage
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );

                                // The lines reach ResultActivity in the same order they were built
                                // above.
                                startActivity(ResultActivity.createIntent(PardakhtActivity.this,
                                        message,
                                        errorCodeFormat,
                                        errorMessageFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refundAmountFormat,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }

                            // Success: the failure layout without the error lines, giving six
                            // detail lines after the headline. Nothing is written to tblpay in
                            // this branch.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentSucceed(
                                    String terminalId,
                                    String merchantCode,
                                    String terminalSerial,
                                    String factorNumber,
                                    String paymentId,
                                    String refrenceNumberYear,
                                    String refrenceNumberRow,
                                    String refundAmount,
                                    String maskedCard,
                                    String tranceNo,
                                    String cardNumber,
                                    String cardHash) {
                                // Fixed headline; the amount actually charged appears only in the
                                // refundAmount line below.
                                String message = "پرداخت با موفقیت انجام شد.";
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );
                                // Opens the result screen; this activity stops behind it, and
                                // onResume recomputes totals when the user comes back.
                                startActivity(ResultActivity.createIntent(PardakhtActivity.this,
                                        message,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refundAmountFormat,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }

                            // Start-up failure: one line combining the factor id, the status code
                            // and the SDK message, then card number and card hash lines.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentInitializationFailed(
                                    int statusCode,
                                    String message,
                                    String factorId,
                                    String cardNumber,
                                    String cardHash
                            ) {
                                // The SDK's message is passed as an argument, so a percent sign
                                // in it is shown as it is.
                                String messageFormat = String.format(
                                        Locale.ENGLISH,
                                        "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد. \nکد وضعیت: %d \n%s",
                                        factorId, statusCode, message
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );
                                // Three strings only: the combined headline and the two card
                                // lines.
                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageFormat,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }
                        }
                );
            } else if (detectedPos == PosType.SEP_IKCC) {
                // PosType.SEP_IKCC mirrors the IKC branch: the same arguments and the same four
                // outcomes with the same lines, through startPspPayment and PspPaymentCallback.
                com.lanmedor.sdk.sepIkcc.rahyab.api.SDKManager.startPspPayment(
                        this,
                        factorId,
                        amountDigitsOnly,
                        "-1",
                        "تست پیغام تبلیغاتی زیر رسید",
                        "تست پیغام نمایش",
                        new com.lanmedor.sdk.sepIkcc.rahyab.api.PspPaymentCallback() {
                            // Cancellation: the same three lines as the IKC cancellation.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentCancelled(
                                    String factorNumber,
                                    String cardNumber,
                                    String cardHash) {
                                String message = String.format(
                                        Locale.ENGLISH,
                                        "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                        factorNumber
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );
                                startActivity(ResultActivity.createIntent(PardakhtActivity.this,
                                        message,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }

                            // Failure: the same headline and eight lines as the IKC failure; the
                            // terminal, merchant, serial, row reference, masked card and trace
                            // values are not shown.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentFailed(
                                    int errorCode,
                                    String errorMessage,
                                    String terminalId,
                                    String merchantCode,
                                    String terminalSerial,
                                    String factorNumber,
                                    String paymentId,
                                    String refrenceNumberYear,
                                    String refrenceNumberRow,
                                    String refundAmount,
                                    String maskedCard,
                                    String tranceNo,
                                    String cardNumber,
                                    String cardHash) {
                                String message = "پرداخت با خطا مواجه شد.";
                                String errorCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد خطا: %d",
                                        errorCode
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        errorMessage
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );

                                startActivity(ResultActivity.createIntent(PardakhtActivity.this,
                                        message,
                                        errorCodeFormat,
                                        errorMessageFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refundAmountFormat,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }

                            // Success: the same six lines after the headline as the IKC success;
                            // nothing is stored in tblpay.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentSucceed(
                                    String terminalId,
                                    String merchantCode,
                                    String terminalSerial,
                                    String factorNumber,
                                    String paymentId,
                                    String refrenceNumberYear,
                                    String refrenceNumberRow,
                                    String refundAmount,
                                    String maskedCard,
                                    String tranceNo,
                                    String cardNumber,
                                    String cardHash) {
                                String message = "پرداخت با موفقیت انجام شد.";
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );
                                startActivity(ResultActivity.createIntent(PardakhtActivity.this,
                                        message,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refundAmountFormat,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }

                            // Start-up failure: the combined factor id, status code and message
                            // line, then the two card lines, as in the IKC branch.
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onPaymentInitializationFailed(
                                    int statusCode,
                                    String message,
                                    String factorId,
                                    String cardNumber,
                                    String cardHash
                            ) {
                                String messageFormat = String.format(
                                        Locale.ENGLISH,
                                        "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد. \nکد وضعیت: %d \n%s",
                                        factorId, statusCode, message
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );
                                String cardHashFormat = String.format(
                                        Locale.ENGLISH,
                                        "هش کارت کاربر:\n %s",
                                        cardHash
                                );
                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageFormat,
                                        cardNumberFormat,
                                        cardHashFormat));
                            }
                        }
                );
            } else if (detectedPos == PosType.FANAVA) {
                // PosType.FANAVA passes no fixed text lines and reports through toasts rather than
                // ResultActivity. Its success callback is the only place in this method that
                // stores the payment in tblpay.
                com.lanmedor.sdk.fanava.rahyab.api.SDKManager.startPayment(
                        this,
                        factorId,
                        amountDigitsOnly,
                        new com.lanmedor.sdk.fanava.rahyab.api.ResultCallback() {
                            @Override
                            public void onPaymentCancelled(String factorNumber, String cardNumber, String cardHash) {
                                // Short toast with the cancellation headline only; the card values
                                // are not shown.
                                Toast.makeText(PardakhtActivity.this, String.format(
                                        Locale.ENGLISH,
                                        "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                        factorNumber
                                ), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPaymentFailed(
                                    int errorCode,
                                    String errorMessage,
                                    String terminalId,
                                    String merchantCode,
                                    String terminalSerial,
                                    String factorNumber,
                                    String paymentId,
                                    String refrenceNumberYear,
                                    String refrenceNumberRow,
                                    String refundAmount,
                                    String maskedCard,
                                    String tranceNo,
                                    String cardNumber,
                                    String cardHash
                            ) {
                                // The pattern has no placeholder, so Java's formatter ignores the
                                // factor number and the toast always shows the same fixed text.
                                String messageFormat = String.format(
                                        Locale.ENGLISH,
                                        "پرداخت با خطا مواجه شد.",
                                        factorNumber
                                );
                                Toast.makeText(PardakhtActivity.this, messageFormat, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPaymentSucceed(
                                    String terminalId,
                                    String merchantCode,
                                    String terminalSerial,
                                    String factorNumber,
                                    String paymentId,
                                    String refrenceNumberYear,
                                    String refrenceNumberRow,
                                    String refundAmount,
                                    String maskedCard,
                                    String tranceNo,
                                    String cardNumber,
                                    String cardHash
                            ) {

                                // The handle is opened and closed inside the callback, just as
                                // around the local insert in the submit handler.
                                db.open();
                                // Uses the same id and seconds scheme as the local insert.
                                // factorNumber takes the payer slot where the submit handler
                                // passes customerId; since factorId was the customer id,
                                // loadPayments finds this row only if the SDK returns that value
                                // unchanged. selectedTitrId is normally 2 here, because only that
                                // title reaches a terminal. refundAmount is stored as given, and
                                // the card number and year reference fill the last two slots.
                                db.insertPay((int) (System.currentTimeMillis() % Integer.MAX_VALUE), "" + factorNumber, "" + selectedTitrId, refundAmount, "" + (System.currentTimeMillis() / 1000), cardNumber, refrenceNumberYear);
                                db.close();
                            }

                            @Override
                            public void onPaymentInitializationFailed(
                                    String factorNumber,
                                    String cardNumber,
                                    String errorMessage,
                                    String cardHash
                            ) {
                                // Toast with the factor number only; errorMessage, cardNumber and
                                // cardHash are not shown.
                                String messageFormat = String.format(
                                        Locale.ENGLISH,
                                        "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد.",
                                        factorNumber
                                );
                                Toast.makeText(PardakhtActivity.this, messageFormat, Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            } else if (detectedPos == PosType.SEPEHR) {
                // PosType.SEPEHR first asks for a payment type. PaymentDialog is shown through
                // UiUtils.showDialogOnUiThread, and its callback passes the chosen type array to
                // startSepehrPayment with the same factor id and digits.
                UiUtils.showDialogOnUiThread(this, new PaymentDialog(this,
                        (paymentType) -> {
                            startSepehrPayment(factorId, amountDigitsOnly, paymentType);
                        }));
            } else if (detectedPos == PosType.PEC) {
                // PosType.PEC: startPayment takes no fixed text lines. Its callbacks carry no card
                // hash and add a status value.
                com.lanmedor.sdk.parsian.rahyab.api.SDKManager.startPayment(
                        this,
                        factorId,
                        amountDigitsOnly,
                        new com.lanmedor.sdk.parsian.rahyab.api.ParsianPaymentCallback() {
                            // Start-up failure: a headline with the factor number, then the SDK
                            // message and the card number.
                            @Override
                            public void onPaymentInitializationFailed(
                                    String factorNumber,
                                    String cardNumber,
                                    String message) {
                                String messageTitle = String.format(
                                        Locale.ENGLISH,
                                        "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد.",
                                        factorNumber
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        message
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        errorMessageFormat,
                                        cardNumberFormat));
                            }

                            // Failure: a headline and then eleven formatted lines, passed to
                            // ResultActivity in the order built; maskedCard and tranceNo are not
                            // shown.
                            @Override
                            public void onPaymentFailed(int errorCode,
                                                        String errorMessage,
                                                        String terminalId,
                                                        String status,
                                                        String merchantCode,
                                                        String factorNumber,
                                                        String paymentId,
                                                        String refrenceNumberYear,
                                                        String refrenceNumberRow,
                                                        String refundAmount,
                                                        String maskedCard,
                                                        String tranceNo,
                                                        String cardNumber) {
                                // Fixed headline shared by every failure callback in this method
                                // except the NAVACO one.
                                String message = "پرداخت با خطا مواجه شد.";
                                String errorCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد خطا: %d",
                                        errorCode
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        errorMessage
                                );
                                String terminalIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره ترمینال: %s",
                                        terminalId
                                );
                                String statusFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پذیرنده: %s",
                                        status
                                );
                                String merchantCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "سریال دستگاه: %s",
                                        merchantCode
                                );
                                String terminalSerialFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع: %s",
                                        refrenceNumberRow
                                );
                                String refrenceNumberRowFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        message,
                                        errorCodeFormat,
                                        errorMessageFormat,
                                        terminalIdFormat,
                                        statusFormat,
                                        merchantCodeFormat,
                                        terminalSerialFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refrenceNumberRowFormat,
                                        refundAmountFormat));
                            }

                            // Cancellation: a headline with the factor number, plus the card
                            // number; no hash is delivered in this branch.
                            @Override
                            public void onPaymentCancelled(
                                    String factorNumber,
                                    String cardNumber) {
                                String messageTitle = String.format(
                                        Locale.ENGLISH,
                                        "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                        factorNumber
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        cardNumberFormat));
                            }

                            // Success: a headline and then ten formatted lines in the order built;
                            // maskedCard and tranceNo are not shown, and nothing is stored in
                            // tblpay.
                            @Override
                            public void onPaymentSucceed(String terminalId,
                                                         String status,
                                                         String merchantCode,
                                                         String factorNumber,
                                                         String paymentId,
                                                         String refrenceNumberYear,
                                                         String refrenceNumberRow,
                                                         String refundAmount,
                                                         String maskedCard,
                                                         String tranceNo,
                                                         String cardNumber) {
                                String messageTitle = "پرداخت با موفقیت انجام شد.";
                                String terminalIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره ترمینال: %s",
                                        terminalId
                                );
                                String statusFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پذیرنده: %s",
                                        status
                                );
                                String merchantCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "سریال دستگاه: %s",
                                        merchantCode
                                );
                                String terminalSerialFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع: %s",
                                        refrenceNumberRow
                                );
                                String refrenceNumberRowFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        terminalIdFormat,
                                        statusFormat,
                                        merchantCodeFormat,
                                        terminalSerialFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refrenceNumberRowFormat,
                                        refundAmountFormat));
                            }
                        }
                );
            } else if (detectedPos == PosType.PEC_MEHRANA) {
                // PosType.PEC_MEHRANA: startCardPayment with the same callback shapes and the same
                // lines as the PEC branch.
                com.lanmedor.sdk.mehrana.rahyab.api.SDKManager.startCardPayment(
                        this,
                        factorId,
                        amountDigitsOnly,
                        new com.lanmedor.sdk.mehrana.rahyab.api.PaymentCallback() {
                            // Start-up failure: the headline, the SDK message and the card number,
                            // as in the PEC branch.
                            @Override
                            public void onPaymentInitializationFailed(
                                    String factorNumber,
                                    String cardNumber,
                                    String message) {
                                String messageTitle = String.format(
                                        Locale.ENGLISH,
                                        "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد.",
                                        factorNumber
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        message
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        errorMessageFormat,
                                        cardNumberFormat));
                            }

                            // Failure: the same headline and eleven lines as the PEC failure, in
                            // the same order.
                            @Override
                            public void onPaymentFailed(int errorCode,
                                                        String errorMessage,
                                                        String terminalId,
                                                        String status,
                                                        String merchantCode,
                                                        String factorNumber,
                                                        String paymentId,
                                                        String refrenceNumberYear,
                                                        String refrenceNumberRow,
                                                        String refundAmount,
                                                        String maskedCard,
                                                        String tranceNo,
                                                        String cardNumber) {
                                String message = "پرداخت با خطا مواجه شد.";
                                String errorCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد خطا: %d",
                                        errorCode
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        errorMessage
                                );
                                String terminalIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره ترمینال: %s",
                                        terminalId
                                );
                                String statusFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پذیرنده: %s",
                                        status
                                );
                                String merchantCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "سریال دستگاه: %s",
                                        merchantCode
                                );
                                String terminalSerialFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع: %s",
                                        refrenceNumberRow
                                );
                                String refrenceNumberRowFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        message,
                                        errorCodeFormat,
                                        errorMessageFormat,
                                        terminalIdFormat,
                                        statusFormat,
                                        merchantCodeFormat,
                                        terminalSerialFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refrenceNumberRowFormat,
                                        refundAmountFormat));
                            }

                            // Cancellation: a headline with the factor number, plus the card
                            // number.
                            @Override
                            public void onPaymentCancelled(
                                    String factorNumber,
                                    String cardNumber) {
                                String messageTitle = String.format(
                                        Locale.ENGLISH,
                                        "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                        factorNumber
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        cardNumberFormat));
                            }

                            // Success: the same headline and ten lines as the PEC success; nothing
                            // is written to tblpay.
                            @Override
                            public void onPaymentSucceed(String terminalId,
                                                         String status,
                                                         String merchantCode,
                                                         String factorNumber,
                                                         String paymentId,
                                                         String refrenceNumberYear,
                                                         String refrenceNumberRow,
                                                         String refundAmount,
                                                         String maskedCard,
                                                         String tranceNo,
                                                         String cardNumber) {
                                String messageTitle = "پرداخت با موفقیت انجام شد.";
                                String terminalIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره ترمینال: %s",
                                        terminalId
                                );
                                String statusFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پذیرنده: %s",
                                        status
                                );
                                String merchantCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "سریال دستگاه: %s",
                                        merchantCode
                                );
                                String terminalSerialFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع: %s",
                                        refrenceNumberRow
                                );
                                String refrenceNumberRowFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        terminalIdFormat,
                                        statusFormat,
                                        merchantCodeFormat,
                                        terminalSerialFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refrenceNumberRowFormat,
                                        refundAmountFormat));
                            }
                        }
                );
            } else if (detectedPos == PosType.NAVACO) {
                // The NAVACO callbacks have their own shape. Failure and success carry one
                // referenceNumber instead of the year and row reference pair, and success adds a
                // trace number that is not displayed.
                com.lanmedor.sdk.navaco.rahyab.api.SDKManager.startPayment(this, factorId, amountDigitsOnly, new com.lanmedor.sdk.navaco.rahyab.api.NavacoPaymentCallback() {
                    // Cancellation: a headline with the factor number, then card number and card
                    // hash lines.
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onPaymentCancelled(String factorNumber, String cardNumber, String cardHash) {
                        String message = String.format(
                                Locale.ENGLISH,
                                "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                factorNumber
                        );
                        String cardNumberFormat = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashFormat = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر:\n %s",
                                cardHash
                        );

                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                message,
                                cardNumberFormat,
                                cardHashFormat));
                    }

                    // This start-up failure carries no error text or status, so only the factor
                    // headline and the two card lines are shown.
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onPaymentInitializationFailed(String factorNumber, String cardNumber, String cardHash) {
                        String message = String.format(
                                Locale.ENGLISH,
                                "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد.",
                                factorNumber
                        );
                        String cardNumberFormat = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashFormat = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر:\n %s",
                                cardHash
                        );

                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                message,
                                cardNumberFormat,
                                cardHashFormat));
                    }

                    // The parameter order differs from other branches, with the factor number and
                    // reference before the error code; the lines follow that order.
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onPaymentFailed(String factorNumber,
                                                String referenceNumber,
                                                int errorCode,
                                                String errorMessage,
                                                String refundAmount,
                                                String cardNumber,
                                                String cardHash) {
                        // The headline is longer than in the other branches and adds a note about
                        // returning a deducted amount.
                        String message = "پرداخت با خطا مواجه شد. در صورت کسر وجه از حساب شما،" +
                                " مبلغ مذکور طی ۷۲ ساعت به حساب شما عودت خواهد شد در غیر" +
                                "اینصورت حداکثر ظرف ۴۵ روز به حساب شما واریز می گردد.";
                        String factorNumberFormat = String.format(
                                Locale.ENGLISH,
                                "کد فاکتور: %s",
                                factorNumber
                        );
                        String referenceNumberFormat = String.format(
                                Locale.ENGLISH,
                                "شماره پیگیری: %s",
                                referenceNumber
                        );
                        String errorCodeFormat = String.format(
                                Locale.ENGLISH,
                                "کد خطا: %d",
                                errorCode
                        );
                        String errorMessageFormat = String.format(
                                Locale.ENGLISH,
                                "شرح خطا: %s",
                                errorMessage
                        );
                        String refundAmountFormat = String.format(
                                Locale.ENGLISH,
                                "مبلغ تراکنش: %s",
                                refundAmount
                        );
                        String cardNumberFormat = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashFormat = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر:\n %s",
                                cardHash
                        );
                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                message,
                                factorNumberFormat,
                                referenceNumberFormat,
                                errorCodeFormat,
                                errorMessageFormat,
                                refundAmountFormat,
                                cardNumberFormat,
                                cardHashFormat));
                    }

                    // Success: the headline plus factor number, reference, amount, card number and
                    // card hash lines.
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onPaymentSucceed(
                            String factorNumber,
                            String referenceNumber,
                            String traceNumber,
                            String refundAmount,
                            String cardNumber,
                            String cardHash) {
                        String successMessage = "پرداخت با موفقیت انجام شد.";
                        String factorNumberFormat = String.format(
                                Locale.ENGLISH,
                                "کد فاکتور: %s",
                                factorNumber
                        );
                        String referenceNumberFormat = String.format(
                                Locale.ENGLISH,
                                "شماره مرجع: %s",
                                referenceNumber
                        );
                        String refundAmountFormat = String.format(
                                Locale.ENGLISH,
                                "مبلغ تراکنش: %s",
                                refundAmount
                        );
                        String cardNumberFormat = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashFormat = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر:\n %s",
                                cardHash
                        );
                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                successMessage,
                                factorNumberFormat,
                                referenceNumberFormat,
                                refundAmountFormat,
                                cardNumberFormat,
                                cardHashFormat));
                    }
                });
            } else if (detectedPos == PosType.SEP) {
                // PosType.SEP is started through PaymentLauncher rather than an SDKManager, with
                // callbacks of the same shape as the PEC branch.
                PaymentLauncher.startPayment(
                        this,
                        factorId,
                        amountDigitsOnly,
                        new com.lanmedor.sdk.sep.rahyab.api.SepPaymentCallback() {
                            // Start-up failure: a headline with the factor number, the SDK message
                            // and the card number.
                            @Override
                            public void onPaymentInitializationFailed(
                                    String factorNumber,
                                    String cardNumber,
                                    String message) {
                                String messageTitle = String.format(
                                        Locale.ENGLISH,
                                        "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد.",
                                        factorNumber
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        message
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        errorMessageFormat,
                                        cardNumberFormat));
                            }

                            // Failure: a headline and eleven lines in the order built, matching
                            // the PEC failure; maskedCard and tranceNo are not shown.
                            @Override
                            public void onPaymentFailed(int errorCode,
                                                        String errorMessage,
                                                        String terminalId,
                                                        String status,
                                                        String merchantCode,
                                                        String factorNumber,
                                                        String paymentId,
                                                        String refrenceNumberYear,
                                                        String refrenceNumberRow,
                                                        String refundAmount,
                                                        String maskedCard,
                                                        String tranceNo,
                                                        String cardNumber) {
                                String message = "پرداخت با خطا مواجه شد.";
                                String errorCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد خطا: %d",
                                        errorCode
                                );
                                String errorMessageFormat = String.format(
                                        Locale.ENGLISH,
                                        "شرح خطا: %s",
                                        errorMessage
                                );
                                String terminalIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره ترمینال: %s",
                                        terminalId
                                );
                                String statusFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پذیرنده: %s",
                                        status
                                );
                                String merchantCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "سریال دستگاه: %s",
                                        merchantCode
                                );
                                String terminalSerialFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع: %s",
                                        refrenceNumberRow
                                );
                                String refrenceNumberRowFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        message,
                                        errorCodeFormat,
                                        errorMessageFormat,
                                        terminalIdFormat,
                                        statusFormat,
                                        merchantCodeFormat,
                                        terminalSerialFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refrenceNumberRowFormat,
                                        refundAmountFormat));
                            }

                            // Cancellation: a headline with the factor number, plus the card
                            // number.
                            @Override
                            public void onPaymentCancelled(
                                    String factorNumber,
                                    String cardNumber) {
                                String messageTitle = String.format(
                                        Locale.ENGLISH,
                                        "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                        factorNumber
                                );
                                String cardNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        cardNumberFormat));
                            }

                            // Success: a headline and ten lines in the order built; nothing is
                            // stored in tblpay.
                            @Override
                            public void onPaymentSucceed(String terminalId,
                                                         String status,
                                                         String merchantCode,
                                                         String factorNumber,
                                                         String paymentId,
                                                         String refrenceNumberYear,
                                                         String refrenceNumberRow,
                                                         String refundAmount,
                                                         String maskedCard,
                                                         String tranceNo,
                                                         String cardNumber) {
                                String messageTitle = "پرداخت با موفقیت انجام شد.";
                                String terminalIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره ترمینال: %s",
                                        terminalId
                                );
                                String statusFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پذیرنده: %s",
                                        status
                                );
                                String merchantCodeFormat = String.format(
                                        Locale.ENGLISH,
                                        "سریال دستگاه: %s",
                                        merchantCode
                                );
                                String terminalSerialFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد فاکتور: %s",
                                        factorNumber
                                );
                                String factorNumberFormat = String.format(
                                        Locale.ENGLISH,
                                        "کد پیگیری: %s",
                                        paymentId
                                );
                                String paymentIdFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع بازیابی: %s",
                                        refrenceNumberYear
                                );
                                String refrenceNumberYearFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره مرجع: %s",
                                        refrenceNumberRow
                                );
                                String refrenceNumberRowFormat = String.format(
                                        Locale.ENGLISH,
                                        "مبلغ تراکنش: %s",
                                        refundAmount
                                );
                                String refundAmountFormat = String.format(
                                        Locale.ENGLISH,
                                        "شماره کارت کاربر:\n %s",
                                        cardNumber
                                );

                                startActivity(ResultActivity.createIntent(
                                        PardakhtActivity.this,
                                        messageTitle,
                                        terminalIdFormat,
                                        statusFormat,
                                        merchantCodeFormat,
                                        terminalSerialFormat,
                                        factorNumberFormat,
                                        paymentIdFormat,
                                        refrenceNumberYearFormat,
                                        refrenceNumberRowFormat,
                                        refundAmountFormat));
                            }
                        }
                );
            }
        }
    }


    /**
     * Turns the dialog's choice into the SDK's numeric method and starts the payment. "normal"
     * gives 0; anything else gives 1, including a null or empty array and any other text. Example:
     * {"normal"} gives 0, and an empty array leaves "" and gives 1. A first element that is not a
     * String throws ClassCastException at the cast.
     */
    private void startSepehrPayment(String factorId, String amount, Object[] paymentType) {
        String paymentTypeStr = "";
        // Only the first element is read; any further elements are ignored.
        if (paymentType != null && paymentType.length > 0) {
            paymentTypeStr = (String) paymentType[0];
        }
        int methodPayment = 1;
        // equals is called on the non-null local, so the empty default never throws here.
        if (paymentTypeStr.equals("normal")) {
            methodPayment = 0;
        }
        // Passes the factor id and digits received from startGatewayPayment, with methodPayment as
        // the fourth argument.
        com.lanmedor.sdk.sepehr.rahyab.api.SDKManager.startPayment(
                this,
                factorId,
                amount,
                methodPayment,
                new com.lanmedor.sdk.sepehr.rahyab.api.ResultCallback() {
                    // Cancellation: a headline, the card number, and a card hash label that stays
                    // on the same line as the value, unlike the other branches.
                    @Override
                    public void onPaymentCancelled(String factorNumber, String cardNumber, String cardHash) {
                        String cancellationMessage = String.format(
                                Locale.ENGLISH,
                                "فرایند پرداخت با کد فاکتور %s توسط کاربر لغو شد.",
                                factorNumber
                        );
                        String cardNumberText = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashText = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر: %s",
                                cardHash
                        );
                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                cancellationMessage,
                                cardNumberText,
                                cardHashText
                        ));
                    }

                    // Failure: a headline plus twelve labeled lines, covering error code and text,
                    // terminal, merchant, serial, factor, payment id, both references, amount,
                    // card number and hash; maskedCard and tranceNo are not shown.
                    @Override
                    public void onPaymentFailed(
                            int errorCode,
                            String errorMessage,
                            String terminalId,
                            String merchantCode,
                            String terminalSerial,
                            String factorNumber,
                            String paymentId,
                            String refrenceNumberYear,
                            String refrenceNumberRow,
                            String refundAmount,
                            String maskedCard,
                            String tranceNo,
                            String cardNumber,
                            String cardHash) {
                        String errorMessageText = "پرداخت با خطا مواجه شد.";
                        String errorCodeText = String.format(
                                Locale.ENGLISH,
                                "کد خطا: %d",
                                errorCode
                        );
                        String errorDescriptionText = String.format(
                                Locale.ENGLISH,
                                "شرح خطا: %s",
                                errorMessage
                        );
                        String terminalIdText = String.format(
                                Locale.ENGLISH,
                                "شماره ترمینال: %s",
                                terminalId
                        );
                        String merchantCodeText = String.format(
                                Locale.ENGLISH,
                                "کد پذیرنده: %s",
                                merchantCode
                        );
                        String terminalSerialText = String.format(
                                Locale.ENGLISH,
                                "سریال دستگاه: %s",
                                terminalSerial
                        );
                        String factorNumberText = String.format(
                                Locale.ENGLISH,
                                "کد فاکتور: %s",
                                factorNumber
                        );
                        String paymentIdText = String.format(
                                Locale.ENGLISH,
                                "کد پیگیری: %s",
                                paymentId
                        );
                        String refrenceNumberYearText = String.format(
                                Locale.ENGLISH,
                                "شماره مرجع بازیابی: %s",
                                refrenceNumberYear
                        );
                        String refrenceNumberRowText = String.format(
                                Locale.ENGLISH,
                                "شماره مرجع: %s",
                                refrenceNumberRow
                        );
                        String refundAmountText = String.format(
                                Locale.ENGLISH,
                                "مبلغ تراکنش: %s",
                                refundAmount
                        );
                        String cardNumberText = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashText = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر: %s",
                                cardHash
                        );
                        // Thirteen strings in all, passed in the order they were built above.
                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                errorMessageText,
                                errorCodeText,
                                errorDescriptionText,
                                terminalIdText,
                                merchantCodeText,
                                terminalSerialText,
                                factorNumberText,
                                paymentIdText,
                                refrenceNumberYearText,
                                refrenceNumberRowText,
                                refundAmountText,
                                cardNumberText,
                                cardHashText
                        ));
                    }

                    // Success: a headline plus ten labeled lines, the failure layout without the
                    // error code and text. Nothing is stored in tblpay.
                    @Override
                    public void onPaymentSucceed(
                            String terminalId,
                            String merchantCode,
                            String terminalSerial,
                            String factorNumber,
                            String paymentId,
                            String refrenceNumberYear,
                            String refrenceNumberRow,
                            String refundAmount,
                            String maskedCard,
                            String tranceNo,
                            String cardNumber,
                            String cardHash) {
                        String successMessage = "پرداخت با موفقیت انجام شد.";
                        String terminalIdText = String.format(
                                Locale.ENGLISH,
                                "شماره ترمینال: %s",
                                terminalId
                        );
                        String merchantCodeText = String.format(
                                Locale.ENGLISH,
                                "کد پذیرنده: %s",
                                merchantCode
                        );
                        String terminalSerialText = String.format(
                                Locale.ENGLISH,
                                "سریال دستگاه: %s",
                                terminalSerial
                        );
                        String factorNumberText = String.format(
                                Locale.ENGLISH,
                                "کد فاکتور: %s",
                                factorNumber
                        );
                        String paymentIdText = String.format(
                                Locale.ENGLISH,
                                "کد پیگیری: %s",
                                paymentId
                        );
                        String refrenceNumberYearText = String.format(
                                Locale.ENGLISH,
                                "شماره مرجع بازیابی: %s",
                                refrenceNumberYear
                        );
                        String refrenceNumberRowText = String.format(
                                Locale.ENGLISH,
                                "شماره مرجع: %s",
                                refrenceNumberRow
                        );
                        String refundAmountText = String.format(
                                Locale.ENGLISH,
                                "مبلغ تراکنش: %s",
                                refundAmount
                        );
                        String cardNumberText = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashText = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر: %s",
                                cardHash
                        );
                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                successMessage,
                                terminalIdText,
                                merchantCodeText,
                                terminalSerialText,
                                factorNumberText,
                                paymentIdText,
                                refrenceNumberYearText,
                                refrenceNumberRowText,
                                refundAmountText,
                                cardNumberText,
                                cardHashText
                        ));
                        // The toast is shown after ResultActivity is started, so it appears
                        // briefly over the result screen.
                        Toast.makeText(PardakhtActivity.this, "PardakhtActivity onPaymentSucceed", Toast.LENGTH_SHORT).show();
                    }

                    // Start-up failure: a headline with the factor number, then the SDK error
                    // text, the card number and the card hash.
                    @Override
                    public void onPaymentInitializationFailed(String factorNumber, String cardNumber, String errorMessage, String cardHash) {
                        String startErrorMessage = String.format(
                                Locale.ENGLISH,
                                "آغاز فرایند پرداخت با کد فاکتور %s با خطا مواجه شد.",
                                factorNumber
                        );
                        String errorDescriptionText = String.format(
                                Locale.ENGLISH,
                                "شرح خطا: %s",
                                errorMessage
                        );
                        String cardNumberText = String.format(
                                Locale.ENGLISH,
                                "شماره کارت کاربر:\n %s",
                                cardNumber
                        );
                        String cardHashText = String.format(
                                Locale.ENGLISH,
                                "هش کارت کاربر: %s",
                                cardHash
                        );
                        startActivity(ResultActivity.createIntent(
                                PardakhtActivity.this,
                                startErrorMessage,
                                errorDescriptionText,
                                cardNumberText,
                                cardHashText
                        ));
                    }
                });
    }
}
