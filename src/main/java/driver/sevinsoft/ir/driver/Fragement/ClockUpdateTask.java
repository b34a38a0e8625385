/*
 * Runs one update of the attendance screen. It refreshes the tracker's location, then writes the
 * time, the speed, and the coordinates with accuracy into the TextViews that LocationUpdater
 * holds. It is posted through that updater's Handler, so it runs on the Handler's thread.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.widget.TextView;

import java.util.Date;

class ClockUpdateTask implements Runnable {
    final LocationUpdater updater;

    ClockUpdateTask(LocationUpdater locationUpdater) {
        this.updater=locationUpdater;
    }

    @Override
    public void run() {
        // Any exception ends just this one update; the worker keeps posting new ones.
        try {
            this.updater.gpsTracker.getLocation();
            Date now = new Date();
            StringBuilder sb = new StringBuilder();
            // The fields are not zero-padded: 9 hours, 5 minutes and 7 seconds give "9:5:7".
            sb.append(now.getHours());
            sb.append(":");
            sb.append(now.getMinutes());
            sb.append(":");
            sb.append(now.getSeconds());
            this.updater.timeView.setText(sb.toString());
            TextView speedView = this.updater.speedView;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("سرعت : ");
            sb2.append(this.updater.gpsTracker.getSpeed());
            speedView.setText(sb2.toString());
            TextView locationView = this.updater.locationView;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("مکان : ");
            sb3.append(this.updater.gpsTracker.getLatitude());
            sb3.append(",");
            sb3.append(this.updater.gpsTracker.getLongitude());
            sb3.append(" دقت : ");
            sb3.append(this.updater.gpsTracker.getAccuracy());
            locationView.setText(sb3.toString());
        } catch (Exception e) {
        }
    }
}
