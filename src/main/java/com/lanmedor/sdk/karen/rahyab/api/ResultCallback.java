/*
 * Untyped callback; the card reader passes either no arguments or one int code.
 */
package com.lanmedor.sdk.karen.rahyab.api;

public interface ResultCallback {
    void onResult(Object... args);
}
