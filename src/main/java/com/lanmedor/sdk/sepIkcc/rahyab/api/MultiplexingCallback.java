/*
 * Receives multiplexing results; statusCode arrives as the broadcast's integer errorCode written
 * out in decimal.
 */
package com.lanmedor.sdk.sepIkcc.rahyab.api;

public interface MultiplexingCallback {
    void onMultiplexingSucceed(String multiplexingData, String multiplexingType);

    void onInitializationFailed(String statusCode, String statusDescription);

    void onMultiplexingFailed(String statusCode, String statusDescription);

}
