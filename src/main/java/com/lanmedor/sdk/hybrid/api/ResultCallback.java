package com.lanmedor.sdk.hybrid.api;

/**
 * Specifies required callback to send the response back from SDK to caller.
 */
public interface ResultCallback {

    /**
     * Arguments vary by caller. For example, the reader passes three track strings, while failures
     * pass a single int code.
     */
    void onResult(Object... args);
}
