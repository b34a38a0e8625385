/*
 * Signs a driver in and opens MenuActivity, keeping its controller in a static field so tests can
 * pause and resume it later. drawer picks an item through the NavigationView menu as a tap would
 * and returns the page that follows. gpsFix grants the location permissions and sets a last known
 * GPS location on an enabled provider, which the location code then reads.
 */
package driver.sevinsoft.ir.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sevinsoft.ir.R;
import server.CompanyServer;

/** Test fixture: the menu screen of a driver signed in to the server stand-in, its drawer and a GPS fix. */
public final class SignedInMenu {
    private SignedInMenu() {
    }

    /** The menu screen open() opened last, to pause and resume it. */
    public static ActivityController<MenuActivity> controller;

    /** Signs in through LoginActivity and opens MenuActivity as the sign-in does (first page: the referral list). */
    public static MenuActivity open(CompanyServer server, String user, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignedIn.signIn(login, server, user, pass);
        // pageIndex is static and survives between tests, so it is set before every build; 2
        // selects the referral list as the first page.
        MenuActivity.pageIndex = 2;
        // Built without the intent that the sign-in started, so no login extra reaches this menu,
        // and that intent stays unread in the login activity's queue.
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Taps a drawer item and returns what then fills the page (R.id.fragment2). */
    public static Fragment drawer(MenuActivity menu, int itemId) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the menu's selection listener the way a user's tap
        // does; flags 0 asks for no special handling.
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is read after idling, once the page transaction has committed.
        return page(menu);
    }

    public static Fragment page(MenuActivity menu) {
        // Null when nothing fills R.id.fragment2.
        return menu.getFragmentManager().findFragmentById(R.id.fragment2);
    }

    /** Grants the location rights and gives the device a GPS fix (the last known position of an enabled GPS provider). */
    public static Location gpsFix(double lat, double lng, float speed, float accuracy) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(speed);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        // Only the provider state and the last known location are set, and nothing is sent to
        // listeners. Position updates need simulateLocation, as NotificationTest uses.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        return l;
    }
}
