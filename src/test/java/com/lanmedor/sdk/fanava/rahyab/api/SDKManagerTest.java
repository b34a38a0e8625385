/*
 * Tests that SDKManager.startPayment launches the payment app with the amount and reserve number
 * as Intent extras and routes the app's answers to the ResultCallback. The callback flattens each
 * call into a pipe-joined string in calls, so one list comparison checks both the order of the
 * calls and their fields. PaymentApp describes the payment app by package and activity; install
 * makes it present, takeRequest returns the Intent that was started, and its answer methods send
 * results back.
 */
package com.lanmedor.sdk.fanava.rahyab.api;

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

    /**
     * Each method records its kind first, then the fields the tests compare; the failure path
     * keeps only a subset of its arguments.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
            calls.add(String.join("|", "cancelled", reserveNumber, maskedPan, panHash));
        }

        @Override
        public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash) {
            calls.add(String.join("|", "failed", "" + errorCode, errorDescription, reserveNumber, amount, panHash));
        }

        @Override
        public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash) {
            calls.add(String.join("|", "succeed", terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash));
        }

        @Override
        public void onPaymentInitializationFailed(String reserveNumber, String maskedPan, String errorDescription, String panHash) {
            calls.add(String.join("|", "initFailed", reserveNumber, maskedPan, errorDescription, panHash));
        }
    };

    /**
     * A fully set-up Activity is the caller the payment is started from.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void paymentStartsTheAppAndItsAnswersReachTheCallback() {
        PaymentApp app = new PaymentApp("com.lanmedor.payonepos", "com.lanmedor.payonepos.activities.CardPaymentActivity").install();
        SDKManager.startPayment(caller, "6101", "210000", callback);

        Intent request = app.takeRequest();
        assertEquals("210000", request.getStringExtra("externalPurchaseAmount"));
        assertEquals("6101", request.getStringExtra("externalInvoiceReserveNumber"));
        // The approval fills every success field from the constants PaymentApp declares, with the
        // request's own reserve number and amount.
        app.approve(request);
        // A second answer on the same request is still delivered; its error code 3 has no
        // parameter in onPaymentInitializationFailed and is dropped.
        app.failToStart(request, 3, "no paper");

        // String.join writes a null element as "null", so the empty fields in the expected strings
        // mean the masked PAN and hash arrived as empty strings.
        assertEquals(Arrays.asList(
                String.join("|", "succeed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "6101", TRACE_NUMBER,
                        RRN, REF, "210000", TXN_DATE, TXN_TIME, MASKED_PAN, PAN_HASH),
                "initFailed|6101||no paper|"), calls);
    }

    @Test
    public void withoutThePaymentAppTheStartReportsInitialisationFailed() {
        PaymentApp.noAppInstalled();
        SDKManager.startPayment(caller, "6102", "1000", callback);

        // With no app to start, the failure is already recorded when startPayment returns, without
        // idling the looper, with the reason Host App Not Found.
        assertEquals(Arrays.asList("initFailed|6102||Host App Not Found|"), calls);
    }
}
