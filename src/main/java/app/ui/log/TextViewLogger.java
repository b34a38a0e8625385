/*
 * Appends lines to a TextView, coloring each line's text with a span. The UI-thread variants cast
 * the context to an Activity and skip the append once that activity is finishing.
 */
package app.ui.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextViewLogger {

    private TextView textView;
    private Context context;

    public TextViewLogger(Context context, TextView textView) {
        this.textView = textView;
        this.context = context;
    }

    public void appendLine(String text) {
        appendColored(text, Color.BLACK);
    }

    public void appendColored(String text, int color) {
        int start = textView.getText().length();
        textView.append(text + "\n");
        // end excludes the appended newline, so only the text is colored; for example, with an
        // existing length of 10 and the text "ok", characters 10 to 12 are colored.
        int end = start + text.length();
        // TextView.append switches the view to editable text, so this cast holds after the append.
        Spannable spannable = (Spannable) textView.getText();
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void appendOnUiThread(String text) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                appendLine(text);
            }
        });
    }

    public void appendColoredOnUiThread(String text, int color) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> appendIfActive(activity, text, color));
    }

    private void appendIfActive(Activity activity, String text, int color) {
        if (!activity.isFinishing()) {
            appendColored(text, color);
        }
    }
}
