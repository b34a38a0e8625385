/*
 * Receives a multiplexing result; error codes arrive as text converted from the integer broadcast
 * extra.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface MultiplexingCallback {

    void onMultiplexingSucceed(
            String multiplexingData, String multiplexingType
    );

    void onInitializationFailed(String errorCode, String errorDescription);

    void onMultiplexingFailed(String errorCode, String errorDescription);
}
