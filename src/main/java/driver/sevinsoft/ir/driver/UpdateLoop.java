/*
 * Timer loop run on its own thread: every interval minutes it posts an UpdateNotifier to the
 * handler, and it stops when interval is 0 or the activity is destroyed.
 */
package driver.sevinsoft.ir.driver;

import android.os.Handler;

class UpdateLoop implements Runnable {
    final Handler handler;
    final int interval;
    final MenuActivity activity;

    UpdateLoop(MenuActivity activity, int interval, Handler handler)
    {
        this.activity = activity;
        this.interval = interval;
        this.handler = handler;
    }

    public void run() {
        while (true) {
            if (interval == 0)
                break;
            try {
                // Minutes to milliseconds: an interval of 5 sleeps 300000 ms.
                Thread.sleep(1000 * (60 * interval));
                // The timer of a closed screen ends: its sync would commit to a destroyed activity.
                if (activity.isDestroyed())
                    break;
                handler.post(new UpdateNotifier(this));
            } catch (Exception e) {
            }
        }
    }
}
