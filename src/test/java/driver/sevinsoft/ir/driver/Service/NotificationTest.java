/*
 * Tests the two services that the menu starts after sign-in. Notification keeps the device
 * position in its static latitude and longitude, checks the server for newly referred orders, and
 * posts a notification that reopens MenuActivity on the referral list. MyLocationService holds one
 * passive-provider listener for as long as it lives. Server answers arrive on other threads, so
 * the tests advance the main looper and wait on the server's request log through SignedIn.waitFor.
 */
package driver.sevinsoft.ir.driver.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Fragement.CustomerListFragment;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedIn;
import driver.sevinsoft.ir.driver.SignedInMenu;
import driver.sevinsoft.ir.driver.address.AddressEntry;
import server.CompanyServer;

/** The background services the menu screen starts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * One server per test instance, stopped after the test.
     */
    private final CompanyServer server = CompanyServer.start();
    /**
     * The application that Robolectric set up for this test; services, preferences and system
     * managers are all read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void notificationKeepsThePositionAndTellsOfNewOrdersOpeningTheReferralList() {
        // The last known GPS location is seeded before sign-in, so the services find a position as
        // soon as they are created.
        SignedInMenu.gpsFix(32.65, 51.67, 0, 5);
        SignedInMenu.open(server, "driver1", "1234");
        Set<String> started = new HashSet<>();
        // Drains every started service intent into a set, so the check does not depend on the
        // order of the starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.contains(Notification.class.getName())); // NOTIFICATION is on when unset
        assertTrue(started.contains(MyLocationService.class.getName()));

        // The recorded starts were not run, so the service is built here. create() alone runs
        // onCreate, which already takes 32.65 from the seeded last known location.
        ServiceController<Notification> service = Robolectric.buildService(Notification.class).create();
        assertEquals(32.65, Notification.latitude, 1e-9);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(32.7);
        moved.setLongitude(51.7);
        // simulateLocation hands the new position to the registered listeners. Idling then runs
        // any delivery posted to the main looper before longitude is checked.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.7, Notification.longitude, 1e-9);

        // nothing new at first: the driver's orders are all on the phone
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for two get_status12 requests, then about 300 ms more while waitFor keeps idling,
        // so the latest answer has been handled before the test checks that nothing was posted.
        SignedIn.waitFor(() -> server.requests("get_status12").size() == 2);
        long answered = System.currentTimeMillis() + 300;
        SignedIn.waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(0, shadowOf(manager).size());

        // the supervisor refers a new order to the driver; the next minute's check tells of it
        CompanyServer.Order o = new CompanyServer.Order();
        o.id = 1011;
        o.company = 1;
        o.driver = 7;
        o.status = 2;
        o.name = "مشتری تازه";
        // The date is in seconds, not milliseconds.
        o.date = System.currentTimeMillis() / 1000;
        server.addOrder(o);
        // Moves the looper clock on by a minute, which runs the service's next due check. Its
        // answer comes back off the main thread, hence the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        SignedIn.waitFor(() -> shadowOf(manager).size() == 1);
        android.app.Notification notice = shadowOf(manager).getAllNotifications().get(0);
        // getSavedIntent reads the intent inside the notification's PendingIntent; that intent is
        // what a tap would start.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());

        // pageIndex is 0 here, so a CustomerListFragment page afterwards has to come from the
        // notification's intent rather than from a leftover static page.
        MenuActivity.pageIndex = 0;
        MenuActivity list = Robolectric.buildActivity(MenuActivity.class, open).setup().get();
        SignedIn.waitFor(() -> SignedInMenu.page(list) instanceof CustomerListFragment && shows(list, "1011"));

        service.destroy();
    }

    /** Whether the referral list on the menu's page has a row for the order. */
    private static boolean shows(MenuActivity menu, String orderId) {
        // This may run before the list has an adapter, which is why the loop checks for null on
        // every pass.
        ListView rows = SignedInMenu.page(menu).getView().findViewById(R.id.list);
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            // Compares against the AddressEntry id, which is a String; the cast expects every
            // adapter item to be an AddressEntry.
            if (orderId.equals(((AddressEntry) rows.getAdapter().getItem(i)).id)) return true;
        }
        return false;
    }

    @Test
    public void myLocationServiceListensForPositions() {
        SignedInMenu.gpsFix(32.65, 51.67, 0, 5);
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
        // START_STICKY tells the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(new Intent(), 0, 1));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one listener is on the passive provider while the service lives, and none after
        // destroy, so the registration follows the service's lifecycle.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size());
        service.destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size());
    }
}
