/*
 * Static UI helpers: a digit filter for strings, a way to show a dialog from any thread, and a
 * measuring pass that sizes a ListView to hold all its rows.
 */
package driver.sevinsoft.ir.driver.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class UiUtils {

    /**
     * Keeps, unchanged, every character that Character.isDigit accepts, including non-Latin
     * digits; "a1b-2 3" gives "123", and a null s throws.
     */
    public static String extractDigits(String s) {
        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) builder.append(s.charAt(i));
        }

        return builder.toString();
    }

    public static void showDialogOnUiThread(Activity activity, Dialog dialog) {

        try {
            // On the UI thread the action runs at once, so a failure in show is caught here; from
            // another thread it is posted and runs later, outside this try.
            activity.runOnUiThread(() -> {
                if (dialog != null)
                    dialog.show();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return false;

        int maxWidthDp = 500;

        // Calculate the total height of all items
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Each row is measured against a width of at most 500 dp converted to pixels, for
            // example 1000 px at density 2, with unlimited height.
            listItem.measure(View.MeasureSpec.makeMeasureSpec((int) (maxWidthDp * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        // Calculate the height including dividers
        int dividerHeight = listView.getDividerHeight();
        int totalDividerHeight = dividerHeight * (adapter.getCount() - 1);

        // Get the top and bottom padding of the ListView
        int verticalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

        // Set the height of the ListView
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // For example, rows of 40, 50 and 60 px with a 2 px divider and 8 px padding top and
        // bottom give 150 + 4 + 16 = 170 px.
        layoutParams.height = totalHeight + totalDividerHeight + verticalPadding;
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();

        return true;
    }

}
