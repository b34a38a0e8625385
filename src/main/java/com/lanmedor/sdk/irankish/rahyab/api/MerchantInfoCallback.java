/*
 * Receives the outcome of a merchant info inquiry; CallbackReceiver calls one of these three
 * methods depending on the broadcast action.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface MerchantInfoCallback {

    void onMerchantInfoInquirySucceed(
            String merchantNameFa, String terminalNo, String merchantId, String posSerial, String appVersion
    );

    void onMerchantInfoInquiryInitializationFailed(int errorCode, String errorDescription);

    void onMerchantInfoInquiryFailed(int errorCode, String errorDescription);
}
