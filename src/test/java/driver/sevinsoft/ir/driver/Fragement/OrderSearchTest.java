/*
 * Checks the two ways to find an order. A typed code is sent to receive.php as num; a QR scan runs
 * ToolbarCaptureActivity, and its result comes back through MenuActivity to a "qr" request
 * carrying cart. A found order is stored in the local tables and ShewFactorActivity opens on it.
 * An unknown code shows the server's message in a dialog and launches nothing.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static driver.sevinsoft.ir.driver.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.Activity.ToolbarCaptureActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedIn;
import server.CompanyServer;

/** Find an order by its typed code (receive.php) or by a QR scan. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {
    /**
     * One server per test instance, stopped after each test, so request logs such as
     * requests("receive.php") hold only this test's calls.
     */
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void typedCodeFetchesTheOrderAndOpensItAndAnUnknownCodeShowsTheServersMessage() {
        MenuActivity menu = signedInMenu(server);
        searchTyped(menu, server, "5010");

        // Code 5010 is stored locally as order 1010 and the order screen opens on it.
        started(menu, ShewFactorActivity.class);
        assertEquals(1010, openOrderId());
        assertEquals("فرزانه کاظمی", orderCell(1010, 3));
        assertEquals("5", orderCell(1010, 12));
        assertEquals("450000", orderCell(1010, 19));
        // The fetch writes exactly one tblfactor row for the order, so a repeated or missing
        // insert shows up here.
        assertEquals(1, count("tblfactor", "id_moshtari_factor=1010"));
        // The code reaches the server unchanged as the num parameter of the first receive.php
        // request.
        assertEquals("5010", server.requests("receive.php").get(0).params.get("num"));

        searchTyped(menu, server, "9999");
        // An unknown code gets no order, only the server's message, which is shown in a dialog on
        // the menu.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("سفارشی با این شماره یافت نشد",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The launch checked above was the only one, so nothing else is queued after the failed
        // search.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void scanButtonOpensTheScannerAndItsResultLoadsTheOrderThroughTheMenu() {
        MenuActivity menu = signedInMenu(server);
        navigate(menu, R.id.nav_camera);
        // The QR button lives on the nav_camera page and starts the scanner for a result rather
        // than as a plain launch.
        shown(menu, R.id.fragment2).getView().findViewById(R.id.button_qr).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ToolbarCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Clears the scanner launch so the next launch peeked below can only come from handling
        // the scan result.
        shadowOf(menu).clearNextStartedActivities();
        Intent result = new Intent().putExtra("SCAN_RESULT", "http://wash.example/u/q5005");
        // Delivers RESULT_OK with the scanned text in SCAN_RESULT to the menu, the same way the
        // scanner would return it.
        shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_OK, result);
        // The order load triggered by the result finishes asynchronously, so the test polls until
        // the menu has queued a launch.
        SignedIn.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

        // Only the final path segment of the scanned text, "q5005", reaches the server as the cart
        // parameter.
        assertEquals("q5005", server.requests("qr").get(0).params.get("cart"));
        started(menu, ShewFactorActivity.class);
        assertEquals(1005, openOrderId());
    }
}
