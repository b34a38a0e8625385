/*
 * A single varargs method, so the compiler checks neither argument count nor types.
 */
package com.lanmedor.sdk.sepehr.rahyab.api;

/**
 * Answer of the payment method choice (payment/PaymentDialog): onResult("normal") or onResult("bon").
 */
public interface PaymentTypeCallback {
    void onResult(Object... args);
}
