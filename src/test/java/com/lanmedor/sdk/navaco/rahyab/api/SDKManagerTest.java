/*
 * Checks that SDKManager.startPayment launches an installed payment app with the amount and
 * invoice as Intent extras, and that each answer the app sends back reaches NavacoPaymentCallback.
 * PaymentApp is installed under the package and activity the SDK targets. Its takeRequest hands
 * back the Intent it received, and approve or decline answer that Intent with the values of
 * PaymentApp's constants. Every callback method appends one pipe-joined line to calls, so a test
 * compares the whole sequence of callbacks, in arrival order, with a single assertEquals.
 */
package com.lanmedor.sdk.navaco.rahyab.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /**
     * JUnit builds a new test object for each test method, so every test starts with an empty list
     * and needs no clearing.
     */
    private final List<String> calls = new ArrayList<>();

    private final NavacoPaymentCallback callback = new NavacoPaymentCallback() {
        @Override
        public void onPaymentSucceed(String invoiceReserveNumber, String rrn, String traceNumber, String chargedAmount, String maskedPan, String panHash) {
            calls.add(String.join("|", "succeed", invoiceReserveNumber, rrn, traceNumber, chargedAmount, maskedPan, panHash));
        }

        @Override
        public void onPaymentInitializationFailed(String invoiceReserveNumber, String maskedPan, String panHash) {
            calls.add(String.join("|", "initFailed", invoiceReserveNumber, maskedPan, panHash));
        }

        @Override
        public void onPaymentFailed(String invoiceReserveNumber, String traceNumber, int errorCode, String errorDescription, String chargedAmount, String maskedPan, String panHash) {
            // The int code is turned into text by concatenation because String.join accepts only
            // CharSequence elements.
            calls.add(String.join("|", "failed", invoiceReserveNumber, traceNumber, "" + errorCode, errorDescription, chargedAmount, maskedPan, panHash));
        }

        @Override
        public void onPaymentCancelled(String invoiceReserveNumber, String maskedPan, String panHash) {
            calls.add(String.join("|", "cancelled", invoiceReserveNumber, maskedPan, panHash));
        }
    };

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void paymentStartsTheAppWithANumericInvoiceAndTheAnswersReachTheCallback() {
        PaymentApp app = new PaymentApp("com.lanmedor.rahpos.navaco", "com.lanmedor.rahpos.navaco.activities.CardActivity").install();
        SDKManager.startPayment(caller, "4401", "75000", callback);

        Intent request = app.takeRequest();
        assertEquals("75000", request.getStringExtra("externalPurchaseAmount"));
        // The invoice travels as a long parsed from the text "4401", not as a string; a missing
        // extra would read as the default 0 and fail here.
        assertEquals(4401L, request.getLongExtra("externalInvoiceReserveNumber", 0));
        // an invoice number a long can't hold starts the payment without it, as a non-numeric one does
        SDKManager.startPayment(caller, "4401.5", "75000", callback);
        // Absence is tested with hasExtra, because getLongExtra would return its default and could
        // not tell a missing invoice from zero.
        assertFalse(app.takeRequest().hasExtra("externalInvoiceReserveNumber"));
        // Both answers go to the first request, so the expected list holds exactly two entries,
        // success then failure, and the unanswered second request adds nothing.
        app.approve(request);
        app.decline(request, 55, "wrong PIN");

        assertEquals(Arrays.asList(
                String.join("|", "succeed", "4401", RRN, TRACE_NUMBER, "75000", MASKED_PAN, PAN_HASH),
                String.join("|", "failed", "4401", TRACE_NUMBER, "55", "wrong PIN", "75000", MASKED_PAN, PAN_HASH)), calls);
    }

    @Test
    public void withoutThePaymentAppOrWithANonNumericAmountTheStartReportsInitialisationFailed() {
        PaymentApp app = new PaymentApp("com.lanmedor.rahpos.navaco", "com.lanmedor.rahpos.navaco.activities.CardActivity").install();
        SDKManager.startPayment(caller, "4402", "", callback);
        assertEquals(null, org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity());

        org.robolectric.Shadows.shadowOf(caller.getPackageManager()).removePackage("com.lanmedor.rahpos.navaco");
        SDKManager.startPayment(caller, "4403", "1000", callback);

        // The trailing empty fields show that the masked PAN and hash arrive as empty strings;
        // String.join would write null ones as the text null.
        assertEquals(Arrays.asList("initFailed|4402||", "initFailed|4403||"), calls);
    }
}
