/*
 * Declares the four payment outcomes without a billId; every method carries panHash, and success
 * and failure add amount plus terminal and trace fields.
 */
package com.lanmedor.sdk.sepIkcc.rahyab.api;

public interface PspPaymentCallback {

    void onPaymentSucceed(
            String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber,
            String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash
    );

    /**
     * Reports status and statusDescription, the same pair CardCallback uses for initialization
     * failure.
     */
    void onPaymentInitializationFailed(int status, String statusDescription, String reserveNumber, String maskedPan, String panHash);

    void onPaymentFailed(
            int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial,
            String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate,
            String txnTime, String maskedPan, String panHash
    );

    void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash);
}
