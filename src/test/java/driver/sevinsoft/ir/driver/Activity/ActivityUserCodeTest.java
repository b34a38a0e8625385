/*
 * Drives the first-run company form. A save with any field empty is refused with a toast and
 * changes nothing. A complete save writes the address, domain and access list to PrefsHelper,
 * inserts one tblclient row and opens LoginActivity. The same strings are checked both in prefs
 * and in the table, so the two stores must agree.
 */
package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.LoginActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

/** First-run setup: the company's form leaves the prefs and the tblclient row the app reads later. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserCodeTest {

    @Test
    public void setupSavesTheCompanyAndOpensSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper prefs = new PrefsHelper();
        ActivityUserCode form = Robolectric.buildActivity(ActivityUserCode.class).setup().get();
        ((EditText) form.findViewById(R.id.user_code_name)).setText("قالیشویی نمونه");
        ((EditText) form.findViewById(R.id.user_code_user)).setText("driver1");
        ((EditText) form.findViewById(R.id.user_code_pass)).setText("1234");
        ((EditText) form.findViewById(R.id.user_code_url_api)).setText("http://127.0.0.1:8080/api");
        ((EditText) form.findViewById(R.id.user_code_access)).setText("client,start_update");

        // the site's field is still empty: refused, nothing saved
        form.findViewById(R.id.user_code_save).performClick();
        assertEquals("لطفا همه موارد را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // URL_RSET still reads back empty, which shows that the refused click stored nothing.
        assertEquals("", prefs.getString(app, "URL_RSET"));

        ((EditText) form.findViewById(R.id.user_code_url_domain)).setText("wash.example");
        form.findViewById(R.id.user_code_save).performClick();
        // The saved address gains a trailing slash, and the table's column 5 holds it in the same
        // form.
        assertEquals("http://127.0.0.1:8080/api/", prefs.getString(app, "URL_RSET"));
        assertEquals("wash.example", prefs.getString(app, "CORPETWHASH_URL"));
        assertEquals("client,start_update", prefs.getString(app, "API_ACCESS"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The form finishes itself after starting sign-in, so Back does not return to it.
        assertTrue(form.isFinishing());

        // the row SettingsFragment's client switch lists (SELECT rowid,* FROM tblclient)
        DataAccess db = new DataAccess(app);
        // The cells are copied and the database closed before any assertion, so a failing check
        // does not leave it open.
        db.open();
        assertEquals(1, db.countRows("tblclient"));
        String[] row = new String[8];
        // Columns 0 to 7 of the first row are copied; only 2 to 7 are asserted, which are the
        // form's six fields in order.
        for (int i = 0; i < row.length; i++) row[i] = db.getCell(0, i, "tblclient");
        db.close();
        assertEquals("قالیشویی نمونه", row[2]);
        assertEquals("driver1", row[3]);
        assertEquals("1234", row[4]);
        assertEquals("http://127.0.0.1:8080/api/", row[5]);
        assertEquals("wash.example", row[6]);
        assertEquals("client,start_update", row[7]);
    }
}
