/*
 * Drives the supervisor's drawer grid end to end against an in-process CompanyServer. Each test
 * signs in, opens a grid cell through openCell, and then works the page shown by touch, spinner
 * and dialog, checking both the views and the requests the server recorded. Network answers are
 * awaited with waitUntil, which alternates real sleeps with main-looper idling so that worker
 * threads can finish and their posted results run. touch and swipeLeft build MotionEvent sequences
 * that share one down time. After each test the server stops and the static last-order position is
 * cleared.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.Fragement.otp.OtpFragment;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedIn;
import driver.sevinsoft.ir.driver.SignedInMenu;
import maps.FakeMap;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import server.CompanyServer;

/** The supervisor's screens, from the drawer's navigation_admin grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class AdminFragmentTest {
    // JUnit makes a new instance for each test method, so every test starts its own server.
    private final CompanyServer server = CompanyServer.start();
    // Set by openCell or directly by a test, and then used for the clipboard service and for back
    // presses.
    private MenuActivity menu;

    @After
    public void stop() {
        // These statics outlive a test within the same process. One test sets them, and leaving
        // them set would change where a later test's map centres.
        ShewFactorActivity.lastLatitude = ShewFactorActivity.lastLongitude = null;
        server.stop();
    }

    /** Signs in as the supervisor, opens the drawer's supervisor grid and taps one of its cells. */
    private Fragment openCell(int position) {
        menu = SignedInMenu.open(server, "supervisor", "4321");
        AdminFragment admin = (AdminFragment) SignedInMenu.drawer(menu, R.id.navigation_admin);
        GridView grid = admin.getView().findViewById(R.id.gridview_admin);
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the click's fragment transaction, so page() returns the newly shown page rather
        // than the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return SignedInMenu.page(menu);
    }

    @Test
    public void otpShowsTheCodeWithItsCountdownAndCopiesIt() {
        OtpFragment otp = (OtpFragment) openCell(0);
        assertEquals("رمز یکبار مصرف", MenuActivity.toolbar.getTitle().toString());
        TextView code = otp.getView().findViewById(R.id.txt_otp);
        TextView seconds = otp.getView().findViewById(R.id.txt_seconds);
        ProgressBar bar = otp.getView().findViewById(R.id.progressBarCircle);
        // Any no-break spaces in the code label are removed before the seven-digit check, so the
        // check sees only the digits.
        String digits = code.getText().toString().replace("\u00A0", "");
        assertTrue(digits, digits.matches("[0-9]{7}"));
        int left = Integer.parseInt(seconds.getText().toString());
        assertTrue("" + left, left >= 1 && left <= 60);
        // The circle's progress counts the same seconds as the label, out of a maximum of 60.
        assertEquals(left, bar.getProgress());
        assertEquals(60, bar.getMax());

        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code puts exactly the digits shown on the clipboard.
        assertEquals(digits, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(ShadowToast.getLatestToast());

        menu.onBackPressed(); // back to the grid: the countdown stops with the page
        shadowOf(Looper.getMainLooper()).idle();
        String shown = seconds.getText().toString();
        // Three simulated seconds would change a running countdown, so an unchanged label shows
        // that the countdown stopped when the page was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, seconds.getText().toString());
    }

    @Test
    public void sendDriverSendsTheArrangedOrdersToTheChosenDriver() {
        SendDriverFragment send = (SendDriverFragment) openCell(1);
        Spinner status = send.getView().findViewById(R.id.list_driver_spinner);
        status.setSelection(2); // referred (2)
        // lastParam returns "" before any request, so the condition stays false, without failing,
        // until a list request with status 2 has been answered with four orders.
        waitUntil(10, () -> lastParam("group_status_order", "status").equals("2") && send.orders.size() == 4);
        // The sleep gives a possible second request's answer time to arrive, and the idle then
        // runs it, so the list checked below is final.
        sleep(500); // the spinner may report its choice twice: let every answer come in
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order follows the server's arrangement, not ascending ids.
        assertEquals(List.of("1001", "1009", "1002", "1003"), ids(send));

        RecyclerView list = send.getView().findViewById(R.id.recyclerView_send_driver);
        shadowOf(Looper.getMainLooper()).idle();
        // long-press the first order and drag it below the second, then swipe the third away (cancelled, then confirmed)
        View first = list.getChildAt(0);
        // The first event starts a new gesture, and its returned down time is reused by every move
        // and by the final up.
        long down = touch(list, null, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f);
        // Holding past the long-press timeout, plus 100 ms, lets the list start a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        // The finger moves down 4 px at a time until the first order changes. The height bound
        // keeps the loop finite if the rows never swap.
        for (; send.orders.get(0).id.equals("1001") && y < list.getHeight(); y += 4) { // until the row jumps over the next
            touch(list, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drag swapped 1001 and 1009 in the fragment's own list, not only on screen.
        assertEquals(List.of("1009", "1001", "1002", "1003"), ids(send));
        // After the swap, position 2 holds 1002.
        swipeLeft(list, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount()); // cancelled: the order stays
        swipeLeft(list, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming removes 1002, and the other three keep their order.
        assertEquals(List.of("1009", "1001", "1003"), ids(send));

        send.getView().findViewById(R.id.list_driver_button).performClick();
        androidx.appcompat.app.AlertDialog choose = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Spinner drivers = choose.findViewById(R.id.spinner_alertdialog_driver);
        assertEquals(3, drivers.getCount());
        drivers.setSelection(2); // driver2
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) choose.findViewById(R.id.checkBox_list_driver)).setChecked(true);
        ((Button) choose.findViewById(R.id.alert_driver_button1)).performClick();
        // The chooser stays the latest dialog until the server's answer builds a new one, so
        // waiting for a different AlertDialog waits for that answer.
        waitUntil(10, () -> ShadowDialog.getLatestDialog() != choose
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        CompanyServer.Request sent = server.requests("set_group_driver").get(0);
        assertEquals("9", sent.params.get("id_driver"));
        // The kept orders are sent joined by commas, in their on-screen order.
        assertEquals("1009,1001,1003", sent.params.get("id_order"));
        assertEquals("2", sent.params.get("status"));
        // "yes" comes from the ticked checkbox.
        assertEquals("yes", sent.params.get("sms"));
        assertEquals(9, server.order(1001).driver);
        // 1001 became second after the drag, so 2 is its position within the group.
        assertEquals(2, server.order(1001).arrange);
        // The removed 1002 keeps its previous driver, 7.
        assertEquals(7, server.order(1002).driver);

        androidx.appcompat.app.AlertDialog done = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The message counts the three orders that were sent.
        assertEquals("3 سفارش برای حسن کریمی ارسال شد",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SignedInMenu.page(menu) instanceof AdminFragment);
    }

    @Test
    public void driversMapShowsTheReportedPositionsEveryTenSecondsWhileShown() {
        GpsMapFragment gps = (GpsMapFragment) openCell(2);
        FakeMap map = ShadowMapView.fakeMapOf(gps.mapView);
        // Two of the three drivers have reported a position, so two markers are expected.
        waitUntil(10, () -> map.markers().size() == 2);
        assertEquals(View.GONE, gps.getView().findViewById(R.id.fab_map).getVisibility()); // it has no action here
        assertEquals("1", server.requests("get_gps_driver").get(0).params.get("idmanagers"));
        assertEquals(32.652, map.marker("حسن کریمی").position.latitude, 1e-9);
        assertNotNull(map.marker("مریم احمدی"));
        assertNull(map.marker("علی رضایی")); // driver1 has sent no position yet

        server.report(7, 32.66, 51.69); // driver1's app sends its position
        // Up to 15 seconds covers one ten-second poll plus the time the answer needs.
        waitUntil(15, () -> map.marker("علی رضایی") != null);
        assertEquals(51.69, map.marker("علی رضایی").position.longitude, 1e-9);
        // The snippet starts with the driver's personnel code, 7.
        assertTrue(map.marker("علی رضایی").snippet.startsWith("کد پرسنلی : 7 ( "));

        menu.onBackPressed(); // back to the grid: the polling stops
        shadowOf(Looper.getMainLooper()).idle();
        int polls = server.requests("get_gps_driver").size();
        // Twelve seconds is longer than one polling period, so an unchanged request count shows
        // that polling stopped with the page.
        sleep(12_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(polls, server.requests("get_gps_driver").size());
    }

    /** The supervisor grid opened from the drawer is still shown when the app comes back to the front. */
    @Test
    public void adminGridStaysWhenTheMenuComesBack() {
        menu = SignedInMenu.open(server, "supervisor", "4321");
        SignedInMenu.drawer(menu, R.id.navigation_admin);
        // Takes the menu through a full leave-and-return lifecycle while the supervisor grid is
        // shown.
        SignedInMenu.controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SignedInMenu.page(menu) instanceof AdminFragment);
    }

    /** The drivers' map is centred on the fix also when the order viewed last had a position of its own. */
    @Test
    public void driversMapCentresOnTheFixAfterAnOrderWithAPosition() {
        SignedInMenu.gpsFix(32.65, 51.67, 0, 5);
        ShewFactorActivity.lastLatitude = 32.6546; // as the order screen leaves it
        ShewFactorActivity.lastLongitude = 51.668;
        GpsMapFragment gps = (GpsMapFragment) openCell(2);
        FakeMap map = ShadowMapView.fakeMapOf(gps.mapView);
        // The camera takes the fix's 32.65, not the leftover 32.6546, at zoom 15.
        assertEquals(32.65, map.camera().target.latitude, 1e-9);
        assertEquals(15f, map.camera().zoom, 0f);
        menu.onBackPressed();
    }

    /** Swipes the list's row at the position to the left with the finger, as a user does; the list then asks to confirm. */
    private static void swipeLeft(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Averages the row's top with its bottom, capped at the list height. For example, top 300,
        // bottom 450 and list height 400 give a y of 350, inside the part that can be touched.
        float y = (row.getTop() + Math.min(row.getBottom(), list.getHeight())) / 2f; // the row's shown part
        // Counted first, so the wait below reacts only to a dialog opened by this swipe.
        int dialogs = ShadowDialog.getShownDialogs().size();
        long down = touch(list, null, MotionEvent.ACTION_DOWN, row.getWidth() * 0.9f, y);
        // Moves from 90% to 10% of the width in 8 px steps. On a 1000 px row that is 900, 892 and
        // so on down to 108, a hundred moves, before the up at 100.
        for (float x = row.getWidth() * 0.9f; x > row.getWidth() * 0.1f; x -= 8) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, row.getWidth() * 0.1f, y);
        // Fails the test if no confirmation dialog appears within three seconds.
        waitUntil(3, () -> ShadowDialog.getShownDialogs().size() > dialogs);
    }

    /** Sends one touch event to the view at the given time after the gesture's start (null: a new gesture, now). */
    private static long touch(View view, Long downTime, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Passing null starts a gesture now. Passing the returned value keeps later events in the
        // same gesture, which long press and drag detection require.
        long start = downTime == null ? now : downTime;
        MotionEvent event = MotionEvent.obtain(start, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool and must not be used after this.
        event.recycle();
        // Each event advances the main looper by 16 ms, so delayed handlers such as long press and
        // drag see the gesture's time pass, and posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return start;
    }

    private String lastParam(String endpoint, String name) {
        List<CompanyServer.Request> r = server.requests(endpoint);
        // Reads the named parameter of the endpoint's latest request, or "" when there has been
        // none.
        return r.isEmpty() ? "" : r.get(r.size() - 1).params.get(name);
    }

    private static List<String> ids(SendDriverFragment send) {
        List<String> r = new ArrayList<>();
        // Copies the ids in the fragment list's current order, so drags and removals show up as
        // order changes.
        for (int i = 0; i < send.orders.size(); i++) r.add(send.orders.get(i).id);
        return r;
    }

    private static void waitUntil(int seconds, BooleanSupplier condition) {
        // The deadline uses the real clock, because the server answers on real threads.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // Times out with an AssertionError, so a hang becomes a test failure.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs results posted to the main thread, and the sleep gives worker threads
            // real time. Without either one, the condition might never turn true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
