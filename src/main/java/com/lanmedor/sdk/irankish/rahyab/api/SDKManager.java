/*
 * Starts a card payment in a separate app through an explicit activity intent, and routes that
 * app's result broadcasts back to the caller's callbacks. startCardPayment stores its callback in
 * CallbackReceiver's static fields before it starts the activity. When CallbackReceiver gets a
 * broadcast, it reads the extras and picks a callback by the intent action, which is actionPrefix
 * plus a fixed suffix. The static fields are the only link between the two sides, so a later start
 * call replaces the earlier registration.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class SDKManager {

    /**
     * Returns as soon as the activity is started; the outcome arrives later, when CallbackReceiver
     * calls resultCallback. Amount and reserve number pass through as unchecked strings.
     */
    public static void startCardPayment(
            Context context,
            String reserveNumber,
            String amount,
            String merchantIndex,
            String adMessage,
            String displayMessage,
            PaymentResultCallback resultCallback
    ) {
        // Set before startActivity so the callback is already registered when any result broadcast
        // arrives.
        CallbackReceiver.resultCallback = resultCallback;
        // Only these two slots are cleared; merchantInfoCallback and multiplexingCallback keep
        // their values. onReceive gives resultCallback priority over the other payment-style
        // slots.
        CallbackReceiver.billPaymentCallback = null;
        CallbackReceiver.paymentCallback = null;
        Intent i = new Intent();
        // Sent as the txnType extra. onReceive treats only txnType 5 differently, so any other
        // value takes the payment path.
        int TRANSACTION_TYPE_CARD_PAYMENT = 1;
        // An explicit component in a fixed package, so no action resolution takes place; if that
        // app is absent, startActivity throws and the catch below reports it.
        String componentName = "com.lanmedor.rahpos.irankish" + ".activities." + "CardPaymentActivity";
        i.setComponent(
                new ComponentName("com.lanmedor.rahpos.irankish", componentName)
        );
        // These keys must match what the target app reads; the result broadcast uses other keys,
        // such as amount.
        i.putExtra("externalPurchaseAmount", amount);
        i.putExtra("externalInvoiceReserveNumber", reserveNumber);
        i.putExtra("merchantIndex", merchantIndex);
        i.putExtra("adMessage", adMessage);
        i.putExtra("displayMessage", displayMessage);
        i.putExtra("txnType", TRANSACTION_TYPE_CARD_PAYMENT);
        // actionPrefix is sent under the package-name key, and onReceive matches result actions
        // against the same prefix.
        i.putExtra("externalAppPackageName", actionPrefix);
        try {
            context.startActivity(i);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Reports a launch failure synchronously, through the same method used for the
            // initialization-failed action. It passes status 404, a fixed description, the
            // caller's reserve number, and empty maskedPan and panHash; resultCallback stays
            // registered afterwards.
            resultCallback.onPaymentInitializationFailed(
                    404,
                    "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a.",
                    reserveNumber,
                    "",
                    ""
            );
        }
    }

    /**
     * All callback slots are static, so every receiver instance and the static start methods share
     * one registration.
     */
    public static class CallbackReceiver extends BroadcastReceiver {

        protected static PaymentResultCallback resultCallback;
        protected static PaymentCallback paymentCallback;
        protected static BillPaymentCallback billPaymentCallback;
        protected static MerchantInfoCallback merchantInfoCallback;
        protected static MultiplexingCallback multiplexingCallback;

        /**
         * Reads the extras into locals, with an empty string or 0 standing in for absent ones,
         * then dispatches by action. Both branches fall through to the multiplexing check at the
         * end.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // txnType stays 0 when the extra is absent, and getInt gives -1 when the key exists
            // but holds no int. In both cases the value is not 5, so the payment path runs.
            int txnType = 0;
            if (intent.hasExtra("txnType"))
                txnType = intent.getExtras().getInt("txnType", -1);
            String terminalNo = "", merchantId = "", posSerial = "", billId = "";
            String reserveNumber = "", traceNumber = "", refNumber = "", rrn = "", purchaseAmount = "";
            String maskedPan = "", txnDate = "", txnTime = "", errorDescription = "", panHash = "";
            String multiplexingType = "", multiplexingData = "", statusDescription = "";
            String merchantNameFa = "", appVersion = "";
            int errorCode = 0;
            int status = 0;
            // Multiplexing broadcasts read only type, data and error extras, and skip the payment
            // callbacks entirely.
            if (txnType == 5) { // Multiplexing Transaction
                multiplexingType = intent.hasExtra("multiplexingType") ? intent.getExtras().getString("multiplexingType", "") : "";
                multiplexingData = intent.hasExtra("multiplexingData") ? intent.getExtras().getString("multiplexingData", "") : "";
                errorCode = intent.hasExtra("errorCode") ? intent.getExtras().getInt("errorCode", 0) : 0;
                errorDescription = intent.hasExtra("errorDescription") ? intent.getExtras().getString("errorDescription", "") : "";
            } else {
                terminalNo = intent.hasExtra("terminalNo") ? intent.getExtras().getString("terminalNo", "") : "";
                merchantId = intent.hasExtra("merchantId") ? intent.getExtras().getString("merchantId", "") : "";
                posSerial = intent.hasExtra("posSerial") ? intent.getExtras().getString("posSerial", "") : "";
                // Extra keys differ from the local names: ref fills refNumber, amount fills
                // purchaseAmount, and status_desc fills statusDescription.
                refNumber = intent.hasExtra("ref") ? intent.getExtras().getString("ref", "") : "";
                maskedPan = intent.hasExtra("maskedPan") ? intent.getExtras().getString("maskedPan", "") : "";
                txnDate = intent.hasExtra("txnDate") ? intent.getExtras().getString("txnDate", "") : "";
                txnTime = intent.hasExtra("txnTime") ? intent.getExtras().getString("txnTime", "") : "";
                reserveNumber = intent.hasExtra("reserveNumber") ? intent.getExtras().getString("reserveNumber", "") : "";
                traceNumber = intent.hasExtra("traceNumber") ? intent.getExtras().getString("traceNumber", "") : "";
                rrn = intent.hasExtra("rrn") ? intent.getExtras().getString("rrn", "") : "";
                purchaseAmount = intent.hasExtra("amount") ? intent.getExtras().getString("amount", "") : "";
                errorCode = intent.hasExtra("errorCode") ? intent.getExtras().getInt("errorCode", 0) : 0;
                errorDescription = intent.hasExtra("errorDescription") ? intent.getExtras().getString("errorDescription", "") : "";
                panHash = intent.hasExtra("panHash") ? intent.getExtras().getString("panHash", "") : "";
                statusDescription = intent.hasExtra("status_desc") ? intent.getExtras().getString("status_desc", "") : "";
                status = intent.hasExtra("status") ? intent.getExtras().getInt("status", 0) : 0;
                billId = intent.hasExtra("billId") ? intent.getExtras().getString("billId", "") : "";
                merchantNameFa = intent.hasExtra("merchantNameFa") ? intent.getExtras().getString("merchantNameFa", "") : "";
                appVersion = intent.hasExtra("appVersion") ? intent.getExtras().getString("appVersion", "") : "";
                // Only the first non-null slot, in the order resultCallback, paymentCallback,
                // billPaymentCallback, merchantInfoCallback, is consulted. If the action matches
                // none of that slot's suffixes, nothing is called. For example, a merchant-info
                // broadcast that arrives while resultCallback is set reaches no one.
                if (resultCallback != null) {
                    if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentSucceed")) {
                        resultCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, refNumber, purchaseAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentInitializationFailed")) {
                        // Initialization failure passes status and status_desc, not errorCode and
                        // errorDescription; only the failed branch passes those.
                        resultCallback.onPaymentInitializationFailed(status, statusDescription, reserveNumber, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentFailed")) {
                        resultCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, refNumber, purchaseAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentCancelled")) {
                        resultCallback.onPaymentCancelled(reserveNumber, maskedPan, panHash);
                    }
                } else if (paymentCallback != null) {
                    if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentSucceed")) {
                        // This variant receives no purchaseAmount or panHash, and its
                        // initialization failure carries no status.
                        paymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, refNumber, txnDate, txnTime, maskedPan);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentInitializationFailed")) {
                        paymentCallback.onPaymentInitializationFailed(reserveNumber, maskedPan);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentFailed")) {
                        paymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, refNumber, txnDate, txnTime, maskedPan);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentCancelled")) {
                        paymentCallback.onPaymentCancelled(reserveNumber, maskedPan);
                    }
                } else if (billPaymentCallback != null) {
                    if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentSucceed")) {
                        billPaymentCallback.onPaymentSucceed(terminalNo, merchantId, posSerial, billId, reserveNumber, traceNumber, rrn, refNumber, purchaseAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentInitializationFailed")) {
                        billPaymentCallback.onPaymentInitializationFailed(status, statusDescription, billId, reserveNumber, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentFailed")) {
                        billPaymentCallback.onPaymentFailed(errorCode, errorDescription, terminalNo, merchantId, posSerial, billId, reserveNumber, traceNumber, rrn, refNumber, purchaseAmount, txnDate, txnTime, maskedPan, panHash);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onPaymentCancelled")) {
                        billPaymentCallback.onPaymentCancelled(billId, reserveNumber, maskedPan, panHash);
                    }
                } else if (merchantInfoCallback != null) {
                    if (Objects.equals(intent.getAction(), actionPrefix + ".onMerchantInfoInquirySucceed")) {
                        merchantInfoCallback.onMerchantInfoInquirySucceed(merchantNameFa, terminalNo, merchantId, posSerial, appVersion);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onMerchantInfoInquiryInitializationFailed")) {
                        // Unlike the payment variants, merchant-info initialization failure passes
                        // errorCode and errorDescription.
                        merchantInfoCallback.onMerchantInfoInquiryInitializationFailed(errorCode, errorDescription);
                    } else if (Objects.equals(intent.getAction(), actionPrefix + ".onMerchantInfoInquiryFailed")) {
                        merchantInfoCallback.onMerchantInfoInquiryFailed(errorCode, errorDescription);
                    }
                }
            }
            // Checked after the payment dispatch whatever txnType is. Because the action names
            // differ, one broadcast matches at most one callback.
            if (multiplexingCallback != null) {
                if (Objects.equals(intent.getAction(), actionPrefix + ".onMultiplexingSucceed")) {
                    multiplexingCallback.onMultiplexingSucceed(multiplexingData, multiplexingType);
                } else if (Objects.equals(intent.getAction(), actionPrefix + ".onInitializationFailed")) {
                    // The int code becomes text: 12 becomes the string 12, and an absent extra
                    // gives the string 0.
                    multiplexingCallback.onInitializationFailed(String.valueOf(errorCode), errorDescription);
                } else if (Objects.equals(intent.getAction(), actionPrefix + ".onMultiplexingFailed")) {
                    multiplexingCallback.onMultiplexingFailed(String.valueOf(errorCode), errorDescription);
                }
                // Cleared after any broadcast received while it is set, even if the action matched
                // nothing. It therefore fires at most once and must be registered again for the
                // next request.
                multiplexingCallback = null;
            }
        }
    }

    /**
     * The shared prefix for every result action; the other app must broadcast this prefix plus
     * suffixes such as .onPaymentSucceed.
     */
    private static String actionPrefix = "com.lanmedor.sdk.rahpos.rahyab";
}
