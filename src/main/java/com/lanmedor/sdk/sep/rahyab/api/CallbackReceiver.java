/*
 * Receives the result broadcasts of a payment started by PaymentLauncher and passes each one to
 * the SepPaymentCallback stored there. It reads every known extra as a string, except errorCode,
 * using "" or 0 when one is missing. It then picks the callback method from the action, which is
 * packageName followed by the method name. packageName and callback are both static and are set
 * together by PaymentLauncher.startPayment, so that call has to come first.
 */
package com.lanmedor.sdk.sep.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {

    /**
     * Null until PaymentLauncher.startPayment assigns it; it is the prefix every handled action
     * must start with.
     */
    static String packageName;
    /**
     * The callback most recently registered by startPayment; it is never cleared after a result.
     */
    static SepPaymentCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each field below falls back to "" when its key is missing, so callbacks never receive
        // null from a missing extra.
        String terminalNo = (intent.hasExtra("terminalNo")) ?
                intent.getExtras().getString("terminalNo", "") : "";

        String merchantId = (intent.hasExtra("merchantId")) ?
                intent.getExtras().getString("merchantId", "") : "";

        String posSerial = (intent.hasExtra("posSerial")) ?
                intent.getExtras().getString("posSerial", "") : "";

        String ref = (intent.hasExtra("ref")) ?
                intent.getExtras().getString("ref", "") : "";

        String maskedPan = (intent.hasExtra("maskedPan")) ?
                intent.getExtras().getString("maskedPan", "") : "";

        String txnDate = (intent.hasExtra("txnDate")) ?
                intent.getExtras().getString("txnDate", "") : "";

        String txnTime = (intent.hasExtra("txnTime")) ?
                intent.getExtras().getString("txnTime", "") : "";

        String reserveNumber = (intent.hasExtra("reserveNumber")) ?
                intent.getExtras().getString("reserveNumber", "") : "";

        String traceNumber = (intent.hasExtra("traceNumber")) ?
                intent.getExtras().getString("traceNumber", "") : "";

        String rrn = (intent.hasExtra("rrn")) ?
                intent.getExtras().getString("rrn", "") : "";

        String chargedAmount = (intent.hasExtra("amount")) ?
                intent.getExtras().getString("amount", "") : "";

        // 0 when errorCode is missing or is not an int.
        int errorCode = (intent.hasExtra("errorCode")) ?
                intent.getExtras().getInt("errorCode", 0) : 0;

        String errorDescription = (intent.hasExtra("errorDescription")) ?
                intent.getExtras().getString("errorDescription", "") : "";

        // Before startPayment has run, callback is null and the broadcast is dropped after its
        // extras have been read.
        if (callback != null) {
            // Any action other than these four is ignored.
            if (intent.getAction().equals(packageName + ".onPaymentSucceed")) {
                callback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber,
                        traceNumber, rrn, ref, chargedAmount, txnDate, txnTime, maskedPan);

            } else if (intent.getAction().equals(packageName + ".onPaymentInitializationFailed")) {
                callback.onPaymentInitializationFailed(reserveNumber, maskedPan, errorDescription);

            } else if (intent.getAction().equals(packageName + ".onPaymentFailed")) {
                callback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId,
                        posSerial, reserveNumber, traceNumber, rrn, ref, chargedAmount, txnDate,
                        txnTime, maskedPan);

            } else if (intent.getAction().equals(packageName + ".onPaymentCancelled")) {
                callback.onPaymentCancelled(reserveNumber, maskedPan);
            }
        }
    }
}
