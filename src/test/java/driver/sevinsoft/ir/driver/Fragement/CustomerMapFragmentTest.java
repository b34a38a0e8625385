/*
 * Checks the driver's customers map. It marks each order that has a position, with one icon for
 * the first two orders and another for the last two, centres on the GPS fix, and a selected
 * marker's button opens a geo intent. A second case opens the map with no fix and no leftover
 * order position, and expects the fallback camera. Maps are replaced by FakeMap through the
 * shadows in @Config, so markers and camera are read back directly.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedInMenu;
import maps.FakeMap;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class CustomerMapFragmentTest {
    // Every test method gets its own started server.
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /** Drawer nav_map shows a marker per referred (2) and ready (8) order with a position; its button opens it in a map app. */
    @Test
    public void customersMapMarksOrdersAndOpensOneInAMapApp() {
        // A fix is given so the camera centres on it.
        SignedInMenu.gpsFix(32.65, 51.67, 0, 5);
        MenuActivity menu = SignedInMenu.open(server, "driver1", "1234");
        CustomerMapFragment page = (CustomerMapFragment) SignedInMenu.drawer(menu, R.id.nav_map);

        FakeMap map = ShadowMapView.fakeMapOf(page.mapView);
        List<String> titles = new ArrayList<>();
        // Joins title and icon, so one list comparison checks which orders are marked, their order
        // and their icon.
        for (FakeMap.FakeMarker m : map.markers()) titles.add(m.title + " " + m.icon);
        // 1003 (referred) has no position: no marker, and the orders after it still get theirs
        assertEquals(List.of(
                "محمد محمدی 1001 resource:" + R.drawable.location3,
                "زهرا حسینی 1002 resource:" + R.drawable.location3,
                "سارا اکبری 1004 resource:" + R.drawable.location4,
                "نادر صالحی 1005 resource:" + R.drawable.location4), titles);
        // With a fix, the camera uses zoom 12 at the fix's latitude.
        assertEquals(12f, map.camera().zoom, 0f);
        assertEquals(32.65, map.camera().target.latitude, 1e-9);

        View fab = page.getView().findViewById(R.id.fab_map);
        assertEquals(View.GONE, fab.getVisibility());
        // Selecting a marker is what makes the action button appear.
        map.clickMarker(map.marker("زهرا حسینی 1002"));
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent geo = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI repeats the selected order's own coordinates as the centre and the query.
        // These differ from the fix.
        assertEquals("geo:32.6612,51.6801?q=32.6612,51.6801", geo.getDataString());
    }

    /** Without a position fix the map keeps its fallback view of the country. */
    @Test
    public void withoutAFixTheMapShowsTheFallbackView() {
        // Clears the static left by an earlier order screen, so nothing but the absent fix could
        // centre the map.
        ShewFactorActivity.lastLatitude = null; // no order opened in this process yet
        MenuActivity menu = SignedInMenu.open(server, "driver1", "1234");
        CustomerMapFragment page = (CustomerMapFragment) SignedInMenu.drawer(menu, R.id.nav_map);
        FakeMap map = ShadowMapView.fakeMapOf(page.mapView);
        // Markers do not depend on the fix, so all four still appear.
        assertEquals(4, map.markers().size());
        assertEquals(32.423556, map.camera().target.latitude, 1e-9);
        // These are the fallback camera values compared exactly, with the latitude to 1e-9 and the
        // zoom to 1e-6.
        assertEquals(4.479f, map.camera().zoom, 1e-6f);
    }
}
