/*
 * Drives the card screen Nfc, the last step of sending an order, against a CompanyServer that
 * records every request. The card reaches the screen by being typed by hand, from a scanned link,
 * or from an NFC tag delivered through the manifest's intent filter. Each send ends in a message
 * dialog whose text the tests read through waitForMessage. Setup seeds order 1001 and the static
 * position in Notification that the sent JSON carries. Teardown resets those statics, since they
 * outlive the test object, before stopping the server.
 */
package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.Predicate;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.OrdersFixture;
import driver.sevinsoft.ir.driver.SignedIn;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import nfc.ShadowNdef;
import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class, ShadowNdef.class})
public class NfcTest {
    // A new server is started per test instance, and stop() shuts it down after each test so no
    // test reaches another's server.
    private final CompanyServer server = CompanyServer.start();

    @Before
    public void order() {
        // order 1001 (to pick up): one carpet and a cash payment
        server.addLine(OrderFlow.line(111, 1001, 101, 6, 1, 300000, "B1001-1"));
        server.addPayment(OrderFlow.payment(90, 1001, 1, 100000));
        // The sent invoice takes its position from these statics, as the latitude checks show.
        Notification.latitude = 32.6551;
        Notification.longitude = 51.6702;
    }

    @After
    public void stop() {
        // Static fields survive into the next test, so they go back to 0 here.
        Notification.latitude = 0;
        Notification.longitude = 0;
        server.stop();
    }

    @Test
    public void typedCardAfterTheSignatureSendsTheOrder() throws Exception {
        server.order(1001).price = 300000; // its line's total, so nothing is overpaid at the send
        ShewFactorActivity order = OrdersFixture.openOrder(OrdersFixture.signedInMenu(server), 1001).get();
        // send at pickup: the invoice, confirmed, then the customer's signature
        shadowOf((LocationManager) order.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        order.findViewById(R.id.button_f_moshtari_send).performClick();
        PrintActivity print = OrderFlow.next(order, PrintActivity.class);
        print.findViewById(R.id.taid).performClick();
        CaptureSignatureActivity sign = OrderFlow.next(print, CaptureSignatureActivity.class);
        // The pad's first child takes the touches. A down and then an up at another point draw a
        // stroke, so the stored signature is not empty.
        View pad = ((FrameLayout) sign.findViewById(R.id.signature_pad)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 30, 0));
        sign.findViewById(R.id.button_emza_sabt).performClick();
        // OrderFlow.next follows the activity each screen started, so the flow must pass through
        // the print, signature and card screens in this order.
        Nfc nfc = OrderFlow.next(sign, Nfc.class);

        nfc.findViewById(R.id.button_dasti_nfc).performClick();
        OrdersFixture.typeInDialog("6037991234");
        OrdersFixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AlertDialog sent = waitForMessage();
        assertEquals("ارسال با موفقیت انجام شد", OrdersFixture.dialogMessage());

        CompanyServer.Order o = server.order(1001);
        // After a pickup send the order has status 3 and the typed card as its cart.
        assertEquals(3, o.status);
        assertEquals("6037991234", o.cart);
        assertTrue(o.signature.length() > 0);
        assertEquals(1, server.lines(1001).size());
        assertEquals(300000, server.lines(1001).get(0).price);
        // The seeded line and payment reach the server unchanged, one of each.
        assertEquals(1, server.payments(1001).size());
        assertEquals(100000, server.payments(1001).get(0).price);
        // The invoice request carries the order as a JSON string in its json parameter; its
        // latitude is the Notification.latitude set in setup.
        JSONObject json = new JSONObject(server.requests("invoice").get(0).params.get("json"));
        assertEquals("32.6551", json.getString("latitude"));
        // the order left the phone, and the last-reports history has it first
        assertEquals(0, OrdersFixture.count("tblmoshtari", "id_moshtari=1001")
                + OrdersFixture.count("tblfactor", "id_moshtari_factor=1001")
                + OrdersFixture.count("tblpay", "id_moshtari_pay=1001"));
        assertEquals(" نام : محمد محمدی\n     شماره : 1001",
                new PrefsHelper().getString(nfc, "GOZARESH_AKHAR_1"));

        // The neutral button closes the success dialog; the screen finishes once pending work has
        // run.
        sent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        OrdersFixture.idle();
        assertTrue(nfc.isFinishing());
    }

