/*
 * Drives the group status screen end to end against a CompanyServer. It fills a barcode list by
 * scanning and by typing, removes one entry, then applies one status and factory to every listed
 * carpet and checks the server's lines. A server is started per test instance and stopped after
 * each test. OrdersFixture and OrderFlow supply sign-in, navigation and dialog handling, and
 * SignedIn.waitFor covers steps that complete off the main thread.
 */
package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.OrdersFixture;
import driver.sevinsoft.ir.driver.SignedIn;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class GoToStatusServiceTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void scannedAndTypedCarpetsGetTheChosenStatusTogether() {
        // a carpet whose label carries digits only, for typing in by hand
        server.addLine(OrderFlow.line(152, 1005, 302, 1, 1, 250000, "5005002"));
        MenuActivity menu = OrdersFixture.signedInMenu(server);
        OrdersFixture.navigate(menu, R.id.nav_status);
        GoToStatusService gts = OrderFlow.next(menu, GoToStatusService.class);
        Spinner factories = gts.findViewById(R.id.noa_kharkhane);
        // The factory list appears only once the server's answer arrives, so the test polls for
        // the adapter instead of reading it at once.
        SignedIn.waitFor(() -> factories.getAdapter() != null);
        assertEquals(2, factories.getAdapter().getCount());
        assertEquals("کارخانه شماره دو", factories.getAdapter().getItem(1));

        // by scan: the scanner opens again for the next carpet until cancelled
        gts.findViewById(R.id.fab).performClick();
        // Item 0 of the chooser starts scanning; item 1, used below, asks for the code by hand.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent scan = shadowOf(gts).getNextStartedActivity();
        shadowOf(gts).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "B1004-1"));
        scan = shadowOf(gts).getNextStartedActivity();
        shadowOf(gts).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "B1004-2"));
        scan = shadowOf(gts).getNextStartedActivity();
        // A cancelled scan returns no data, which ends the loop without adding an entry.
        shadowOf(gts).receiveResult(scan, Activity.RESULT_CANCELED, null);

        // by hand, with Persian digits
        gts.findViewById(R.id.fab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling lets the input dialog appear before text is typed into it.
        OrdersFixture.idle();
        OrdersFixture.typeInDialog("۵۰۰۵۰۰۲");
        OrdersFixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        ListView list = gts.findViewById(R.id.list_barcode_farsh);
        TextView count = gts.findViewById(R.id.txt_gruop_status);
        assertEquals("تعداد تخته : 3", count.getText().toString());
        // Entries keep the order they were added in, and the typed Persian digits are stored as
        // ASCII digits.
        assertEquals("5005002", ((java.util.Map<?, ?>) list.getAdapter().getItem(2)).get("barcode"));

        // the second one was scanned by mistake: long-press, yes
        OrdersFixture.longPress(list, 1);
        // On this confirm dialog the negative button is the one that deletes the entry.
        OrdersFixture.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("تعداد تخته : 2", count.getText().toString());

        // "ready for delivery" (5) at the second factory, for all of them
        ((Spinner) gts.findViewById(R.id.noa_vaziat)).setSelection(5);
        factories.setSelection(1);
        OrdersFixture.idle();
        gts.findViewById(R.id.fab2).performClick();
        // The send completes asynchronously; on success it empties the list and hides the send
        // button.
        SignedIn.waitFor(() -> "تعداد تخته : 0".contentEquals(count.getText()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, gts.findViewById(R.id.fab2).getVisibility());

        assertEquals(5, line("B1004-1").status);
        assertEquals(2, line("B1004-1").factory);
        // The removed carpet keeps status 0, so only entries still listed are sent.
        assertEquals(0, line("B1004-2").status);
        assertEquals(5, line("5005002").status);
    }

    private CompanyServer.Line line(String barcode) {
        for (int order : new int[]{1004, 1005})
            for (CompanyServer.Line l : server.lines(order))
                if (l.barcode.equals(barcode)) return l;
        // A missing barcode fails the test with the barcode as the message.
        throw new AssertionError(barcode);
    }
}
