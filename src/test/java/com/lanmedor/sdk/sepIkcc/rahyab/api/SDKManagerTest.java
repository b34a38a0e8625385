/*
 * Checks SDKManager.startPspPayment. With the app installed, it must send the amount, reserve
 * number, display message and a txnType of 1, and pass the approval to PspPaymentCallback. With no
 * app, it must report onPaymentInitializationFailed with a status code. Callbacks append lines to
 * calls for a single ordered comparison, but only success and initialisation failure record their
 * arguments.
 */
package com.lanmedor.sdk.sepIkcc.rahyab.api;

import static org.junit.Assert.assertEquals;
import static payapps.PaymentApp.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import payapps.PaymentApp;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    private final List<String> calls = new ArrayList<>();

    private final PspPaymentCallback callback = new PspPaymentCallback() {
        @Override
        public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash) {
            calls.add(String.join("|", "succeed", terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash));
        }

        @Override
        public void onPaymentInitializationFailed(int status, String statusDescription, String reserveNumber, String maskedPan, String panHash) {
            // Only the status and reserve number are recorded, so the status description, masked
            // PAN and hash are not checked.
            calls.add(String.join("|", "initFailed", "" + status, reserveNumber));
        }

        @Override
        public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash) {
            // Failure and cancel record just their name; neither test here expects them to be
            // called.
            calls.add("failed");
        }

        @Override
        public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
            calls.add("cancelled");
        }
    };

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pspPaymentStartsTheAppAndItsAnswerReachesTheCallback() {
        PaymentApp app = new PaymentApp("com.lanmedor.sepIkcc", "com.lanmedor.sepIkcc.activities.PspHelperActivity").install();
        // The sixth argument becomes the displayMessage extra; the third and fourth are not
        // asserted on the request.
        SDKManager.startPspPayment(caller, "7001", "320000", "-1", "ad", "shown", callback);

        Intent request = app.takeRequest();
        assertEquals("320000", request.getStringExtra("externalPurchaseAmount"));
        assertEquals("7001", request.getStringExtra("externalInvoiceReserveNumber"));
        assertEquals("shown", request.getStringExtra("displayMessage"));
        // getIntExtra's default of 0 differs from the expected 1, so a missing txnType fails this
        // check.
        assertEquals(1, request.getIntExtra("txnType", 0));
        app.approve(request);

        // Unlike the recorded failure and cancel lines, the success line keeps every field,
        // PAN_HASH included.
        assertEquals(Arrays.asList(String.join("|", "succeed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "7001", TRACE_NUMBER,
                RRN, REF, "320000", TXN_DATE, TXN_TIME, MASKED_PAN, PAN_HASH)), calls);
    }

    @Test
    public void withoutThePaymentAppTheStartReportsInitialisationFailed() {
        PaymentApp.noAppInstalled();
        SDKManager.startPspPayment(caller, "7002", "1000", "-1", "", "", callback);

        // The SDK reports a missing app with status 404 and the reserve number it was given.
        assertEquals(Arrays.asList("initFailed|404|7002"), calls);
    }
}
