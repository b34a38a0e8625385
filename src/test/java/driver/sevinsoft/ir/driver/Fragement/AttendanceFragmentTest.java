/*
 * Checks the driver's attendance page for the Persian date, a running clock, and the speed and
 * position of the latest GPS fix. It also checks that none of these labels change once another
 * drawer page replaces it. tick gives the page's background clock real time and then runs the
 * updates it posted to the main looper. A label is blanked after leaving the page, so any later
 * update would become visible.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.PersianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedInMenu;
import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceFragmentTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /** Drawer nav_attendance shows the Persian date, the clock, and the speed and position of the GPS fix. */
    @Test
    public void attendanceShowsDateClockSpeedAndPosition() {
        // The fix is set before the page opens, so its first labels already show it.
        SignedInMenu.gpsFix(32.65, 51.67, 3.5f, 8f);
        MenuActivity menu = SignedInMenu.open(server, "driver1", "1234");
        AttendanceFragment page = (AttendanceFragment) SignedInMenu.drawer(menu, R.id.nav_attendance);
        TextView date = page.getView().findViewById(R.id.todey);
        TextView time = page.getView().findViewById(R.id.lbltime);
        TextView speed = page.getView().findViewById(R.id.textView_speed);
        TextView loc = page.getView().findViewById(R.id.textView_loc);

        PersianCalendar today = new PersianCalendar();
        // ICU's Calendar.MONTH counts from 0, so 1 is added. The first Persian month therefore
        // appears as 1.
        String ymd = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);
        // Expects a non-space start, then " - , ", then year/month/day taken from the same
        // calendar.
        assertTrue(date.getText().toString(), date.getText().toString().matches("\\S.* - , " + ymd));
        tick();
        // Checked only after tick, once the clock thread has posted at least once.
        assertTrue(time.getText().toString(), time.getText().toString().matches("[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}"));
        // 3.5f prints as 3.5, while 10f below prints as 10.0, following Java's float-to-string
        // rules.
        assertEquals("سرعت : 3.5", speed.getText().toString());
        assertEquals("مکان : 32.65,51.67 دقت : 8.0", loc.getText().toString());

        // a new fix shows while the screen is open; once it is left, its labels are no longer updated
        SignedInMenu.gpsFix(32.7, 51.7, 10f, 4f);
        tick();
        assertEquals("سرعت : 10.0", speed.getText().toString());
        SignedInMenu.drawer(menu, R.id.nav_slideshow);
        tick();
        SignedInMenu.gpsFix(32.8, 51.8, 0f, 4f);
        // Blanking the label means any post from a clock still running would refill it before the
        // check below.
        time.setText("");
        tick();
        assertEquals("سرعت : 10.0", speed.getText().toString());
        assertEquals("", time.getText().toString());
    }

    /** Lets the screen's clock thread (every 60 ms) post its updates, and runs them. */
    private static void tick() {
        // Ten rounds of 30 ms real sleep and 30 ms looper time give about 300 ms, roughly five
        // periods of a 60 ms clock.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }
}
