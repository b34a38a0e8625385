/*
 * Tests the card payment entry of SDKManager against the payment app. The reserve number, amount,
 * merchant index, ad message and display message travel as Intent extras together with txnType 1,
 * and approve, decline, cancel and failToStart answers each reach their own PaymentResultCallback
 * method. Each callback call is flattened to a pipe-joined string, so one list comparison checks
 * both order and content.
 */
package com.lanmedor.sdk.irankish.rahyab.api;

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
     * Every method records its kind first; the failure path keeps only a subset of its fields,
     * including the terminal number and RRN.
     */
    private final PaymentResultCallback callback = new PaymentResultCallback() {
        @Override
        public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash) {
            calls.add(String.join("|", "succeed", terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan, panHash));
        }

        @Override
        public void onPaymentInitializationFailed(int status, String statusDescription, String reserveNumber, String maskedPan, String panHash) {
            calls.add(String.join("|", "initFailed", "" + status, statusDescription, reserveNumber, maskedPan, panHash));
        }

        @Override
        public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan, String panHash) {
            calls.add(String.join("|", "failed", "" + errorCode, errorDescription, terminalNo, reserveNumber, rrn, amount, maskedPan, panHash));
        }

        @Override
        public void onPaymentCancelled(String reserveNumber, String maskedPan, String panHash) {
            calls.add(String.join("|", "cancelled", reserveNumber, maskedPan, panHash));
        }
    };

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The app is only described here; tests install it when they need it, and the last test
     * declares that none is installed.
     */
    private final PaymentApp app = new PaymentApp("com.lanmedor.rahpos.irankish", "com.lanmedor.rahpos.irankish.activities.CardPaymentActivity");

    @Test
    public void cardPaymentStartsTheAppAndItsAnswerReachesTheCallback() {
        app.install();
        SDKManager.startCardPayment(caller, "5012", "150000", "-1", "ad", "shown", callback);

        Intent request = app.takeRequest();
        assertEquals("150000", request.getStringExtra("externalPurchaseAmount"));
        assertEquals("5012", request.getStringExtra("externalInvoiceReserveNumber"));
        assertEquals("-1", request.getStringExtra("merchantIndex"));
        assertEquals("ad", request.getStringExtra("adMessage"));
        assertEquals("shown", request.getStringExtra("displayMessage"));
        // txnType comes from startCardPayment itself, as no argument carries it; reading with a
        // default of 0 would expose an Intent that lacks it.
        assertEquals(1, request.getIntExtra("txnType", 0));
        app.approve(request);

        assertEquals(Arrays.asList(String.join("|", "succeed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "5012", TRACE_NUMBER,
                RRN, REF, "150000", TXN_DATE, TXN_TIME, MASKED_PAN, PAN_HASH)), calls);
    }

    @Test
    public void declineCancelAndStartFailureReachTheirCallbacks() {
        app.install();
        SDKManager.startCardPayment(caller, "5013", "99000", "-1", "", "", callback);
        Intent request = app.takeRequest();

        // Three answers on the same request are delivered in turn, each to its own method and in
        // the order sent.
        app.decline(request, 51, "insufficient funds");
        app.cancel(request);
        // A start failure keeps its status 7 and description, while masked PAN and hash arrive as
        // empty strings, not null, as String.join would otherwise show "null".
        app.failToStart(request, 7, "terminal not registered");

        assertEquals(Arrays.asList(
                String.join("|", "failed", "51", "insufficient funds", TERMINAL_NO, "5013", RRN, "99000", MASKED_PAN, PAN_HASH),
                String.join("|", "cancelled", "5013", MASKED_PAN, PAN_HASH),
                String.join("|", "initFailed", "7", "terminal not registered", "5013", "", "")), calls);
    }

    @Test
    public void withoutThePaymentAppTheStartReportsInitialisationFailed() {
        PaymentApp.noAppInstalled();
        SDKManager.startCardPayment(caller, "5014", "1000", "-1", "", "", callback);

        // With no app installed, the status is 404 with a fixed message; the reserve number passes
        // through and the card fields stay empty.
        assertEquals(Arrays.asList(String.join("|", "initFailed", "404",
                "\u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0627\u067e \u0627\u0635\u0644\u06cc \u067e\u0627\u06cc\u0627\u0646\u0647 \u0645\u06cc\u0633\u0631 \u0646\u06cc\u0633\u062a.",
                "5014", "", "")), calls);
    }
}
