/*
 * Declares the four outcomes of a bill payment, each identified by billId and reserveNumber;
 * success and failure carry the full transaction details including amount and panHash.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface BillPaymentCallback {

    void onPaymentSucceed(
            String terminalNo, String merchantId, String posSerial, String billId, String reserveNumber,
            String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime,
            String maskedPan, String panHash
    );

    /**
     * Initialization failure reports an int status with its description rather than an error code.
     */
    void onPaymentInitializationFailed(int status, String statusDescription, String billId, String reserveNumber, String maskedPan, String panHash);

    void onPaymentFailed(
            int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial,
            String billId, String reserveNumber, String traceNumber, String rrn, String ref, String amount,
            String txnDate, String txnTime, String maskedPan, String panHash
    );

    void onPaymentCancelled(String billId, String reserveNumber, String maskedPan, String panHash);
}
