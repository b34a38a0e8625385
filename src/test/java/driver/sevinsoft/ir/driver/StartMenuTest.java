/*
 * Tests MenuActivity both as the launcher and as the main screen. It covers routing to
 * ActivityUserCode without a server URL and to LoginActivity without a sign-in, and drawer items
 * shown by the driver's rights. It also checks each drawer and options item's page or activity and
 * its title, and order sync from the sign-in, the options menu and the auto-refresh timer. The
 * remaining checks are QR lookup, the last-reports dialog, Back and exit, and sign-out clearing
 * the stored driver. Map views are replaced by the ShadowMapView and ShadowSupportMapFragment
 * shadows. Every test runs against its own server and resets MenuActivity.pageIndex first, and
 * signedIn keeps the menu's controller in opened for later lifecycle steps.
 */
package driver.sevinsoft.ir.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.ActivityUserCode;
import driver.sevinsoft.ir.driver.Activity.GoToStatusService;
import driver.sevinsoft.ir.driver.Activity.SettingsActivity;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.Activity.ToolbarCaptureActivity;
import driver.sevinsoft.ir.driver.Fragement.AdminFragment;
import driver.sevinsoft.ir.driver.Fragement.AttendanceFragment;
import driver.sevinsoft.ir.driver.Fragement.CustomerListFragment;
import driver.sevinsoft.ir.driver.Fragement.CustomerListFragment2;
import driver.sevinsoft.ir.driver.Fragement.CustomerMapFragment;
import driver.sevinsoft.ir.driver.Fragement.FactorListFragment2;
import driver.sevinsoft.ir.driver.Fragement.OrderSearchFragment;
import driver.sevinsoft.ir.driver.Fragement.SettingsFragment;
import driver.sevinsoft.ir.driver.LiveAudio.Send;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import server.CompanyServer;

