/*
 * Shows today's date from PersianDate, plus a live clock, speed and location read from a
 * GpsTracker. onViewCreated starts a worker thread running LocationUpdater. That thread keeps
 * posting ClockUpdateTask to a Handler made here until the fragment is detached.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.Service.GpsTracker;
import driver.sevinsoft.ir.driver.util.PersianDate;

public class AttendanceFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance,container,false);
    }





    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView time = view.findViewById(R.id.lbltime);
        TextView todey = view.findViewById(R.id.todey);
        final TextView speed = view.findViewById(R.id.textView_speed);
        final TextView loc = view.findViewById(R.id.textView_loc);
        // The current time is passed in seconds: the millisecond clock divided by 1000.
        PersianDate pDate = new PersianDate(System.currentTimeMillis()/1000);
        String today=pDate.weekDayName + " - , " + pDate.year + "/" + pDate.month + "/" + pDate.day;
        todey.setText(today);
        // Made on the thread running onViewCreated, so tasks posted from the worker run on that
        // thread and can touch the views.
        Handler clock = new Handler();
        final GpsTracker gpsUpdate = new GpsTracker(getActivity());

        final Thread clockThread = new Thread(new LocationUpdater(this, clock, gpsUpdate, time, speed, loc));
        clockThread.start();


        Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
    }
}
