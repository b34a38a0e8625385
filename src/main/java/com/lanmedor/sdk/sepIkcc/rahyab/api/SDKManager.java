/*
 * Starts a payment in a separate app and sends all of that app's result broadcasts through one
 * static set of callbacks. startPspPayment registers only the payment callback, clears the card
 * and wallet ones, and launches a helper activity with txnType 1. The receiver splits on the
 * incoming txnType: 5 reads only the multiplexing fields, and any other value reads every payment
 * field. In the second case it gives the broadcast to the first non-null callback in this order:
 * payment, wallet, card, merchant info. Separately, a registered multiplexing callback is handed
 * the broadcast and then cleared, whatever the txnType. Every handled action is packageName
 * followed by the callback method name.
 */
package com.lanmedor.sdk.sepIkcc.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Objects;

public class SDKManager {

    private static String packageName = "com.lanmedor.sdk.sepIkcc.rahyab";

    public static void startPspPayment(Context context, String invoiceReserveNumber, String purchaseAmount, String merchantIndex, String adMessage, String displayMessageBeforePrint, PspPaymentCallback pspPaymentCallback) {
        // Clearing the card and wallet callbacks means only the payment callback can answer;
        // merchantInfoCallback is left as it was, but it is checked last, so it is not reached
        // while paymentCallback is set.
        CallbackReceiver.paymentCallback = pspPaymentCallback;
        CallbackReceiver.cardPaymentCallback = null;
        CallbackReceiver.walletCallback = null;

        Intent intent = new Intent();
        String packagePath = "com.lanmedor.sepIkcc";
        // Fixed target "com.lanmedor.sepIkcc.activities.PspHelperActivity". It is not derived from
        // packageName, because removing ".sdk" and ".rahyab" from that name would give the same
        // string.
        ComponentName cn = new ComponentName(packagePath, packagePath + ".activities.PspHelperActivity");

        intent.setComponent(cn);

        intent.putExtra("externalPurchaseAmount", purchaseAmount);

        intent.putExtra("externalInvoiceReserveNumber", invoiceReserveNumber);

        intent.putExtra("merchantIndex", merchantIndex);
        intent.putExtra("adMessage", adMessage);
        intent.putExtra("displayMessage", displayMessageBeforePrint);
        // Marks the request as a payment. The receiver only treats txnType 5 differently, so
        // results for type 1 go down the payment branch.
        intent.putExtra("txnType", 1);

        // Gives the launched app the prefix for its result actions; it must equal the packageName
        // the receiver compares against.
        intent.putExtra("externalAppPackageName", packageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed launch is reported with status 404, a fixed Persian message, the caller's
            // invoice number and empty pan fields.
            pspPaymentCallback.onPaymentInitializationFailed(404, "دسترسی به اپ اصلی پایانه میسر نیست.", invoiceReserveNumber, "", "");
        }
    }

    public static class CallbackReceiver extends BroadcastReceiver {

        /**
         * The first non-null callback among these, in the order the receiver checks them, gets a
         * non-multiplexing broadcast; only multiplexingCallback is ever reset inside the receiver.
         */
        protected static PspPaymentCallback paymentCallback;
        protected static CardCallback cardPaymentCallback;
        protected static WalletCallback walletCallback;
        protected static MultiplexingCallback multiplexingCallback;
        protected static MerchantInfoCallback merchantInfoCallback;


        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows a short toast for every broadcast received, whatever its action.
            Toast.makeText(context, "sep Ikcc Callback", Toast.LENGTH_SHORT).show();

            // A missing txnType gives 0 and an unreadable one gives -1, so both go down the
            // non-multiplexing branch.
            int txnType = intent.hasExtra("txnType") ? intent.getExtras().getInt("txnType", -1) : 0;

            // Everything starts as "" or 0, so fields that the chosen branch does not read still
            // reach callbacks as empty values.
            var multiplexingData = "";
            var multiplexingType = "";

            var terminalNo = "";
            var merchantId = "";
            var posSerial = "";
            var ref = "";
            var maskedPan = "";
            var txnDate = "";
            var txnTime = "";
            var reserveNumber = "";
            var traceNumber = "";
            var rrn = "";
            var chargedAmount = "";
            var errorCode = 0;
            var errorDescription = "";
            var panHash = "";
            var statusDesc = "";
            var statusCode = 0;
            var billId = "";
            var merchantNameFa = "";
            var appVersion = "";


