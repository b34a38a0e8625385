/*
 * Generic callback that takes any number of untyped result arguments.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

public interface ResultCallback {
    void onResult(Object... obj);
}
