/*
 * Receives payment outcomes keyed by a numeric reserve number; absent extras arrive as 0 or empty
 * strings.
 */
package com.lanmedor.sdk.karen.rahyab.api;

public interface PaymentListener {

    void onPaymentInitializationFailed(long reserveNumber, String maskedPan, String panHash);

    void onPaymentSucceed(long reserveNumber, String rrn, String traceNumber, String purchaseAmount, String maskedPan, String panHash);

    void onPaymentFailed(long reserveNumber, String traceNumber, int errorCode, String errorDescription, String purchaseAmount, String maskedPan, String panHash);

    void onPaymentCancelled(long reserveNumber, String maskedPan, String panHash);
}
