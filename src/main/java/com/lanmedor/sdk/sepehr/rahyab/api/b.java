package com.lanmedor.sdk.sepehr.rahyab.api;

/**
 * Answer of the payment method choice (payment/PaymentDialog): a("normal") or a("bon").
 */
public interface b {
    void a(Object... args);
}
