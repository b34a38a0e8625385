/*
 * Receives the result of a merchant info inquiry; both failure methods get the broadcast's
 * errorCode and errorDescription.
 */
package com.lanmedor.sdk.sepIkcc.rahyab.api;

public interface MerchantInfoCallback {

    void onMerchantInfoInquirySucceed(String merchantNameFa, String terminalNo, String merchantId, String posSerial, String appVersionCode);

    void onMerchantInfoInquiryInitializationFailed(int statusCode, String statusDescription);

    void onMerchantInfoInquiryFailed(int statusCode, String statusDescription);

}
