/*
 * Tests the settings page, reached from the options menu as a page of MenuActivity and from the
 * drawer as SettingsActivity. firstRun fills in ActivityUserCode to save a client with this
 * server's base URL and a comma-separated access list, which decides which settings sections
 * appear. One test toggles switches and the update interval and checks PrefsHelper keys,
 * MenuActivity's static flags and the Notification service. The other saves two clients, switches
 * to the second from a spinner, then resets the server address and checks that the next
 * MenuActivity goes back to ActivityUserCode.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.ActivityUserCode;
import driver.sevinsoft.ir.driver.Activity.SettingsActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.SignedIn;
import driver.sevinsoft.ir.driver.SignedInMenu;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import server.CompanyServer;

/** The settings screen, from the options menu (action_settings) and from the drawer (nav_manage). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Stopped after each test; firstRun stores this server's base URL, so every saved client talks
     * to it.
     */
    private final CompanyServer server = CompanyServer.start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored values the screens write, so each assertion checks what a screen saved
     * and not what it shows.
     */
    private final PrefsHelper prefs = new PrefsHelper();

    @After
    public void stop() {
        server.stop();
    }

    /** The first-run screen: a company's server, site and settings sections, kept as a saved client. */
    private void firstRun(String name, String user, String pass, String access) {
        // setup() runs the screen through create, start and resume, so its fields can be filled
        // and saved at once.
        ActivityUserCode code = Robolectric.buildActivity(ActivityUserCode.class).setup().get();
        ((EditText) code.findViewById(R.id.user_code_name)).setText(name);
        ((EditText) code.findViewById(R.id.user_code_user)).setText(user);
        ((EditText) code.findViewById(R.id.user_code_pass)).setText(pass);
        ((EditText) code.findViewById(R.id.user_code_url_api)).setText(server.baseUrl());
        ((EditText) code.findViewById(R.id.user_code_url_domain)).setText("wash.example");
        ((EditText) code.findViewById(R.id.user_code_access)).setText(access);
        // Each save keeps a further client, so the second test's two calls leave two clients to
        // choose from.
        code.findViewById(R.id.user_code_save).performClick();
    }

    @Test
    public void switchesAndIntervalAreStoredAndTakeEffect() {
        // The access list names barcode, pos, start_update and notification, so those four
        // sections show below while api and client, not listed, stay hidden.
        firstRun("نمونه", "driver1", "1234", "barcode,pos,start_update,notification");
        MenuActivity menu = SignedInMenu.open(server, "driver1", "1234");
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        // Idling the main looper lets the settings page be attached before SignedInMenu.page reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        View page = SignedInMenu.page(menu).getView();

        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_barcode).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_pos).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_start_update).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_notification).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_api).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_client).getVisibility());

        Switch notification = page.findViewById(R.id.notification);
        assertTrue(notification.isChecked()); // on until turned off
        ((Switch) page.findViewById(R.id.barcode_farsh)).setChecked(true);
        ((Switch) page.findViewById(R.id.start_update)).setChecked(true);
        ((EditText) page.findViewById(R.id.editText_time_up)).setText("5");
        // Drops the services started so far, so the checks after the switch see only what the
        // switch changes.
        shadowOf(app).clearStartedServices();
        notification.setChecked(false);

        // Each switch and the interval field store their value as soon as they change, with no
        // save step; the text "5" is kept as the int 5.
        assertTrue(prefs.getBoolean(app, "Barcode_farsh"));
        assertTrue(prefs.getBoolean(app, "start_update"));
        assertTrue(MenuActivity.startUpdate);
        assertFalse(MenuActivity.posEnabled); // the auto-update switch leaves the POS features alone
        assertEquals(5, prefs.getInt(app, "TIME_UPDATE"));
        ((EditText) page.findViewById(R.id.editText_time_up)).setText("99999999999"); // too large: the 5 stays
        assertEquals(5, prefs.getInt(app, "TIME_UPDATE"));
        // Turning notification off stores false under NOTIFICATION and stops the Notification
        // service.
        assertFalse(prefs.getBooleanDefaultTrue(app, "NOTIFICATION"));
        assertEquals(Notification.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ((Switch) page.findViewById(R.id.pos)).setChecked(true);
        // The POS switch sets MenuActivity's static flag and the stored "pos" value together.
        assertTrue(MenuActivity.posEnabled);
        assertTrue(prefs.getBoolean(app, "pos"));

        // the next menu screen syncs at once (auto-update) and leaves the notification service off
        int syncs = server.requests("get_status12").size();
        // With start_update on, a newly created menu must send exactly one more get_status12
        // request at once; the count taken just before gives the target syncs + 1.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MenuActivity.class).setup();
        SignedIn.waitFor(() -> server.requests("get_status12").size() == syncs + 1);
        Intent started;
        // Drains every service the new menu started and fails if any is Notification, since
        // NOTIFICATION is now off.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(Notification.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void switchToASavedClientThenResetTheServerAddress() {
        // Both clients have the client and api rights, so the settings screen shows the client
        // switcher and the address reset.
        firstRun("شرکت یک", "driver1", "1234", "client,api");
        firstRun("شرکت دو", "driver2", "5555", "client,api");
        MenuActivity menu = SignedInMenu.open(server, "driver1", "1234");
        // From the drawer, nav_manage launches SettingsActivity as its own screen instead of a
        // menu page.
        SignedInMenu.drawer(menu, R.id.nav_manage);
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner clients = screen.findViewById(R.id.spinner_client_);
        // Position 0 is a prompt, so the saved clients take positions 1 and 2.
        assertEquals(3, clients.getCount()); // the prompt and the two saved clients
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_client).getVisibility());
        // Choosing position 2 switches to the second saved client; the switch finishes
        // asynchronously, so the test waits for both the stored IDUSER and a queued launch.
        clients.setSelection(2);
        SignedIn.waitFor(() -> prefs.getInt(app, "IDUSER") == 9 && shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        // The switch finishes settings and starts the next screen with the "login" extra set to
        // "OK".
        assertEquals("OK", shadowOf(screen).getNextStartedActivity().getStringExtra("login"));
        // The chosen client's access list becomes the stored API_ACCESS.
        assertEquals("client,api", prefs.getString(app, "API_ACCESS"));

        // Built without an Intent, unlike the drawer launch above, so the reset button is checked
        // on a plain launch.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.button_api).performClick();
        assertTrue(again.isFinishing());
        // The reset leaves URL_RSET empty and finishes the screen.
        assertEquals("", prefs.getString(app, "URL_RSET"));
        Intent restart = shadowOf(again).getNextStartedActivity();
        // it finishes in onCreate, after which Android runs none of its later steps
        Activity first = Robolectric.buildActivity(MenuActivity.class, restart).create().get();
        // With no server address stored, the new menu's first launch is ActivityUserCode, the
        // screen firstRun fills in.
        assertEquals(ActivityUserCode.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