            // In the multiplexing branch none of the payment, wallet, card or merchant info
            // callbacks is called, even when one is registered.
            if (txnType == 5/*TXN_TYPE_MULTIPLEXING*/) {
                multiplexingType = (intent.hasExtra("multiplexingType")) ?
                        intent.getExtras().getString("multiplexingType", "") : "";

                multiplexingData = (intent.hasExtra("multiplexingData")) ?
                        intent.getExtras().getString("multiplexingData", "") : "";

                // errorCode and errorDescription are read in both branches, so the multiplexing
                // failure calls below still get real values when txnType is not 5.
                errorCode = (intent.hasExtra("errorCode")) ?
                        intent.getExtras().getInt("errorCode", 0) : 0;

                errorDescription = (intent.hasExtra("errorDescription")) ?
                        intent.getExtras().getString("errorDescription", "") : "";
            } else {

                terminalNo = (intent.hasExtra("terminalNo")) ?
                        intent.getExtras().getString("terminalNo", "") : "";

                merchantId = (intent.hasExtra("merchantId")) ?
                        intent.getExtras().getString("merchantId", "") : "";

                posSerial = (intent.hasExtra("posSerial")) ?
                        intent.getExtras().getString("posSerial", "") : "";

                ref = (intent.hasExtra("ref")) ?
                        intent.getExtras().getString("ref", "") : "";

                maskedPan = (intent.hasExtra("maskedPan")) ?
                        intent.getExtras().getString("maskedPan", "") : "";

                txnDate = (intent.hasExtra("txnDate")) ?
                        intent.getExtras().getString("txnDate", "") : "";

                txnTime = (intent.hasExtra("txnTime")) ?
                        intent.getExtras().getString("txnTime", "") : "";

                reserveNumber = (intent.hasExtra("reserveNumber")) ?
                        intent.getExtras().getString("reserveNumber", "") : "";

                traceNumber = (intent.hasExtra("traceNumber")) ?
                        intent.getExtras().getString("traceNumber", "") : "";

                rrn = (intent.hasExtra("rrn")) ?
                        intent.getExtras().getString("rrn", "") : "";

                chargedAmount = (intent.hasExtra("amount")) ?
                        intent.getExtras().getString("amount", "") : "";

                errorCode = (intent.hasExtra("errorCode")) ?
                        intent.getExtras().getInt("errorCode", 0) : 0;

                errorDescription = (intent.hasExtra("errorDescription")) ?
                        intent.getExtras().getString("errorDescription", "") : "";

                panHash = (intent.hasExtra("panHash")) ?
                        intent.getExtras().getString("panHash", "") : "";

                // "status" and "status_desc" feed only the initialization failures of the payment
                // and card callbacks; the other failures use errorCode and errorDescription.
                statusDesc = (intent.hasExtra("status_desc")) ?
                        intent.getExtras().getString("status_desc", "") : "";

                statusCode = (intent.hasExtra("status")) ?
                        intent.getExtras().getInt("status", 0) : 0;

                billId = (intent.hasExtra("billId")) ?
                        intent.getExtras().getString("billId", "") : "";

                merchantNameFa = (intent.hasExtra("merchantNameFa")) ?
                        intent.getExtras().getString("merchantNameFa", "") : "";

                appVersion = (intent.hasExtra("appVersion")) ?
                        intent.getExtras().getString("appVersion", "") : "";

                // The else-if chain means at most one of these four callbacks sees a given
                // broadcast, even when several are set.
                if (paymentCallback != null) {
                    if (Objects.equals(intent.getAction(), packageName + ".onPaymentSucceed")) {
                        paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, chargedAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentInitializationFailed")) {
                        paymentCallback.onPaymentInitializationFailed(statusCode, statusDesc, reserveNumber, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentFailed")) {
                        paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, chargedAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentCancelled")) {
                        paymentCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                    }
                } else if (walletCallback != null) {
                    if (Objects.equals(intent.getAction(), packageName + ".onPaymentSucceed")) {
                        walletCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentInitializationFailed")) {
                        walletCallback.onPaymentInitializationFailed(reserveNumber, maskedPan);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentFailed")) {
                        walletCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, txnDate, txnTime, maskedPan);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentCancelled")) {
                        walletCallback.onPaymentCancelled(reserveNumber, maskedPan);
                    }
                } else if (cardPaymentCallback != null) {
                    // Card callbacks also get billId, placed before the reserve number in every
                    // method.
                    if (Objects.equals(intent.getAction(), packageName + ".onPaymentSucceed")) {
                        cardPaymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, billId, reserveNumber, traceNumber, rrn, ref, chargedAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentInitializationFailed")) {
                        cardPaymentCallback.onPaymentInitializationFailed(statusCode, statusDesc, billId, reserveNumber, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentFailed")) {
                        cardPaymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, billId, reserveNumber, traceNumber, rrn, ref, chargedAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onPaymentCancelled")) {
                        cardPaymentCallback.onPaymentCancelled(billId, reserveNumber, maskedPan, panHash);
                    }
                } else if (merchantInfoCallback != null) {
                    if (Objects.equals(intent.getAction(), packageName + ".onMerchantInfoInquirySucceed")) {
                        merchantInfoCallback.onMerchantInfoInquirySucceed(merchantNameFa, terminalNo, merchantId, posSerial, appVersion);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onMerchantInfoInquiryInitializationFailed")) {
                        merchantInfoCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                    } else if (Objects.equals(intent.getAction(), packageName + ".onMerchantInfoInquiryFailed")) {
                        merchantInfoCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                    }
                }
            }

            // Runs after the branch above for every txnType, so a broadcast can reach both a
            // payment-side callback and the multiplexing callback.
            if(multiplexingCallback != null){
                if (Objects.equals(intent.getAction(), packageName + ".onMultiplexingSucceed")) {
                    multiplexingCallback.onMultiplexingSucceed(multiplexingData, multiplexingType);
                } else if (Objects.equals(intent.getAction(), packageName + ".onInitializationFailed")) {
                    // Turns the integer into text: errorCode 12 becomes "12", and a missing one
                    // becomes "0".
                    multiplexingCallback.onInitializationFailed(String.valueOf(errorCode), errorDescription);
                } else if (Objects.equals(intent.getAction(), packageName + ".onMultiplexingFailed")) {
                    multiplexingCallback.onMultiplexingFailed(String.valueOf(errorCode), errorDescription);
                }

                // Cleared after the first broadcast of any kind, even one whose action matched
                // none of the three, so each registration gets at most one call.
                multiplexingCallback = null;
            }


        }
    }

}
