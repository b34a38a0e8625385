/*
 * Four result methods for a payment; none carry panHash, and onPaymentFailed adds a numeric
 * errorCode and description ahead of the same fields onPaymentSucceed receives.
 */
package com.lanmedor.sdk.sep.rahyab.api;

public interface SepPaymentCallback {

    void onPaymentSucceed(
            String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber,
            String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan
    );

    /**
     * Only a text description explains why initialization failed.
     */
    void onPaymentInitializationFailed(String reserveNumber, String maskedPan, String errorDescription);

    void onPaymentFailed(
            int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial,
            String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate,
            String txnTime, String maskedPan
    );

    void onPaymentCancelled(String reserveNumber, String maskedPan);
}
