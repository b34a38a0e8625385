/*
 * Starts a card payment in a separate app and routes that app's result broadcasts back to one
 * NavacoPaymentCallback. startPayment stores the callback in a static field, checks the amount,
 * and opens a fixed activity in the other app with an explicit intent. It passes packageName to
 * that app, and CallbackReceiver uses the same string as the prefix of every action it recognises.
 * The nested receiver then reads the result extras and calls the one callback method that matches
 * the action. startPayment must run before any result arrives, because the receiver drops
 * broadcasts while no callback is stored.
 */
package com.lanmedor.sdk.navaco.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SDKManager {

    private static String packageName = "com.lanmedor.sdk.navaco.rahyab";

    public static void startPayment(Context context, String invoiceReserveNumber, String purchaseAmount, NavacoPaymentCallback navacoPaymentCallback) {

        // The callback is stored before validation, so it stays registered even when this call
        // fails early below; a later call replaces it.
        CallbackReceiver.callback = navacoPaymentCallback;

        Intent intent = new Intent();
        String packagePath = "com.lanmedor.rahpos.navaco" ;
        // An explicit component, so only that app's CardActivity can receive the intent; if it is
        // not installed, startActivity throws and the catch below reports the failure.
        ComponentName cn = new ComponentName(packagePath, packagePath + ".activities.CardActivity");

        intent.setComponent(cn);

        // Accepts an optional minus sign, digits and an optional fraction: "1500" and "12.50"
        // pass, while "1,500", "" and null fail. Failures are reported with empty pan fields, and
        // no activity is started.
        if (TextUtils.isEmpty(purchaseAmount) || !purchaseAmount.matches("-?\\d+(\\.\\d+)?")) {
            navacoPaymentCallback.onPaymentInitializationFailed(invoiceReserveNumber, "", "");
            return;
        }

        intent.putExtra("externalPurchaseAmount", purchaseAmount);

        if (!TextUtils.isEmpty(invoiceReserveNumber) && invoiceReserveNumber.matches("-?\\d+(\\.\\d+)?")) {
            // A fraction or a number beyond a long's range is left out, as a non-numeric one is.
            try {
                intent.putExtra("externalInvoiceReserveNumber", Long.parseLong(invoiceReserveNumber));
            } catch (NumberFormatException ignored) {
            }
        }

        // The receiver matches actions of the form packageName + ".onPaymentSucceed" and so on, so
        // this value and the receiver's prefix have to stay the same string.
        intent.putExtra("externalAppPackageName", packageName);

        // Any exception from the launch, such as a missing target activity, is turned into
        // onPaymentInitializationFailed instead of being thrown to the caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            navacoPaymentCallback.onPaymentInitializationFailed(invoiceReserveNumber, "", "");
        }
    }

    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * Shared by startPayment and every receiver instance; it holds the most recently
         * registered callback and is never cleared after a result.
         */
        protected static NavacoPaymentCallback callback;

        @Override
        public void onReceive(Context context, Intent intent) {

            // With no registered callback the broadcast is ignored completely.
            if (callback == null)
                return;

            // The reserve number travels as a long and is turned back into text: 123L gives "123",
            // a missing extra gives "", and an extra that is not a long gives "0".
            String reserveNumber = (intent.hasExtra("reserveNumber")) ?
                    String.valueOf(intent.getExtras().getLong("reserveNumber", 0)) : "";

            String traceNumber = (intent.hasExtra("traceNumber")) ?
                    intent.getExtras().getString("traceNumber", "") : "";

            String rrn = (intent.hasExtra("rrn")) ?
                    intent.getExtras().getString("rrn", "") : "";

            String amount = (intent.hasExtra("amount")) ?
                    intent.getExtras().getString("amount", "") : "";

            // A present errorCode is read with a default of -1, while a missing one gives 0, so
            // the two cases can be told apart.
            int errorCode = (intent.hasExtra("errorCode")) ?
                    intent.getExtras().getInt("errorCode", -1) : 0;

            String errorDescription = (intent.hasExtra("errorDescription")) ?
                    intent.getExtras().getString("errorDescription", "") : "";

            String maskedPan = (intent.hasExtra("maskedPan")) ?
                    intent.getExtras().getString("maskedPan", "") : "";

            String panHash = (intent.hasExtra("panHash")) ?
                    intent.getExtras().getString("panHash", "") : "";

            // Only these four actions are handled; any other action falls through and nothing is
            // called.
            if (intent.getAction().equals(packageName + ".onPaymentSucceed")) {
                callback.onPaymentSucceed(reserveNumber, rrn, traceNumber, amount, maskedPan, panHash);

            } else if (intent.getAction().equals(packageName + ".onPaymentInitializationFailed")) {
                callback.onPaymentInitializationFailed(reserveNumber, maskedPan, panHash);

            } else if (intent.getAction().equals(packageName + ".onPaymentFailed")) {
                callback.onPaymentFailed(reserveNumber, traceNumber, errorCode, errorDescription, amount, maskedPan, panHash);

            } else if (intent.getAction().equals(packageName + ".onPaymentCancelled")) {
                callback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
            }
        }
    }

}
