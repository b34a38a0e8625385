/*
 * Opens the QR screen and checks that the first text nested in its content root reads QR. It then
 * swaps the about fragment into the same content container and checks that the fragment resumes
 * and that its first child shows the app name.
 */
package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Fragement.Fragment_about;

@RunWith(RobolectricTestRunner.class)
public class Qr_code_ActivityTest {

    /** The QR screen and the about page open and show their content. */
    @Test
    public void qrScreenAndAboutPageOpen() {
        Qr_code_Activity qr = Robolectric.buildActivity(Qr_code_Activity.class).setup().get();
        ViewGroup content = qr.findViewById(android.R.id.content);
        assertEquals("QR", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

        Fragment_about about = new Fragment_about();
        // commitNow attaches the fragment at once, and the idle lets work it posts to the main
        // looper run before the checks.
        qr.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, about).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isResumed());
        assertEquals(qr.getString(R.string.app_name), ((TextView) ((ViewGroup) about.getView()).getChildAt(0)).getText().toString());
    }
}
