/*
 * Helpers for the UI layer: rendering a view into a bitmap, and showing a dialog that fires a
 * callback if it is still open after a fixed delay.
 */
package app.device.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.lanmedor.sdk.karen.rahyab.api.ResultCallback;

public class UiTools {

    public static Bitmap captureViewBitmap(View view){
        // UNSPECIFIED specs let the view measure at its natural size, which then sets both the
        // bitmap size and the layout bounds; a view measuring zero wide or high makes createBitmap
        // throw.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    public static void showDialogWithTimeout(Activity activity, Dialog dialog, ResultCallback timeoutCallback) {
        try {
            if (!dialog.isShowing()) {
                Log.d("Tools", "Showing Dialog");
                activity.runOnUiThread(dialog::show);
                // The Handler binds to the calling thread's looper; after 15000 ms the callback
                // runs only if the dialog is still showing, and the dialog itself is not dismissed
                // here.
                new Handler().postDelayed(() -> onDialogTimeout(timeoutCallback, dialog), 15000);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onDialogTimeout(ResultCallback timeoutCallback, Dialog dialog) {
        if(timeoutCallback != null && dialog.isShowing()) {
            Log.d("Tools", "Dialog Timeout");
            timeoutCallback.onResult();
        }
    }

}
