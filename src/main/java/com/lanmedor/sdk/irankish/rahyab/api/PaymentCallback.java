/*
 * Declares four payment outcomes without amount or panHash; success and failure carry terminal,
 * trace and timing fields, while the other two carry only reserveNumber and maskedPan.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface PaymentCallback {

    void onPaymentSucceed(
            String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber,
            String rrn, String ref, String txnDate, String txnTime, String maskedPan
    );

    /**
     * Carries no error description, only the identifiers.
     */
    void onPaymentInitializationFailed(String reserveNumber, String maskedPan);

    void onPaymentFailed(
            int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial,
            String reserveNumber, String traceNumber, String rrn, String ref, String txnDate, String txnTime,
            String maskedPan
    );

    void onPaymentCancelled(String reserveNumber, String maskedPan);
}
