/*
 * Shows a two-button confirmation over the given activity. Only the positive button finishes it;
 * the negative button, back or an outside touch just close the dialog.
 */
package driver.sevinsoft.ir.driver.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks before leaving the app; "yes" finishes the given activity.
 */
public class ExitDialog {

    public void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("خروج")
                .setMessage("آیا می خواهید از برنامه خارج شوید؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finish ends only this activity. Other activities in the task and any
                        // running services go on.
                        activity.finish();
                    }
                })
                .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