    @Test
    public void tagThroughTheManifestFilterSendsTheEndOfAType2OrderAndGetsTheCustomerId() throws Exception {
        // Opening order 1005 makes it the current order that the tag send uses.
        OrdersFixture.openOrder(OrdersFixture.signedInMenu(server), 1005);
        // A report already in slot 1 lets the test check that it moves to slot 2 when the new one
        // is saved.
        new PrefsHelper().putString(RuntimeEnvironment.getApplication(), "GOZARESH_AKHAR_1", "previous");
        // the position an earlier send read; the driver has moved on since
        MenuActivity.latitude = 32.6551;
        Notification.latitude = 32.7001;
        // a phone with NFC
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Both the adapter and the package manager's NFC feature flag must report NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The screen stores this tag's id as the cart, written as upper-case hex digits, as
        // checked below.
        Tag tag = ShadowNdef.tag(new byte[]{0x04, (byte) 0xA1, 0x3C, 0x7F}, 64);
        Intent discovered = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        // Resolving the intent through the package manager checks that the manifest's filter
        // routes tag discoveries to Nfc.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(discovered, 0);
        assertEquals(Nfc.class.getName(), handlers.get(0).activityInfo.name);
        // The intent is made explicit so the activity is built from exactly the intent the
        // resolution picked.
        discovered.setClassName(RuntimeEnvironment.getApplication(), handlers.get(0).activityInfo.name);

        Robolectric.buildActivity(Nfc.class, discovered).setup();
        waitForMessage();
        assertEquals("ارسال با موفقیت انجام شد", OrdersFixture.dialogMessage());
        assertEquals(1, server.requests("invoice_end").size());
        // The end send for order 1005 sets status 9, and exactly one invoice_end request was made.
        assertEquals(9, server.order(1005).status);
        assertEquals("04A13C7F", server.order(1005).cart);
        // The end send uses the current Notification position, not the older one in MenuActivity.
        assertEquals("32.7001", new JSONObject(server.requests("invoice_end").get(0).params.get("json")).getString("latitude"));
        assertEquals("previous", new PrefsHelper().getString(RuntimeEnvironment.getApplication(), "GOZARESH_AKHAR_2"));

        // The screen also writes to the tag: an external-type NDEF record whose payload is the
        // order id.
        NdefRecord record = ShadowNdef.written(tag).getRecords()[0];
        assertEquals(NdefRecord.TNF_EXTERNAL_TYPE, record.getTnf());
        assertArrayEquals("1005".getBytes(), record.getPayload());
    }

    @Test
    public void scannedCardLinkIsStoredAsItsCode() {
        // Order 1002 is opened first so that the scanned card is sent for it.
        OrdersFixture.openOrder(OrdersFixture.signedInMenu(server), 1002);
        Nfc nfc = Robolectric.buildActivity(Nfc.class).setup().get();
        nfc.findViewById(R.id.button_barcode).performClick();
        // OrdersFixture.started returns the intent that started the scanner, so the scan result
        // can be fed back on it.
        Intent scan = OrdersFixture.started(nfc, ToolbarCaptureActivity.class);
        shadowOf(nfc).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://scan.example/q/7001"));
        waitForMessage();
        // Only the code at the end of the scanned link is stored as the cart.
        assertEquals("7001", server.order(1002).cart);
        assertEquals(3, server.order(1002).status);
    }

    @Test
    public void orderTheServerHasIsDroppedAndUnsentOrderIsKeptForLater() throws Exception {
        OrdersFixture.signedInMenu(server);
        // sent before from another phone: the server says so, and the phone lets it go
        server.order(1001).status = 3;
        assertEquals("این سفارش پیش از این ثبت شده", typedCard(1001, "6037991234"));
        // The server's refusal still removes the local copy of the order.
        assertEquals(0, OrdersFixture.count("tblmoshtari", "id_moshtari=1001"));

        // no connection: the order stays, marked to be sent later
        server.stop();
        typedCard(1002, "6037995678");
        waitForMessage(m -> m.startsWith("ارسال انجام نشد"));
        // An update_moshtari of '2' marks the kept order, and the UPDATE pref is raised so it is
        // sent later.
        assertEquals(1, OrdersFixture.count("tblmoshtari", "id_moshtari=1002 and update_moshtari='2'"));
        assertTrue(new PrefsHelper().getBoolean(RuntimeEnvironment.getApplication(), "UPDATE"));

        // an answer that is not the server's (a Wi-Fi sign-in page): kept for later as well
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with an HTML page, so the failure can come only from the body's
        // content.
        portal.createContext("/", ex -> {
            byte[] page = "<html>Wi-Fi</html>".getBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        // Pointing MenuActivity.baseUrl at the portal sends the next request there.
        MenuActivity.baseUrl = "http://127.0.0.1:" + portal.getAddress().getPort() + "/";
        // The failure message continues past its fixed opening, so only its start is compared.
        assertTrue(typedCard(1003, "6037990000").startsWith("ارسال انجام نشد"));
        assertEquals(1, OrdersFixture.count("tblmoshtari", "id_moshtari=1003 and update_moshtari='2'"));
        portal.stop(0);
    }

    /** The card typed on the card screen of an order (the order open: pref IDMOSHTARI); the message shown. */
    private static String typedCard(int orderId, String card) {
        // The open order is written before the screen is built, so the typed card is sent for
        // orderId.
        new PrefsHelper().putInt(RuntimeEnvironment.getApplication(), "IDMOSHTARI", orderId);
        Nfc nfc = Robolectric.buildActivity(Nfc.class).setup().get();
        nfc.findViewById(R.id.button_dasti_nfc).performClick();
        OrdersFixture.typeInDialog(card);
        OrdersFixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForMessage();
        return OrdersFixture.dialogMessage();
    }

    /** The screen's message dialog, once shown (Volley answers on its own threads). */
    private static AlertDialog waitForMessage() {
        return waitForMessage(m -> true);
    }

    private static AlertDialog waitForMessage(Predicate<String> text) {
        // The title check tells the screen's message dialog apart from other dialogs such as the
        // card input. The predicate lets a caller wait past an earlier message for a specific one.
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && "راننده گرامی :".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle())
                && text.test(OrdersFixture.dialogMessage()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
