/*
 * Checks that SDKManager.startPayment opens the installed payment app with the amount and reserve
 * number as string extras and passes the app's approval to ParsianPaymentCallback. A second test
 * checks that a missing app is reported through onPaymentInitializationFailed. Each callback
 * appends a pipe-joined line to calls, so the expected sequence is compared in one assertion.
 * PaymentApp's constants supply the values the app answers with.
 */
package com.lanmedor.sdk.parsian.rahyab.api;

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

    private final ParsianPaymentCallback callback = new ParsianPaymentCallback() {
        @Override
        public void onPaymentSucceed(String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan) {
            calls.add(String.join("|", "succeed", terminalNo, merchantId, posSerial, reserveNumber, traceNumber, rrn, ref, amount, txnDate, txnTime, maskedPan));
        }

        @Override
        public void onPaymentInitializationFailed(String reserveNumber, String maskedPan, String errorDescription) {
            calls.add(String.join("|", "initFailed", reserveNumber, maskedPan, errorDescription));
        }

        @Override
        public void onPaymentFailed(int errorCode, String errorDescription, String terminalNo, String merchantId, String posSerial, String reserveNumber, String traceNumber, String rrn, String ref, String amount, String txnDate, String txnTime, String maskedPan) {
            // On failure only the code, description, reserve number, amount and masked PAN are
            // recorded, so the other arguments go unchecked.
            calls.add(String.join("|", "failed", "" + errorCode, errorDescription, reserveNumber, amount, maskedPan));
        }

        @Override
        public void onPaymentCancelled(String reserveNumber, String maskedPan) {
            calls.add(String.join("|", "cancelled", reserveNumber, maskedPan));
        }
    };

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void paymentStartsTheAppAndItsAnswerReachesTheCallback() {
        PaymentApp app = new PaymentApp("com.lanmedor.parsian", "com.lanmedor.parsian.activities.CardPaymentActivity").install();
        SDKManager.startPayment(caller, "3101", "480000", callback);

        Intent request = app.takeRequest();
        assertEquals("480000", request.getStringExtra("externalPurchaseAmount"));
        // The reserve number stays a string extra here rather than being parsed into a long.
        assertEquals("3101", request.getStringExtra("externalInvoiceReserveNumber"));
        app.approve(request);

        // The reserve number and amount in the success line echo the values given to startPayment;
        // every other field comes from PaymentApp's constants.
        assertEquals(Arrays.asList(String.join("|", "succeed", TERMINAL_NO, MERCHANT_ID, POS_SERIAL, "3101", TRACE_NUMBER,
                RRN, REF, "480000", TXN_DATE, TXN_TIME, MASKED_PAN)), calls);
    }

    @Test
    public void withoutThePaymentAppTheStartReportsInitialisationFailed() {
        // Nothing is installed, so the SDK finds no app, launches nothing and reports the failure
        // before startPayment returns.
        PaymentApp.noAppInstalled();
        SDKManager.startPayment(caller, "3101", "1000", callback);

        // The empty masked PAN yields the double pipe before the description the SDK uses for a
        // missing app.
        assertEquals(Arrays.asList("initFailed|3101||Host App Not Found"), calls);
    }
}
