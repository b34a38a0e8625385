/*
 * Shows a card-swipe screen that reads a magnetic stripe through TrackReader and sends a masked
 * card number back to the caller. start stores the caller's callbacks and launches the activity.
 * onResume starts reading once the device manager is ready, and onPause stops it. trackCallback
 * checks and splits track 2, while failureCallback restarts the read, stops it, or shows a retry
 * dialog whose cancel button reads again.
 */
package com.lanmedor.sdk.hybrid.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.device.ui.UiTools;
import app.sdk.R;
import app.sdk.common.DeviceManager;
import app.sdk.common.Utils;

public class MagneticCardReaderActivity extends Activity {
    /**
     * These are static so start can set them before the activity exists, and each start call
     * replaces them. start must run before onResume, which calls unavailableCallback.
     */
    private static ResultCallback successCallback, unavailableCallback;
    private ResultCallback failureCallback, trackCallback;
    private TrackReader cardReader;
    private MessageDialog messageDialog;

    /**
     * Stores the callbacks and opens the reader screen: onSuccess gets the masked PAN and the
     * encoded PAN, onUnavailable fires when the device manager is not ready.
     */
    public static void start(Context context, ResultCallback onSuccess, ResultCallback onUnavailable) {
        successCallback = onSuccess;
        unavailableCallback = onUnavailable;
        context.startActivity(new Intent(context, MagneticCardReaderActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * The reader, both callbacks and the dialog are built only once per activity, so later
     * onResume calls reuse them.
     */
    private void startReading() {
        if (cardReader == null)
            cardReader = TrackReader.getInstance();
        if (failureCallback == null)
            failureCallback = new ResultCallback() {
                @Override
                public void onResult(Object[] args) {
                    // Every failure plays the error sound first. args[0] is an int code, either
                    // from TrackReader or -2000 from trackCallback.
                    androidPlaySound(R.raw.error_beep);
                    int error = (int) args[0];
                    // Codes -113, -112 and -106 stop and restart the read at once, and -109 only
                    // stops it.
                    if (error == -113 || error == -112) {
                        cardReader.stopReading();
                        cardReader.readCard(trackCallback, failureCallback);
                    } else if (error == -109) {
                        cardReader.stopReading();
                    } else if (error != -106) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cardReader.stopReading();
                                if (!messageDialog.isShowing())
                                    UiTools.showDialogWithTimeout(MagneticCardReaderActivity.this, messageDialog, null);
                            }
                        });
                    } else {
                        cardReader.stopReading();
                        cardReader.readCard(trackCallback, failureCallback);
                    }
                }
            };
        if (trackCallback == null)
            trackCallback = new ResultCallback() {
                @Override
                public void onResult(Object[] args) {//Structure: Track1, Track2, Track3
                    try {
                        String track2Text = (String) args[1];
                        // If track 2 lacks the ';' start or '?' end, has no '=', or has fewer than
                        // six PAN digits, an exception is thrown and -2000 goes to
                        // failureCallback.
                        if (!(track2Text.startsWith(";") && track2Text.endsWith("?")))
                            throw new Exception("CARD READ ERROR");
                        // replace removes every ';' and '?', not only the sentinels at the ends.
                        String cardDataStr = track2Text.replace(";", "");
                        cardDataStr = cardDataStr.replace("?", "");
                        int seperatorIndex = cardDataStr.indexOf('=');
                        int binCodeLength = 6;

                        // For example, '1234567890123456=2512' has '=' at 16, so shortPan is
                        // '1234567890123456', the BIN is '123456' and the last four digits are
                        // '3456'.
                        String shortPan = cardDataStr.substring(0, seperatorIndex);
                        String binCode = shortPan.substring(0, binCodeLength);
                        String lastFourDigits = shortPan.substring(shortPan.length() - 4);

                        // That example reaches the caller as '123456-**-3456', together with the
                        // encoded full PAN.
                        successCallback.onResult(binCode + "-" + "**" + "-" + lastFourDigits, Utils.encodePan(shortPan));
                        playSuccessSound();
                        finish();
                    } catch (Exception e) {
                        failureCallback.onResult(-2000);
                    }
                }
            };


        if (messageDialog == null)
            messageDialog = new MessageDialog(MagneticCardReaderActivity.this, "لطفا دوباره کارت بکشید.", new View.OnClickListener() {
                public void onClick(View v) {
                    cardReader.readCard(trackCallback, failureCallback);
                }
            }, 0, null);

        cardReader.readCard(trackCallback, failureCallback);

    }

    private void androidPlaySound(int resource) {
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), resource);
        mediaPlayer.setVolume(100.0f, 100.0f);
        mediaPlayer.start();
    }

    private void playSuccessSound() {
        try {
            androidPlaySound(R.raw.success_beep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_reader);
    }

    @Override
    protected void onPause() {
        if (cardReader != null)
            cardReader.stopReading();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If the device manager is not ready, no read starts, and the screen stays open after
        // unavailableCallback fires.
        if (DeviceManager.getInstance(this).isReady())
            startReading();
        else
            unavailableCallback.onResult();
    }
}
