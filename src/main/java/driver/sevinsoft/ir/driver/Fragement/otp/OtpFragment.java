/*
 * Shows a seven-digit code that changes every minute, with a seconds counter and a progress bar
 * counting down to the next minute boundary. onCreateView binds the views and calls refreshOtp,
 * which sets the code from OtpGenerator and starts a countdown. The countdown's onFinish calls
 * refreshOtp again, so a chain of timers runs until onDestroyView cancels the current one. Tapping
 * the code copies it to the clipboard without its non-breaking spaces.
 */
package driver.sevinsoft.ir.driver.Fragement.otp;

import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.util.OtpGenerator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtpFragment extends Fragment {

    private TextView otpView;
    private TextView secondsView;

    /**
     * Only used to set the progress bar's maximum: 60000 / 1000 = 60 steps, one per second of a
     * minute.
     */
    private long durationMillis = 60000;
    private ProgressBar progressBar;
    /**
     * Holds only the latest timer; each refresh replaces it, and onDestroyView cancels whatever is
     * stored here.
     */
    private CountDownTimer countDownTimer;

    public OtpFragment() {

    }

    private void copyOtp()
    {
        // OtpGenerator separates the digits with non-breaking spaces, so stripping them copies the
        // bare digits.
        String otpText = otpView.getText().toString().replace("\u00A0","");
        // Below Honeycomb only the older text clipboard exists; newer versions take a ClipData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(otpText);
        }
        else
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", otpText);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getActivity(), "\u06a9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u062f\u0631 \u062d\u0627\u0641\u0638 \u0645\u0648\u0642\u062a \u0630\u062e\u06cc\u0631 \u06af\u0631\u062f\u06cc\u062f", Toast.LENGTH_LONG).show();
    }

    private void refreshOtp() {
        otpView.setText(OtpGenerator.generateOtp());

        startCountdown();
    }

    private void startCountdown() {
        DateFormat dateFormat = new SimpleDateFormat("ss", Locale.getDefault());
        Date date = new Date();
        // Seconds until the next whole minute, taken from the clock's seconds field: at 12:00:45
        // this is 60 - 45 = 15, so the timer runs 15000 ms; at :00 it is a full 60.
        Long secondsLeft = 0L + 60 - Long.valueOf(dateFormat.format(date));

        countDownTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
            @Override
            public void onTick(long millisLeft) {
                secondsView.setText(millisLeft / 1000 + "");
                // Progress falls in whole seconds against the maximum of 60 set in onCreateView.
                progressBar.setProgress((int) millisLeft / 1000);
            }

            @Override
            public void onFinish() {
                secondsView.setText("0");

                // Shows the next minute's code and starts a fresh countdown, which from the minute
                // boundary runs close to the full 60 seconds.
                refreshOtp();
            }
        };

        countDownTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp, container, false);

        otpView = view.findViewById(R.id.txt_otp);
        secondsView = view.findViewById(R.id.txt_seconds);

        progressBar = view.findViewById(R.id.progressBarCircle);

        otpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyOtp();
            }
        });

        // Must come after the views are found, since refreshOtp and the timer's ticks write into
        // them.
        refreshOtp();

        progressBar.setMax((int) durationMillis / 1000);



        return view;
    }

    @Override
    public void onDestroyView() {
        // the next onCreateView starts a new countdown
        countDownTimer.cancel();
        super.onDestroyView();
    }

}
