/*
 * Starts a card payment in a separate host app through an explicit Intent and delivers that app's
 * result broadcasts to a PaymentCallback. startCardPayment stores the callback in a static field
 * of CallbackReceiver before launching, and the receiver later reads it to dispatch on the
 * broadcast action, so only the most recently started payment receives results.
 */
package com.lanmedor.sdk.mehrana.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Objects;

public class SDKManager {
    /**
     * Used both to build the four result actions the receiver matches and to derive the host
     * package; it is also sent to the host as externalAppPackageName.
     */
    private static String actionPrefix = "com.lanmedor.sdk.mehrana.rahyab";

    public static class CallbackReceiver extends BroadcastReceiver {
        /**
         * Static and shared by every receiver instance; null until startCardPayment runs, and
         * while null all broadcasts are ignored.
         */
        protected static PaymentCallback callback;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast appears on every broadcast, even when no callback is set or the action
            // matches nothing.
            Toast.makeText(context, "CallbackReceiver onReceive", Toast.LENGTH_SHORT).show();
            // getExtras() is only called after hasExtra succeeds, so it is not reached on an
            // intent without extras; absent strings become "" and an absent errorCode becomes 0.
            String terminalNo = intent.hasExtra("terminalNo") ?
                    intent.getExtras().getString("terminalNo", "") : "";
            String merchantId = intent.hasExtra("merchantId") ?
                    intent.getExtras().getString("merchantId", "") : "";
            String posSerial = intent.hasExtra("posSerial") ?
                    intent.getExtras().getString("posSerial", "") : "";
            String ref = intent.hasExtra("ref") ?
                    intent.getExtras().getString("ref", "") : "";
            String maskedPan = intent.hasExtra("maskedPan") ?
                    intent.getExtras().getString("maskedPan", "") : "";
            String txnDate = intent.hasExtra("txnDate") ?
                    intent.getExtras().getString("txnDate", "") : "";
            String txnTime = intent.hasExtra("txnTime") ?
                    intent.getExtras().getString("txnTime", "") : "";
            String reserveNumber = intent.hasExtra("reserveNumber") ?
                    intent.getExtras().getString("reserveNumber", "") : "";
            String traceNumber = intent.hasExtra("traceNumber") ?
                    intent.getExtras().getString("traceNumber", "") : "";
            String rrn = intent.hasExtra("rrn") ?
                    intent.getExtras().getString("rrn", "") : "";
            String amount = intent.hasExtra("amount") ?
                    intent.getExtras().getString("amount", "") : "";
            int errorCode = intent.hasExtra("errorCode") ?
                    intent.getExtras().getInt("errorCode", 0) : 0;
            String errorDescription = intent.hasExtra("errorDescription") ?
                    intent.getExtras().getString("errorDescription", "") : "";

            // Objects.equals tolerates a null action; actions other than the four listed are
            // dropped silently, and each callback method receives its own subset of the extras.
            if (callback != null) {
                if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentSucceed")) {
                    callback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentInitializationFailed")) {
                    callback.onPaymentInitializationFailed(reserveNumber, maskedPan, errorDescription);
                } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentFailed")) {
                    callback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan);
                } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentCancelled")) {
                    callback.onPaymentCancelled(reserveNumber, maskedPan);
                }
            }
        }
    }

    public static void startCardPayment(Context context, String invoiceReserveNumber, String purchaseAmount, PaymentCallback callback) {
        // Overwrites any earlier callback, so results of an earlier payment go to this one.
        CallbackReceiver.callback = callback;
        Intent intent = new Intent();
        String packageName = actionPrefix;
        // replace removes every occurrence of the substring: a prefix a.sdk.b.rahyab becomes
        // a.b.rahyab, then a.b.
        packageName = packageName.replace(".sdk", "");
        packageName = packageName.replace(".rahyab", "");
        String componentName = packageName + ".activities.CardPaymentActivity";
        intent.setComponent(new ComponentName(packageName, componentName));
        intent.putExtra("externalPurchaseAmount", purchaseAmount);
        intent.putExtra("externalInvoiceReserveNumber", invoiceReserveNumber);
        intent.putExtra("externalAppPackageName", actionPrefix);
        // If no activity matches the component, startActivity throws and the failure is reported
        // through the callback with an empty maskedPan, so callback must be non-null here.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onPaymentInitializationFailed(invoiceReserveNumber, "", "Host App Not Found");
        }
    }
}