/** The launcher's routing, the menu, the orders' sync, the QR scan, sign-out, last reports, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class StartMenuTest {
    // A new server for each test instance, stopped in stop().
    private final CompanyServer server = CompanyServer.start();
    // The test's application, which holds the preferences that the tests write and read.
    private final Application app = RuntimeEnvironment.getApplication();
    // Reads and writes the app's preferences, such as URL_RSET, LOGIN and start_update.
    private final PrefsHelper prefs = new PrefsHelper();
    // Set by signedIn. It lets a test pause, stop or destroy the menu it opened.
    private ActivityController<MenuActivity> opened;

    // pageIndex is static, and other test classes set it to 0, so it is put back to 2 before every
    // test here.
    @Before
    public void freshStart() {
        // a new process: the menu's first page is the referral list
        MenuActivity.pageIndex = 2;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Signs in through LoginActivity (ServerSync) and opens the menu with the intent the sign-in sends. */
    private MenuActivity signedIn(String user, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignedIn.signIn(login, server, user, pass);
        // started() takes the sign-in's intent from the queue and checks its class. The menu is
        // built from that intent, so it receives login=OK.
        Intent menu = OrdersFixture.started(login, MenuActivity.class);
        opened = Robolectric.buildActivity(MenuActivity.class, menu).setup();
        MenuActivity m = opened.get();
        // the sign-in's intent (login=OK) syncs the orders once more and then shows the referral list
        SignedIn.waitFor(() -> server.requests("get_status12").size() == 2 && !loading());
        // One more idle after the wait runs what the last answer posted, such as filling the list.
        OrdersFixture.idle();
        // (the permission requests of onCreate)
        while (shadowOf(m).getNextStartedActivity() != null) ;
        return m;
    }

    /** Whether a loading (progress) dialog is on screen. */
    private static boolean loading() {
        // getShownDialogs also keeps dialogs that have since been dismissed, hence the isShowing
        // check.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    private static boolean visible(Menu drawer, int id) {
        // An id missing from the drawer menu makes findItem return null, and this throws
        // NullPointerException.
        return drawer.findItem(id).isVisible();
    }

    @Test
    public void startOpensFirstRunThenSignInThenTheMenu() {
        // (an activity that finishes in onCreate is not started or resumed by the system)
        MenuActivity noServer = Robolectric.buildActivity(MenuActivity.class).create().get();
        // With no URL_RSET stored, the launcher sends the driver to ActivityUserCode.
        assertEquals(ActivityUserCode.class.getName(),
                shadowOf(noServer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noServer.isFinishing());

        // With a server URL but no LOGIN, the launcher goes to LoginActivity instead.
        prefs.putString(app, "URL_RSET", server.baseUrl());
        MenuActivity noLogin = Robolectric.buildActivity(MenuActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(noLogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noLogin.isFinishing());

        // driver2 has the referral and delivery rights only
        MenuActivity menu = signedIn("driver2", "5555");
        assertFalse(menu.isFinishing());
        // The referral list's title, the same one the pages table below expects for nav_slideshow.
        assertEquals("ارجاع شده", menu.getSupportActionBar().getTitle());
        assertTrue(SignedInMenu.page(menu) instanceof CustomerListFragment);
        NavigationView nav = menu.findViewById(R.id.nav_view);
        Menu drawer = nav.getMenu();
        // driver2's rights leave only referral, delivery, map and sign-in visible. Search,
        // searched, supervisor, settings and status are hidden.
        assertTrue(visible(drawer, R.id.nav_slideshow));
        assertTrue(visible(drawer, R.id.nav_gallery));
        assertTrue(visible(drawer, R.id.nav_map));
        assertTrue(visible(drawer, R.id.nav_login));
        assertFalse(visible(drawer, R.id.nav_camera));
        assertFalse(visible(drawer, R.id.nav_search_shode));
        assertFalse(visible(drawer, R.id.navigation_admin));
        assertFalse(visible(drawer, R.id.nav_manage));
        assertFalse(visible(drawer, R.id.nav_status));
        // The drawer header shows the name and mobile number that the server holds for driver2.
        assertEquals("حسن کریمی", ((TextView) nav.getHeaderView(0).findViewById(R.id.titr_menu)).getText().toString());
        assertEquals("09120000003", ((TextView) nav.getHeaderView(0).findViewById(R.id.mobail_menu)).getText().toString());
    }

    /** "Sync on start" is on but nobody is signed in: the launcher goes to the sign-in and syncs nothing. */
    @Test
    public void startWithoutLoginDoesNotSync() throws InterruptedException {
        prefs.putString(app, "URL_RSET", server.baseUrl());
        // start_update asks for a sync when the menu starts, but with LOGIN unset the launcher has
        // to finish first.
        prefs.putBoolean(app, "start_update", true);
        ActivityController<MenuActivity> launcher = Robolectric.buildActivity(MenuActivity.class).create();
        assertTrue(launcher.get().isFinishing());
        // The launcher is destroyed, then the looper is idled for about half a second (50 x 10
        // ms), so a late sync request would have time to reach the server.
        launcher.destroy();
        assertFalse(loading());
        for (int i = 0; i < 50; i++) {
            OrdersFixture.idle();
            Thread.sleep(10);
        }
        assertEquals(0, server.requests("get_status12").size());
    }

    @Test
    public void eachDrawerAndOptionsItemOpensItsScreen() {
        // the supervisor has every right
        MenuActivity menu = signedIn("supervisor", "4321");
        // Each row holds a drawer item, the fragment class it must show and the action bar title
        // it must set.
        Object[][] pages = {
                {R.id.nav_camera, OrderSearchFragment.class, "جستجو"},
                {R.id.nav_gallery, CustomerListFragment2.class, "آماده تحویل"},
                {R.id.nav_slideshow, CustomerListFragment.class, "ارجاع شده"},
                {R.id.nav_attendance, AttendanceFragment.class, "حضور و غیاب"},
                {R.id.nav_search_shode, FactorListFragment2.class, "جستجو شده"},
                {R.id.navigation_admin, AdminFragment.class, "سرپرست"},
                {R.id.nav_map, CustomerMapFragment.class, "نقشه مشتریان"},
        };
        for (Object[] p : pages) {
            // drawer idles before returning, so the page and title are already those of this item.
            assertEquals(p[1], SignedInMenu.drawer(menu, (Integer) p[0]).getClass());
            assertEquals(p[2], menu.getSupportActionBar().getTitle());
        }
        // These items start activities instead of replacing the page.
        Object[][] screens = {
                {R.id.nav_manage, SettingsActivity.class},
                {R.id.nav_share, Send.class},
                {R.id.nav_status, GoToStatusService.class},
        };
        for (Object[] s : screens) {
            SignedInMenu.drawer(menu, (Integer) s[0]);
            // started() checks the class and takes the intent, so the next item's check sees only
            // its own start.
            OrdersFixture.started(menu, (Class<?>) s[1]);
        }

        // clickMenuItem returns true only when the options menu handled the item.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_settings));
        OrdersFixture.idle();
        assertTrue(SignedInMenu.page(menu) instanceof SettingsFragment);
        assertEquals("تنظیمات", menu.getSupportActionBar().getTitle());
    }

    @Test
    public void syncFromTheOptionsMenuAndAQrScanStoreTheOrders() {
        MenuActivity menu = signedIn("driver1", "1234");
        // the sign-in stored driver1's orders to pick up (2) and to deliver (8), with their lines and payments
        for (int id : new int[]{1001, 1002, 1003, 1004, 1005}) assertNotNull(OrdersFixture.orderCell(id, 2));
        assertNull(OrdersFixture.orderCell(1006, 2));
        assertEquals(3, OrdersFixture.count("tblfactor", "id_moshtari_factor=1004"));
        assertEquals(1, OrdersFixture.count("tblpay", "id_moshtari_pay=1005"));

        // the supervisor sends order 1006 to driver1; "receive orders" in the options menu fetches it
        server.order(1006).driver = 7;
        server.order(1006).status = 2;
        shadowOf(menu).clickMenuItem(R.id.action_daryafi_adress);
        // Waits on the local database, since the sync answer arrives off the main thread. Column 3
        // is then checked against the server's name for 1006.
        SignedIn.waitFor(() -> OrdersFixture.orderCell(1006, 2) != null);
        assertEquals("لیلا شریفی", OrdersFixture.orderCell(1006, 3));

        // a scanned order link: the search page's QR button, then the scanner's answer
        SignedInMenu.drawer(menu, R.id.nav_camera);
        menu.findViewById(R.id.button_qr).performClick();
        // The scanner start is recorded both as a for-result start, kept for receiveResult, and as
        // a plain start, which started() takes and checks.
        Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        OrdersFixture.started(menu, ToolbarCaptureActivity.class);
        // As the assertions below show, a scanned link ending in q5008 is sent as cart=q5008. The
        // answer opens ShewFactorActivity for order 1008, whose column 2 holds 5008.
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "http://wash.example/q/q5008"));
        // The result is handled only after the qr answer arrives, so the test waits for the order
        // screen to be started.
        SignedIn.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        OrdersFixture.started(menu, ShewFactorActivity.class);
        assertEquals(1008, OrdersFixture.openOrderId());
        assertEquals("5008", OrdersFixture.orderCell(1008, 2));
        assertEquals("q5008", server.requests("qr").get(0).params.get("cart"));

        // a code the server doesn't know: its message, and no screen opens
        menu.findViewById(R.id.button_qr).performClick();
        scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        OrdersFixture.started(menu, ToolbarCaptureActivity.class);
        // A bare code that the server does not know.
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "q0000"));
        // Waits for the second qr request and for its loading dialog to close, so the not-found
        // dialog is the latest one.
        SignedIn.waitFor(() -> server.requests("qr").size() == 2 && !loading());
        AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("سفارشی با این کد یافت نشد",
                ((TextView) notFound.findViewById(android.R.id.message)).getText().toString());
        // An unknown code opens no screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** The driver leaves the menu while its sync is on the way: the answer still stores the orders. */
    @Test
    public void syncAnsweredAfterTheDriverLeftTheMenu() {
        MenuActivity menu = signedIn("driver1", "1234");
        server.order(1006).driver = 7;
        server.order(1006).status = 2;
        shadowOf(menu).clickMenuItem(R.id.action_daryafi_adress);
        // Moves the menu to stopped with its state saved while the sync request is still on its
        // way.
        opened.pause().stop().saveInstanceState(new android.os.Bundle());
        // Three get_status12 requests are expected: the sign-in's, the menu's login=OK sync, and
        // this options sync.
        SignedIn.waitFor(() -> server.requests("get_status12").size() == 3 && !loading());
        assertEquals("لیلا شریفی", OrdersFixture.orderCell(1006, 3));
    }

    /** With "sync on start" on, the menu opened by the sign-in syncs twice at once; both loading dialogs close. */
    @Test
    public void twoSyncsAtOnceLeaveNoLoadingDialog() throws InterruptedException {
        // With start_update on and a login=OK intent, the menu starts two syncs at once. Together
        // with the sign-in's own sync that makes three get_status12 requests.
        prefs.putBoolean(app, "start_update", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignedIn.signIn(login, server, "driver1", "1234");
        Robolectric.buildActivity(MenuActivity.class, OrdersFixture.started(login, MenuActivity.class)).setup();
        SignedIn.waitFor(() -> server.requests("get_status12").size() == 3);
        // Gives the loading dialogs up to 2 seconds (200 x 10 ms) to close.
        for (int i = 0; i < 200 && loading(); i++) {
            OrdersFixture.idle();
            Thread.sleep(10);
        }
        assertFalse("a loading dialog stays open", loading());
    }

    @Test
    public void signOutLastReportsAndExit() {
        MenuActivity menu = signedIn("driver1", "1234");

        // The last three reports are read from GOZARESH_AKHAR_1 to GOZARESH_AKHAR_3.
        prefs.putString(app, "GOZARESH_AKHAR_1", "گزارش یک");
        prefs.putString(app, "GOZARESH_AKHAR_2", "گزارش دو");
        prefs.putString(app, "GOZARESH_AKHAR_3", "گزارش سه");
        shadowOf(menu).clickMenuItem(R.id.action_gozaresh_akhar);
        AlertDialog reports = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) reports.findViewById(android.R.id.message)).getText().toString();
        // The expected third entry has no space after "3-", so the check follows the dialog text
        // exactly as written.
        assertTrue(text, text.contains("1- گزارش یک") && text.contains("2- گزارش دو") && text.contains("3-گزارش سه"));
        // The neutral button closes the reports dialog.
        reports.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        OrdersFixture.idle();
        assertFalse(reports.isShowing());

        // Back on the referral list redraws it; then the drawer's exit (Back again) asks before leaving
        android.app.Fragment list = SignedInMenu.page(menu);
        // Back on the referral list puts a new list fragment in place. The assertSame below shows
        // that Back opened no dialog.
        menu.onBackPressed();
        OrdersFixture.idle();
        assertTrue(SignedInMenu.page(menu) instanceof CustomerListFragment && SignedInMenu.page(menu) != list);
        assertSame(reports, ShadowDialog.getLatestDialog());
        // The drawer's exit item asks first; the menu finishes only after the positive button.
        SignedInMenu.drawer(menu, R.id.nav_exit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrdersFixture.idle();
        assertTrue(menu.isFinishing());

        // LOGIN is still true here, so the new menu stays open. Its nav_login item then signs out:
        // it starts LoginActivity, finishes the menu, and clears LOGIN, IDUSER, NAME and
        // Notification.driverId.
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        SignedInMenu.drawer(again, R.id.nav_login);
        OrdersFixture.started(again, LoginActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(prefs.getBoolean(app, "LOGIN"));
        assertEquals(0, prefs.getInt(app, "IDUSER"));
        assertEquals("", prefs.getString(app, "NAME"));
        assertEquals(0, driver.sevinsoft.ir.driver.Service.Notification.driverId);
    }

    /**
     * TIME_UPDATE (minutes) starts the auto-refresh timer of the menu screen: one sync a minute here. The screen
     * the launcher closed on its way to the sign-in (destroyed since) must not sync any more.
     */
    @Test
    public void theAutoRefreshTimerSyncsTheOrders() throws InterruptedException {
        // TIME_UPDATE is in minutes, so 1 gives one auto-refresh sync a minute.
        prefs.putInt(app, "TIME_UPDATE", 1);
        prefs.putString(app, "URL_RSET", server.baseUrl());
        // This launcher has URL_RSET but no LOGIN, so it only routes to the sign-in. It is
        // destroyed at once and must start no timer syncs afterwards.
        ActivityController<MenuActivity> launcher = Robolectric.buildActivity(MenuActivity.class).create();
        OrdersFixture.started(launcher.get(), LoginActivity.class);
        launcher.destroy();

        MenuActivity menu = signedIn("driver1", "1234");
        // The loop waits 63 s of real time: the one-minute interval plus 3 s to spare.
        long due = System.currentTimeMillis() + 63_000;
        int syncs = server.requests("get_status12").size();
        server.order(1006).driver = 7;
        server.order(1006).status = 2;
        ShadowToast.reset();
        while (System.currentTimeMillis() < due) {
            OrdersFixture.idle();
            Thread.sleep(50);
        }
        OrdersFixture.idle();
        assertEquals("بروز رسانی خودکار", ShadowToast.getTextOfLatestToast());
        // Exactly one auto-refresh toast, from the live menu; a second one would mean the
        // destroyed launcher's timer also ran.
        assertEquals(1, ShadowToast.shownToastCount());
        // One timer sync since the count was taken, and it fetched the newly referred order 1006.
        assertEquals(syncs + 1, server.requests("get_status12").size());
        assertEquals("لیلا شریفی", OrdersFixture.orderCell(1006, 3));
        // (its timer ends with it)
        opened.pause().stop().destroy();
    }
}
