/*
 * Covers the sign-in screen. A correct sign-in starts MenuActivity with login=OK. A wrong user or
 * password shows a toast, sets no LOGIN and requests no stuff. A driver_auth request carrying the
 * token of another hour is refused, while the same press at the current hour succeeds. Messages
 * are read from toasts after waiting on SignedIn.waitFor, since answers arrive off the main
 * thread.
 */
package driver.sevinsoft.ir.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signInOpensTheMenu() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This path starts ServerSync directly instead of pressing the button; the other tests
        // here press the button.
        SignedIn.signIn(login, server, "driver1", "1234");
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The started menu intent carries login=OK, which the menu uses to tell a fresh sign-in
        // apart.
        assertEquals("OK", menu.getStringExtra("login"));
    }

    /** Types the user and password into the sign-in screen and presses its button; waits for the message. */
    private static String signInBy(LoginActivity login, String user, String pass) {
        // Resetting matters. Otherwise the previous call's toast would satisfy the wait at once,
        // and the second check would read a stale message.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_pass)).setText(pass);
        login.findViewById(R.id.login_button).performClick();
        SignedIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aWrongUserOrPasswordIsToldSo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // URL_RSET points the app at this test's server. The button path does not go through
        // SignedIn.signIn, which would otherwise store it.
        new PrefsHelper().putString(login, "URL_RSET", server.baseUrl());
        assertEquals("نام کاربری و یا رمز عبور اشتباه است", signInBy(login, "driver1", "9999"));
        assertEquals("نام کاربری و یا رمز عبور اشتباه است", signInBy(login, "nobody", "1234"));
        assertFalse(new PrefsHelper().getBoolean(login, "LOGIN"));
        // No stuff request was made, so a refused sign-in goes no further than its first request.
        assertEquals(0, server.requests("stuff").size());
        // No activity was started, so the driver stays on the sign-in screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The app's clock (TokenGenerator's) an hour behind: its sign-in carries that hour's auth and is refused. */
    @Test
    @Config(instrumentedPackages = "driver.sevinsoft.ir.driver.util.TokenGenerator")
    public void anotherHoursAuthIsRefused() {
        // This is the current hour index since the epoch. For example, with real time in hour h at
        // 10:20, the clock is set to (h-1)*3600000 + 1800000, which is 09:30. That is the middle
        // of the previous hour, far from either boundary.
        long hour = System.currentTimeMillis() / 3600000L;
        // SystemClock's time only reaches classes that Robolectric instruments; the Config
        // annotation extends that to TokenGenerator, so its token follows this clock.
        SystemClock.setCurrentTimeMillis((hour - 1) * 3600000L + 1800000L);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new PrefsHelper().putString(login, "URL_RSET", server.baseUrl());
        assertEquals("اشکال در اتصال به سرور لطفا با پشتیبانی تماس بگیرید", signInBy(login, "driver1", "1234"));
        // The refused request is still logged by the server, with the token computed for hour h-1.
        CompanyServer.Request refused = server.requests("driver_auth").get(0);
        assertEquals(CompanyServer.tokenForHour(hour - 1), refused.params.get("auth"));
        assertFalse(new PrefsHelper().getBoolean(login, "LOGIN"));

        // the same request at this hour is accepted
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The user and password are still in the fields from the refused try, so this press
        // repeats the same sign-in at the real hour.
        login.findViewById(R.id.login_button).performClick();
        SignedIn.waitFor(() -> new PrefsHelper().getBoolean(login, "LOGIN"));
        // The second driver_auth request carries the current hour's token.
        assertEquals(CompanyServer.token(), server.requests("driver_auth").get(1).params.get("auth"));
    }
}
