/*
 * Feeds the attendance screen. Its fields hold the views and the tracker that each ClockUpdateTask
 * reads, and run loops on a worker thread while AttendanceFragment is added.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.os.Handler;
import android.widget.TextView;

import driver.sevinsoft.ir.driver.Service.GpsTracker;

/**
 * Worker loop that posts a ClockUpdateTask after each sleep, until its screen is left.
 */
class LocationUpdater implements Runnable {
    final AttendanceFragment fragment;
    final Handler handler;
    final GpsTracker gpsTracker;
    final TextView locationView;
    final TextView speedView;
    final TextView timeView;

    LocationUpdater(AttendanceFragment attendanceFragment, Handler handler, GpsTracker gpsTracker, TextView timeView, TextView speedView, TextView locationView) {
        this.fragment=attendanceFragment;
        this.handler= handler;
        this.gpsTracker=gpsTracker;
        this.timeView=timeView;
        this.speedView=speedView;
        this.locationView=locationView;
    }

    @Override
    public void run() {
        // isAdded is checked once per pass, so at most one more task is posted after the fragment
        // is removed.
        while (fragment.isAdded()) {
            try {
                Thread.sleep(60);
                // Any thrown exception, an interrupt included, is swallowed and the loop goes on.
                this.handler.post(new ClockUpdateTask(this));
            } catch (Exception e) {
            }
        }
    }
}
