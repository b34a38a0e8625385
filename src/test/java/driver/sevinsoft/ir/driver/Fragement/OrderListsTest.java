/*
 * Checks the three order lists a signed-in driver sees in the menu's second fragment, against a
 * local CompanyServer. Each test opens the signed-in MenuActivity through the shared fixture,
 * reads rows by view id, then taps or long-presses a row. It then checks the rows left, the local
 * tables (through orderCell and count) and which order ShewFactorActivity opens on. The
 * referred-list test also seeds two dated orders to check the Solar Hijri labels and the order by
 * arrange value. It then walks the add-customer screen and back into the list.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static driver.sevinsoft.ir.driver.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.AddMoshtariActivity;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import server.CompanyServer;

/** The order lists of dbuser (referred, ready for delivery, searched). */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Casts the found view to TextView, so an id that is missing from the row fails with a
     * NullPointerException and an id of another widget fails with a ClassCastException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the id inside whichever fragment is shown in R.id.fragment2 at call time, so the
     * tests call it again after each navigation or delete instead of keeping an earlier ListView.
     */
    private ListView list(MenuActivity menu, int id) {
        return shown(menu, R.id.fragment2).getView().findViewById(id);
    }

    /** A referred order of driver1 on the server, picked up at noon (UTC) of the given day. */
    private void referredOrder(int id, int arrange, int year, int month, int day) {
        // Every field is set by hand; id, arrange and the pickup day are the only ones that vary
        // between calls.
        CompanyServer.Order o = new CompanyServer.Order();
        o.id = id;
        o.company = 1;
        o.driver = 7;
        o.status = 2;
        o.name = "مشتری " + id;
        o.address = "نشانی " + id;
        o.arrange = arrange;
        o.type = 1;
        // Noon UTC keeps the calendar day for any zone less than twelve hours away, e.g.
        // 2024-03-20 12:00 UTC is 15:30 on the same day at +03:30, so the shown date does not
        // depend on the JVM's zone.
        o.date = LocalDateTime.of(year, month, day, 12, 0).toEpochSecond(ZoneOffset.UTC);
        server.addOrder(o);
    }

    @Test
    public void referredListShowsSolarHijriDatesAddsACustomerAndOpensAnOrder() {
        referredOrder(1011, 4, 2024, 3, 20);   // Nowruz: 1 Farvardin 1403
        // arranged 10th: listed after 4, not between 1 and 2
        referredOrder(1012, 10, 2025, 3, 20);  // 30 Esfand 1403, the last day of a leap year
        MenuActivity menu = signedInMenu(server);
        ListView rows = list(menu, R.id.list);

        // Five rows: three orders the server already holds for this list (1001 in row 0, 1003 in
        // row 2) and the two added above, which take rows 3 and 4 in the order of their arrange
        // values 4 and 10.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("1001", text(row(rows, 0), R.id.list_adress_id));
        // 1003 has no position (0): its row shows no location mark
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.list_adress_gps).getVisibility());
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.list_adress_gps).getVisibility());
        assertEquals("چهارشنبه 1 فروردین 1403", text(row(rows, 3), R.id.list_adress_date));
        // Both labels put the weekday name before day, month and year, so one wrong day offset
        // would change the weekday and the day number together.
        assertEquals("پنجشنبه 30 اسفند 1403", text(row(rows, 4), R.id.list_adress_date));

        // add a customer: the list's button opens the add screen, which stores a referred order
        shown(menu, R.id.fragment2).getView().findViewById(R.id.fab_adress).performClick();
        // The Intent the menu launched is handed to a real AddMoshtariActivity, so the screen runs
        // with whatever extras the list's button put on it.
        Intent add = started(menu, AddMoshtariActivity.class);
        AddMoshtariActivity screen = Robolectric.buildActivity(AddMoshtariActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.editText_name_moshtari)).setText("مشتری تازه");
        ((EditText) screen.findViewById(R.id.editText_adress_moshtari)).setText("خیابان تازه");
        screen.findViewById(R.id.button_add_moshtari_sabt).performClick();
        // Saving finishes the add screen; the new order is only seen after the list is rebuilt
        // below.
        assertEquals(true, screen.isFinishing());
        // Navigating to nav_slideshow rebuilds the referred list, which grows from 5 to 6 rows
        // with the new customer first, ahead of 1001.
        navigate(menu, R.id.nav_slideshow);
        rows = list(menu, R.id.list);
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("مشتری تازه", text(row(rows, 0), R.id.list_adress_name));

        // a tap opens the order screen on that order
        tap(rows, 1);
        // The new customer took row 0, so the tap on row 1 must open order 1001.
        started(menu, ShewFactorActivity.class);
        assertEquals(1001, openOrderId());
    }

    @Test
    public void readyForDeliveryListDeletesAnOrderOnLongPress() {
        MenuActivity menu = signedInMenu(server);
        // The ready-for-delivery list sits behind nav_gallery and uses its own ListView id,
        // list_tahvil.
        navigate(menu, R.id.nav_gallery);
        ListView rows = list(menu, R.id.list_tahvil);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("1004", text(row(rows, 0), R.id.list_adress_id));

        // A long press raises the delete confirmation; in this dialog the negative button is the
        // one that deletes, and idle() lets the deletion finish before the checks.
        longPress(rows, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Deleting removes the order itself (orderCell returns null) and also its rows in
        // tblfactor and tblpay, keyed by the order id.
        assertNull(orderCell(1004, 1));
        assertEquals(0, count("tblfactor", "id_moshtari_factor=1004"));
        assertEquals(0, count("tblpay", "id_moshtari_pay=1004"));
        rows = list(menu, R.id.list_tahvil);
        assertEquals(1, rows.getAdapter().getCount());

        // Only 1005 is left, so the tap on row 0 opens that order.
        tap(rows, 0);
        started(menu, ShewFactorActivity.class);
        assertEquals(1005, openOrderId());
    }

    @Test
    public void searchedListShowsFetchedOrdersAndDeletesOneOnLongPress() {
        MenuActivity menu = signedInMenu(server);
        // Each typed code fetches one order into the searched list; code 5010 ends up as order
        // 1010 and 5008 as order 1008.
        searchTyped(menu, server, "5010");
        searchTyped(menu, server, "5008");
        navigate(menu, R.id.nav_search_shode);
        ListView rows = list(menu, R.id.list_search_shode);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 holds 1008, the order fetched by the second search.
        assertEquals("1008", text(row(rows, 0), R.id.list_adress_id));

        longPress(rows, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(orderCell(1008, 1));
        assertEquals(0, count("tblfactor", "id_moshtari_factor=1008"));
        rows = list(menu, R.id.list_search_shode);
        assertEquals(1, rows.getAdapter().getCount());

        // Each typed search also launches the order screen, so those queued launches are cleared
        // first; otherwise started() would see a search's launch instead of the tap's.
        shadowOf(menu).clearNextStartedActivities();
        tap(rows, 0);
        started(menu, ShewFactorActivity.class);
        // After 1008 is deleted, only 1010 remains to be opened.
        assertEquals(1010, openOrderId());
    }
}
