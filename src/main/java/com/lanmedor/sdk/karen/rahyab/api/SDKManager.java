/*
 * A static entry point that connects to the device service on a background thread, then offers
 * terminal display and contactless card operations. startService creates one instance and starts
 * it; run waits for the provider to connect, then creates the printer controller and card reader.
 * Until run finishes, those fields are null, so the static methods fall back: getStatus gives -1,
 * APDU calls give -999, getAtr gives an empty string, powerOnCard reports -3000, and the terminal
 * methods do nothing. CallbackReceiver separately forwards payment broadcasts to a registered
 * PaymentListener.
 */
package com.lanmedor.sdk.karen.rahyab.api;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.reader.ContactlessCardDevice;
import app.device.ui.DeviceManagerProvider;
import app.pos.adapter.PrintBase;

public class SDKManager extends Thread {

    public static class CallbackReceiver extends BroadcastReceiver {

        protected static PaymentListener paymentListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped while no listener is registered; nothing is queued.
            if (paymentListener == null)
                return;
            long reserveNumber = intent.hasExtra("reserveNumber") ? intent.getExtras().getLong("reserveNumber", 0) : 0;
            String traceNumber = intent.hasExtra("traceNumber") ? intent.getExtras().getString("traceNumber", "") : "";
            String rrn = intent.hasExtra("rrn") ? intent.getExtras().getString("rrn", "") : "";
            String purchaseAmount = intent.hasExtra("amount") ? intent.getExtras().getString("amount", "") : "";
            // An absent errorCode gives 0, while a present key whose value is not an int gives -1.
            int errorCode = intent.hasExtra("errorCode") ? intent.getExtras().getInt("errorCode", -1) : 0;
            String errorDescription = intent.hasExtra("errorDescription") ? intent.getExtras().getString("errorDescription", "") : "";
            String maskedPan = intent.hasExtra("maskedPan") ? intent.getExtras().getString("maskedPan", "") : "";
            String panHash = intent.hasExtra("panHash") ? intent.getExtras().getString("panHash", "") : "";
            // An action without one of these four suffixes is ignored.
            if (intent.getAction().equals(actionPrefix + ".onPaymentSucceed")) {
                paymentListener.onPaymentSucceed(reserveNumber, rrn, traceNumber, purchaseAmount, maskedPan, panHash);
            } else if (intent.getAction().equals(actionPrefix + ".onPaymentInitializationFailed")) {
                paymentListener.onPaymentInitializationFailed(reserveNumber, maskedPan, panHash);
            } else if (intent.getAction().equals(actionPrefix + ".onPaymentFailed")) {
                paymentListener.onPaymentFailed(reserveNumber, traceNumber, errorCode, errorDescription, purchaseAmount, maskedPan, panHash);
            } else if (intent.getAction().equals(actionPrefix + ".onPaymentCancelled")) {
                paymentListener.onPaymentCancelled(reserveNumber, maskedPan, panHash);
            }
        }
    }

    private static volatile PrinterController printerController;

    @SuppressLint("StaticFieldLeak")
    private static volatile SDKManager instance = null;
    protected Context context;
    private static String actionPrefix = "com.lanmedor.sdk.rahpos.rahyab";

    /**
     * Double-checked locking makes this idempotent: instance is never reset, so later calls do
     * nothing, even with another context.
     */
    public static void startService(Context context) {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager(context);
                    instance.start();
                }
            }
        }
    }

    private SDKManager(Context context) {
        this.context = context;
    }

    private static volatile DeviceManagerProvider deviceProvider;
    private static volatile ContactlessCardReader cardReader;

    /**
     * Forwards to the controller once run has created it; before that the call is ignored and
     * neither callback fires.
     */
    public static void showTerminalView(
            Context context,
            ViewFactory viewFactory,
            ResultCallback onFailure,
            ResultCallback onDone
    ) {
        if (printerController != null)
            printerController.start(context, viewFactory, onFailure, onDone);
    }

    public static void stopTerminal() {
        if (printerController != null) {
            printerController.release();
        }
    }

    // Card Reader APIs
    public static int getStatus() {
        if (printerController != null)
            return printerController.getStatus();
        return -1;
    }

    /**
     * Both accessors dereference deviceProvider, so they need run to have assigned it first.
     */
    static ContactlessCardDevice getReader() {
        return deviceProvider.getPrimaryDevice();
    }

    static PrintBase getPrinter() {
        return deviceProvider.getSecondaryDevice();
    }

    public static int transmitApdu(int slot, int cmdLen, byte[] cmd) {
        return cardReader != null ? cardReader.transmitApdu(slot, cmdLen, cmd) : -999;
    }

    public static int receiveApdu(int slot, int cmdLen, byte[] cmd) {
        return cardReader != null ? cardReader.receiveApdu(slot, cmdLen, cmd) : -999;
    }

    public static void disconnectReader() {
        if (cardReader != null && cardReader.getStatus() != 242)
            cardReader.disconnect();
    }

    public static void powerOnCard(ResultCallback onStarted, ResultCallback onPowerOnSuccess, ResultCallback onPowerOnFailed) {
        if (cardReader != null) {
            cardReader.powerOn(onStarted, onPowerOnSuccess, onPowerOnFailed);
        } else {
            // -3000 marks a reader that does not exist yet, unlike -2000, which
            // ContactlessCardReader reports when detection fails to start.
            onPowerOnFailed.onResult(-3000);
        }
    }

    public static String getAtr() {
        return cardReader != null ? cardReader.getAtr() : "";
    }

    @Override
    public void run() {
        super.run();
        deviceProvider = DeviceManagerProvider.getInstance(context);
        // wait until the device service is ready
        while (!deviceProvider.isConnected()) {
            try {
                // Polls every 200 ms. An interrupt is printed and the loop keeps waiting, so run
                // cannot finish before the service connects.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Assigned only after the wait, so a non-null cardReader means getReader can already reach
        // the provider.
        if (printerController == null) {
            printerController = new PrinterController();
        }
        if (cardReader == null) {
            cardReader = ContactlessCardReader.getInstance();
        }
    }
}
