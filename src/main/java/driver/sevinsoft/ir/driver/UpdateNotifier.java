/*
 * Runs on the handler's thread: shows a toast through the application context, then calls the
 * activity's syncStatus when the interval is nonzero.
 */
package driver.sevinsoft.ir.driver;

import android.content.Context;
import android.widget.Toast;

class UpdateNotifier implements Runnable {
    final UpdateLoop loop;

    UpdateNotifier(UpdateLoop loop) {
        this.loop = loop;
    }

    @Override
    public void run() {
        Context context = loop.activity.getApplication();
        Toast.makeText(context, "بروز رسانی خودکار", Toast.LENGTH_LONG).show();

        if (loop.interval != 0)
            loop.activity.syncStatus();
    }
}
