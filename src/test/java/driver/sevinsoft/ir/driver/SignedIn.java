/*
 * Helpers that bring the app to the signed-in state the way the app does it, and that wait for
 * answers coming back from other threads. waitFor interleaves main-looper idling with short sleeps
 * until a condition holds or ten seconds pass. signIn first clears FileProvider's static root
 * cache, as a new process would have it. It then points the app at the server, starts ServerSync,
 * and returns once LOGIN is set and an activity has been started.
 */
package driver.sevinsoft.ir.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.ServerSync;
import server.CompanyServer;

/** Test fixture: the app signed in as a seeded driver of the server stand-in, through the app's own sign-in. */
public final class SignedIn {
    private SignedIn() {
    }

    /** Runs the main looper until the condition holds (10 s at most); Volley answers on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed on entry. A condition that already holds returns at once, without
        // idling the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs the main-thread callbacks that background answers have posted; without
            // it no answer would ever be handled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 10 ms sleep gives the other threads real time to answer between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a swallowed exception.
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in from the given activity (ServerSync: driver_auth, stuff, get_status12) and waits for LOGIN. */
    public static void signIn(Activity from, CompanyServer server, String user, String pass) {
        // The cache is cleared before anything can create a camera or voice file in this test's
        // directories.
        newProcess();
        Context app = from.getApplicationContext();
        // URL_RSET is stored in the application's preferences before the sync starts.
        new PrefsHelper().putString(app, "URL_RSET", server.baseUrl());
        // Constructing ServerSync starts the sign-in. Its outcome is seen only through the LOGIN
        // preference and the activity it starts.
        new ServerSync(from, server.baseUrl(), user, pass);
        // peekNextStartedActivity leaves the intent in the queue, so callers can still take it
        // with getNextStartedActivity or OrdersFixture.started.
        waitFor(() -> new PrefsHelper().getBoolean(app, "LOGIN") && shadowOf(from).peekNextStartedActivity() != null);
    }

    /**
     * Robolectric runs all tests in one JVM and keeps library statics, while each test gets new app directories:
     * FileProvider caches its roots (the files/cache directories of the first test that used it), so a later test's
     * camera or voice file "is outside the configured roots". A real process starts with that cache empty.
     */
    private static void newProcess() {
        try {
            // The field is found by its name, sCache. If it is not found, the test fails with an
            // AssertionError instead of running against stale roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
