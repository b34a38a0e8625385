/*
 * Tests the tabs of ShewFactorActivity with the map replaced by shadow classes, so the map tab
 * draws into a FakeMap that records markers and accepts clicks. tab() selects a tab and returns
 * the page then shown in R.id.container: 1 lists the order's lines, 2 is the summary, 3 is the
 * map. Lines are seeded on the server for order 1001 before signing in, so the order screen loads
 * them. The tests follow a line delete into the summary, an unmeasured line, a cleared shipping
 * cost, a new location and the buttons a driver's rights hide.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static driver.sevinsoft.ir.driver.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedIn;
import maps.FakeMap;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import server.CompanyServer;

/** The order screen's tabs: its lines, its summary and its location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class OrderTabsTest {
    // A fresh server for each test instance; lines added by one test are never seen by another.
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    // Selects the tab, then reads the fragment shown in the container after the selection; callers
    // that change a page look it up again rather than reusing a returned view.
    private static View tab(ShewFactorActivity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(position).select();
        return shown(screen, R.id.container).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Every line belongs to order 1001; price is the line total, e.g. 2 carpets of 6 m2 at 50,000
    // give 2 × 6 × 50,000 = 600,000.
    private void line(int id, int serviceId, long area, long count, long price) {
        CompanyServer.Line line = new CompanyServer.Line();
        line.id = id;
        line.order = 1001;
        line.serviceid = serviceId;
        line.area = area;
        line.count = count;
        line.price = price;
        line.details = "";
        server.addLine(line);
    }

    @Test
    public void linesTabDeletesALineAndTheSummaryFollows() {
        line(7, 101, 6, 2, 600000);    // 2 carpets of 6 m2 at 50,000
        line(8, 103, 1, 3, 600000);    // 3 mendings at 200,000 (priced by count)
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1001).get();
        // Reads the tab text color for the selected state, falling back to 0 if the color list has
        // none for it.
        int selected = ((TabLayout) screen.findViewById(R.id.tabs)).getTabTextColors()
                .getColorForState(new int[]{android.R.attr.state_selected}, 0);
        assertNotEquals(screen.getColor(R.color.colorPrimary), selected); // the current tab reads on the bar

        ListView lines = tab(screen, 1).findViewById(R.id.list_facfor_f);
        assertEquals(2, lines.getAdapter().getCount());
        View first = row(lines, 0);
        // The title joins three parts with " - ", and amounts are shown with thousands separators
        // while the stored values have none.
        assertEquals("فرش - شستشو - شستشوی فرش ماشینی", text(first, R.id.textView_list_factor_onvan));
        // The unit price is derived from the line: 600,000 / (6 m2 × 2) = 50,000.
        assertEquals("50,000", text(first, R.id.textView_list_factor_vahed));
        assertEquals("6", text(first, R.id.textView_list_factor_metrazh));
        assertEquals("600,000", text(first, R.id.textView_list_factor_ghimat));
        View second = row(lines, 1);
        // A line priced by count shows 600,000 / 3 = 200,000 as its unit price and "*" in place of
        // an area.
        assertEquals("200,000", text(second, R.id.textView_list_factor_vahed));
        assertEquals("*", text(second, R.id.textView_list_factor_metrazh));

        // The negative button confirms the delete; the list is looked up in the container again
        // because the page is rebuilt.
        longPress(lines, 0);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        lines = shown(screen, R.id.container).getView().findViewById(R.id.list_facfor_f);
        assertEquals(1, lines.getAdapter().getCount());
        // The order's stored column 19 drops to the remaining line's 600000, so the delete updates
        // the local order and not just the list.
        assertEquals("600000", orderCell(1001, 19));

        View summary = tab(screen, 2);
        // The summary follows the delete: 600,000 for the lines plus the 50,000 shipping, minus 0
        // paid, gives the 650,000 still owed.
        assertEquals("600,000", text(summary, R.id.textView_sum_moshtari));
        assertEquals("50,000", text(summary, R.id.textView_service_moshtari));
        assertEquals("0", text(summary, R.id.textView_pardakhti_moshtari));
        assertEquals("650,000", text(summary, R.id.textView_paybaghimande_moshtari));
    }

    @Test
    public void aLineNotMeasuredYetIsListedWithTheOthers() {
        line(7, 101, 0, 1, 0);         // a carpet picked up, its area not measured yet
        line(8, 103, 1, 3, 600000);
        ShewFactorActivity screen = openOrder(signedInMenu(server), 1001).get();
        ListView lines = tab(screen, 1).findViewById(R.id.list_facfor_f);
        // The zero-area, zero-price line still gets its row and does not disturb the next one,
        // which keeps its 200,000 unit price.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("200,000", text(row(lines, 1), R.id.textView_list_factor_vahed));
    }

    @Test
    public void aClearedShippingCostShowsAsNotRecordedInTheSummary() {
        ShewFactorActivity screen = openOrder(signedInMenu(server), 1002).get();
        // An empty shipping cost is accepted with the positive button and shown as the
        // not-recorded text rather than as 0.
        screen.findViewById(R.id.button_f_moshtari_service).performClick();
        typeInDialog("");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ثبت نشده است", text(tab(screen, 2), R.id.textView_service_moshtari));
    }

    @Test
    public void mapTabShowsTheOrdersPlaceAndSendsANewOne() {
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1001).get();
        View map = tab(screen, 3);
        // idle() lets the map become ready before FakeMap.last() is read; without it the marker
        // may not exist yet.
        idle();

        FakeMap fake = FakeMap.last();
        // The marker is placed at the order's stored position.
        assertEquals(new LatLng(32.6546, 51.668), fake.marker("مکان").position);
        map.findViewById(R.id.fab_map).performClick();
        Intent geo = shadowOf(screen).getNextStartedActivity();
        // The navigation button starts a geo: Intent that carries the same coordinates both as the
        // point and as the query.
        assertEquals("geo:32.6546,51.668?q=32.6546,51.668", geo.getDataString());

        // A map click picks a new point and reveals the send button, which stays hidden until a
        // point is chosen.
        fake.clickMap(new LatLng(32.66, 51.67));
        View send = map.findViewById(R.id.fab_adress_gps);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Sending runs in the background: the first wait is for location.php to be called, the
        // second for the button to hide again once the reply is handled.
        SignedIn.waitFor(() -> !server.requests("location.php").isEmpty());
        SignedIn.waitFor(() -> send.getVisibility() == View.GONE);

        // The server keeps the new position as the strings "32.66" and "51.67".
        assertEquals("32.66", server.order(1001).latitude);
        assertEquals("51.67", server.order(1001).longitude);
        assertEquals("ارسال با موفقیت انجام شد", dialogMessage());
        // Dismissing the success dialog with the neutral button also finishes the order screen.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void actionsOutsideTheDriversRightsStayHidden() {
        // driver2 has no discount, insurance, picture or location rights
        MenuActivity menu = signedInMenu(server, "driver2", "5555");
        ShewFactorActivity screen = openOrder(menu, 1009).get();
        assertEquals(View.GONE, screen.findViewById(R.id.button_f_moshtari_takhfif).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button_f_moshtari_insurance).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button_f_moshtari_add_pic).getVisibility());
        // Shipping is not among the withheld rights, so its button stays visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_f_moshtari_service).getVisibility());

        View map = tab(screen, 3);
        idle();
        FakeMap.last().clickMap(new LatLng(32.66, 51.67));
        // Without the location right a map click neither reveals the send button nor adds a
        // marker; only the order's own marker remains.
        assertEquals(View.GONE, map.findViewById(R.id.fab_adress_gps).getVisibility());
        assertEquals(1, FakeMap.last().markers().size());
    }
}
