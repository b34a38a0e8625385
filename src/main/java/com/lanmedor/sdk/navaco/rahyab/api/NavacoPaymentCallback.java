/*
 * Declares the four results a payment started through SDKManager.startPayment can end in;
 * CallbackReceiver calls exactly one of them for each recognised result broadcast.
 */
package com.lanmedor.sdk.navaco.rahyab.api;

public interface NavacoPaymentCallback {

    void onPaymentSucceed(String invoiceReserveNumber, String rrn, String traceNumber, String chargedAmount, String maskedPan, String panHash);

    void onPaymentInitializationFailed(String invoiceReserveNumber, String maskedPan, String panHash);

    /**
     * errorCode is -1 when the broadcast carries an errorCode extra that cannot be read as an int,
     * and 0 when it carries none.
     */
    void onPaymentFailed(String invoiceReserveNumber, String traceNumber, int errorCode, String errorDescription, String chargedAmount, String maskedPan, String panHash);

    void onPaymentCancelled(String invoiceReserveNumber, String maskedPan, String panHash);
}
