/*
 * Runs one start of the app in one of three modes, checks which screen it lands on and saves that
 * screen as a PNG. start() seeds preferences for the mode and, for menu, signs in first. It then
 * launches MenuActivity with the launcher intent, follows one screen that MenuActivity opens when
 * it closes itself, and draws the remaining window into a bitmap. launch() and signIn() rely on
 * settle() and waitFor(), which run the main looper in 20 ms steps so that posted work and server
 * replies can arrive. The server is started before everything else and stopped in a finally, so a
 * failed assertion still stops it.
 */
package driver.sevinsoft.ir.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import driver.sevinsoft.ir.driver.Activity.ActivityUserCode;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.ServerSync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.CompanyServer;

/**
 * The start command (README, "Start"): starts the app's launcher, MenuActivity, under Robolectric against the
 * company's server stand-in (stubs/server) and leaves a PNG of the first screen the user sees.
 * <pre>
 *   mvn -B test -Dtest=StartScreenshot [-Dstart=menu|sign-in|first-run] [-Dscreenshot=FILE]
 * </pre>
 * first-run: no server address, so the first-run screen (ActivityUserCode); sign-in: the server's address but no
 * login, so the sign-in screen (LoginActivity); menu (the default): signed in as the seed's driver1 through
 * util.ServerSync (driver_auth, stuff, get_status12), so the menu. The PNG goes to -Dscreenshot, else
 * BUILD_DIR/start-MODE.png (BUILD_DIR = -Dbuild.dir, else target).
 * Not a job test: its name keeps it out of a plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class StartScreenshot {

    @Test
    public void start() throws Exception {
        // Any value other than the three cases below fails at the switch, before anything is
        // launched.
        String mode = System.getProperty("start", "menu");
        // With neither -Dscreenshot nor -Dbuild.dir, mode sign-in gives target/start-sign-in.png,
        // relative to the working directory.
        File png = new File(System.getProperty("screenshot",
                System.getProperty("build.dir", "target") + "/start-" + mode + ".png"));
        // Started outside the try, so the finally only ever stops a server that did start; if
        // start throws, nothing else runs.
        CompanyServer server = CompanyServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            PrefsHelper prefs = new PrefsHelper();
            Class<?> expected;
            switch (mode) {
                case "first-run":
                    expected = ActivityUserCode.class;
                    break;
                case "sign-in":
                    // first-run leaves this key unset, and sign-in and menu both set it to the
                    // server's base URL; only the presence of a login tells those two apart.
                    prefs.putString(app, "URL_RSET", server.baseUrl());
                    expected = LoginActivity.class;
                    break;
                case "menu":
                    prefs.putString(app, "URL_RSET", server.baseUrl());
                    // Runs before the launch, so whatever the sign-in chain leaves behind is
                    // already in place when MenuActivity is created.
                    signIn(server, "driver1", "1234");
                    expected = MenuActivity.class;
                    break;
                default:
                    // Thrown inside the try, so the server is still stopped.
                    throw new IllegalArgumentException("-Dstart=menu|sign-in|first-run, not " + mode);
            }

            // The launcher's intent, as the home screen sends it
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, MenuActivity.class);
            // Every mode starts at MenuActivity; the mode only changes what it finds in
            // preferences.
            Activity shown = launch(launch);
            // Only one hop is followed: if the second screen also closes itself, the assertFalse
            // below fails.
            if (shown.isFinishing()) {
                // MenuActivity sent the user on (first-run or sign-in screen) and closed itself
                Intent next = shadowOf(shown).getNextStartedActivity();
                assertNotNull("MenuActivity closed without opening a screen", next);
                shown = launch(next);
            }
            // Compares exact classes, so a subclass of the expected screen would not pass.
            assertEquals(expected, shown.getClass());
            assertFalse(shown.isFinishing());

            // The decor view's width and height come from the layout that visible() in launch
            // triggers; createBitmap throws on a zero size, so a window that was never laid out
            // fails here.
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // GraphicsMode NATIVE on the class makes this draw real pixels, not an empty bitmap.
            root.draw(new Canvas(bitmap));
            // getAbsoluteFile gives a bare name such as out.png a parent, the working directory;
            // on the relative file, getParentFile would return null.
            File dir = png.getAbsoluteFile().getParentFile();
            // The result of mkdirs is not checked; if the folder is still missing,
            // FileOutputStream throws.
            if (dir != null) dir.mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start (" + mode + "): " + shown.getClass().getSimpleName() + " against "
                    + server.baseUrl() + ", screenshot " + png.getAbsolutePath());
        } finally {
            // Runs even when an assertion above failed or the mode was unknown.
            server.stop();
        }
    }

    /** Signs in the way the sign-in screen does: util.ServerSync with that screen as its context. */
    private static void signIn(CompanyServer server, String user, String pass) throws Exception {
        // setup() takes the screen through create, start, postCreate, resume and visible, so
        // ServerSync gets a fully started activity as its context.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The instance is not kept; waitFor below is the only thing that waits for its work.
        new ServerSync(login, server.baseUrl(), user, pass);
        // the chain ends by opening the menu
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null,
                "sign-in did not reach the menu; server saw: " + server.requests());
        // Closes the sign-in screen once it has started its next one.
        login.finish();
    }

    /** Starts an activity as the system would; one that closes itself in onCreate goes no further. */
    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Only onCreate runs first, so a screen that finishes itself there is caught before any
        // later callback.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
        if (!c.get().isFinishing()) {
            // As on a device, an activity finished in onCreate is never started or resumed.
            c.start().postCreate(null).resume().visible();
        }
        // Runs on both paths, so a closed screen's startActivity call and an open screen's
        // requests have time to land.
        settle();
        return c.get();
    }

    /** Lets the main looper and the requests to the server run for a while (about a second). */
    private static void settle() throws InterruptedException {
        // Fixed length, 50 rounds of 20 ms (about one second plus looper time); it never ends
        // early.
        for (int i = 0; i < 50; i++) {
            // idle runs what is due on the main looper now; the sleep lets background threads
            // progress and post their results for the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // Checks done after each idle, so work posted by the latest reply counts. It tries up to 1000
    // rounds 20 ms apart (about 20 seconds) and then throws an AssertionError carrying the failure
    // text.
    private static void waitFor(BooleanSupplier done, String failure) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError(failure);
    }
}
