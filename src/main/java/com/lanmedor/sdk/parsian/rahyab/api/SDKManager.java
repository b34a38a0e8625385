/*
 * Starts a card payment in a separate app and sends its result broadcasts on to a
 * ParsianPaymentCallback. startPayment stores the callback statically, works out the target app's
 * package from packageName, and launches that app's card payment activity with the amount, the
 * invoice number and packageName as string extras. The nested receiver reads every result extra,
 * with "" or 0 standing in for a missing one. It then calls the callback method named by the
 * action, which is always packageName followed by the method name. A broadcast that arrives before
 * startPayment has stored a callback is read and then dropped.
 */
package com.lanmedor.sdk.parsian.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class SDKManager {

    private static String packageName = "com.lanmedor.sdk.parsian.rahyab";

    public static void startPayment(Context context, String invoiceReserveNumber, String purchaseAmount, ParsianPaymentCallback parsianPaymentCallback) {

        // Overwrites any earlier callback, so only the latest payment's caller receives results.
        CallbackReceiver.callback = parsianPaymentCallback;

        Intent intent = new Intent();
        // Removes both segments from packageName: "com.lanmedor.sdk.parsian.rahyab" becomes
        // "com.lanmedor.parsian.rahyab" and then "com.lanmedor.parsian". The activity is therefore
        // "com.lanmedor.parsian.activities.CardPaymentActivity".
        String packagePath = packageName.replace(".sdk", "").replace(".rahyab", "");
        ComponentName cn = new ComponentName(packagePath, packagePath + ".activities.CardPaymentActivity");

        intent.setComponent(cn);
        // Both values are passed exactly as given, with no format check, so validating them is
        // left to the launched app.
        intent.putExtra("externalPurchaseAmount", purchaseAmount);
        intent.putExtra("externalInvoiceReserveNumber", invoiceReserveNumber);
        intent.putExtra("externalAppPackageName", packageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The third argument lands where the receiver passes errorDescription, so the caller
            // sees "Host App Not Found" as the description.
            parsianPaymentCallback.onPaymentInitializationFailed(invoiceReserveNumber, "", "Host App Not Found");
        }
    }

    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * Static so that startPayment and a receiver instance created by the system share it.
         */
        protected static ParsianPaymentCallback callback;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Every extra is read before the callback check, and each missing key falls back to
            // "".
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

            // Here the reserve number comes back as a string extra, unchanged.
            String reserveNumber = (intent.hasExtra("reserveNumber")) ?
                    intent.getExtras().getString("reserveNumber", "") : "";

            String traceNumber = (intent.hasExtra("traceNumber")) ?
                    intent.getExtras().getString("traceNumber", "") : "";

            String rrn = (intent.hasExtra("rrn")) ?
                    intent.getExtras().getString("rrn", "") : "";

            String chargedAmount = (intent.hasExtra("amount")) ?
                    intent.getExtras().getString("amount", "") : "";

            // errorCode is 0 whether the extra is missing or cannot be read as an int.
            int errorCode = (intent.hasExtra("errorCode")) ?
                    intent.getExtras().getInt("errorCode", 0) : 0;

            String errorDescription = (intent.hasExtra("errorDescription")) ?
                    intent.getExtras().getString("errorDescription", "") : "";

            if (callback != null) {
                // Objects.equals also covers a broadcast with no action: nothing matches, and no
                // callback is called.
                if (Objects.equals(intent.getAction(), packageName + ".onPaymentSucceed")) {
                    callback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, chargedAmount, txnDate, txnTime, maskedPan);

                } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentInitializationFailed")) {
                    // Initialization failures pass errorDescription as their third argument, which
                    // is the slot startPayment fills with "Host App Not Found".
                    callback.onPaymentInitializationFailed(reserveNumber, maskedPan, errorDescription);

                } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentFailed")) {
                    callback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, chargedAmount, txnDate, txnTime, maskedPan);

                } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentCancelled")) {
                    callback.onPaymentCancelled(reserveNumber, maskedPan);
                }
            }
        }
    }

}
