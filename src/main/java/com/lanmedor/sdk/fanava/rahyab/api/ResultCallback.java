/*
 * Receives the outcome of SDKManager.startPayment in this package; CallbackReceiver calls one
 * method per recognised broadcast, passing empty strings for missing extras.
 */
package com.lanmedor.sdk.fanava.rahyab.api;

public interface ResultCallback {

    void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash);

    void onPaymentFailed(
            int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial,
            String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate,
            String txnTime, String maskedPan, String panHash
    );

    void onPaymentSucceed(
            String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber,
            String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash
    );

    /**
     * Also invoked directly by startPayment when the payment activity cannot be started, with
     * empty maskedPan and panHash.
     */
    void onPaymentInitializationFailed(String reserveNumber, String maskedPan, String errorDescription, String panHash);
}
