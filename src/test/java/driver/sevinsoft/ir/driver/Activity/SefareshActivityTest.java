/*
 * Covers entering order lines for order 1001 in SefareshActivity, reached from the order screen.
 * The tests pick category, section and service by title, type area and count, tick defect boxes
 * and add, then check the rows written to the local tblfactor table and the order's price in
 * column 19. They also cover a total typed over the computed one, the refusal when the first
 * category is empty, barcode mode fed by a scanner result, and the messages for unfilled lines.
 * Helpers idle after acting, so selection listeners and posted work have run.
 */
package driver.sevinsoft.ir.driver.Activity;

import static driver.sevinsoft.ir.driver.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import server.CompanyServer;

/** Order lines entry (SefareshActivity), from the order screen's lines button. */
@RunWith(RobolectricTestRunner.class)
public class SefareshActivityTest {
    /**
     * A new server is created for each test instance and stopped after each test.
     */
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    /** The order screen of 1001, then its "order lines" button. */
    private SefareshActivity linesOf1001() {
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1001).get();
        screen.findViewById(R.id.button_f_moshtari_factor).performClick();
        // The entry screen is built from the intent the lines button fired, as the system would
        // deliver it.
        SefareshActivity entry = Robolectric.buildActivity(SefareshActivity.class,
                started(screen, SefareshActivity.class)).setup().get();
        idle();
        return entry;
    }

    /** Category, section and service, each picked by its title. */
    static void pick(SefareshActivity entry, String category, String section, String service) {
        // Picks run category first, then section, then service; each choose idles, so the
        // selection's listener has run before the next spinner is searched.
        choose(entry.findViewById(R.id.spinner_kala), category);
        choose(entry.findViewById(R.id.spinner_daste), section);
        choose(entry.findViewById(R.id.spinner_khadamat), service);
    }

    private static void choose(Spinner spinner, String title) {
        // Items are matched by equality with the title, so they must be the title strings; when
        // nothing matches, the test fails with an error naming the title.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (title.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " is not offered");
    }

    static void type(SefareshActivity entry, int field, String text) {
        ((EditText) entry.findViewById(field)).setText(text);
    }

    static String text(SefareshActivity entry, int id) {
        return ((TextView) entry.findViewById(id)).getText().toString();
    }

    /** A cell of the order's lines, oldest first. */
    private static String lineCell(int position, String column) {
        DataAccess db = new DataAccess(RuntimeEnvironment.getApplication());
        db.open();
        try {
            // The list follows the table's column order: a name's position in it is the column
            // index passed to getCellWhere, and position counts the matching rows, oldest first.
            int index = java.util.Arrays.asList("rowid", "id_factor", "id_moshtari_factor", "id_khamat_factor",
                    "metraz_factor", "tedad_factor", "tozihat_factor", "update_factor", "id_servier_factor",
                    "price_factor", "date_factor", "barcode_factor").indexOf(column);
            return db.getCellWhere(position, index, "tblfactor", "id_moshtari_factor=1001");
        } finally {
            // Closed in finally, so a failed read does not leave the database open for the next
            // call.
            db.close();
        }
    }

    @Test
    public void linesAreAddedWithTheirDefectsAndTheOrdersPriceFollows() {
        SefareshActivity entry = linesOf1001();

        // a blanket is priced by count: its area is hidden at 1
        pick(entry, "پتو", "شستشو", "پتوی یک نفره");
        // 150,000 per item × count 2 = 300,000; the hidden area is stored as 1.
        assertEquals("150,000", text(entry, R.id.textview_price));
        assertEquals(View.GONE, entry.findViewById(R.id.editText_metrazh).getVisibility());
        type(entry, R.id.editText_tedad, "2");
        assertEquals("300,000", text(entry, R.id.textView_sum));
        entry.findViewById(R.id.checkBox_poseidegi).performClick();
        entry.findViewById(R.id.checkBox_paregi).performClick();
        // The two ticked defects become one details text, and after the add the boxes are cleared
        // for the next line.
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals("301", lineCell(0, "id_khamat_factor"));
        assertEquals("2", lineCell(0, "tedad_factor"));
        assertEquals("1", lineCell(0, "metraz_factor"));
        assertEquals("پوسیدگی و پارگی دارد ", lineCell(0, "tozihat_factor"));
        // The order's price follows its lines: 300,000 after the first, then + 150,000 = 450,000
        // after the second.
        assertEquals("300000", orderCell(1001, 19));
        assertFalse(((CheckBox) entry.findViewById(R.id.checkBox_paregi)).isChecked());

        // the next blanket goes in with only its count
        type(entry, R.id.editText_tedad, "1");
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("ثبت شد", ShadowToast.getTextOfLatestToast());
        // With no defect ticked, the details get the same default text that OrderFlow.line uses.
        assertEquals(" ندارد ", lineCell(1, "tozihat_factor"));
        assertEquals("450000", orderCell(1001, 19));

        // a carpet by area; reset clears what was typed
        pick(entry, "فرش", "شستشو", "شستشوی فرش ماشینی");
        type(entry, R.id.editText_metrazh, "6");
        type(entry, R.id.editText_tedad, "2");
        // 6 m² × 2 at 50,000 per m² = 600,000. Reset then empties both fields and the box, and the
        // row count stays 2 because nothing was added.
        assertEquals("600,000", text(entry, R.id.textView_sum));
        entry.findViewById(R.id.checkBox_rishe).performClick();
        entry.findViewById(R.id.button_sefaresh_del).performClick();
        assertEquals("", text(entry, R.id.editText_tedad));
        assertEquals("", text(entry, R.id.editText_metrazh));
        assertFalse(((CheckBox) entry.findViewById(R.id.checkBox_rishe)).isChecked());
        assertEquals(2, count("tblfactor", "id_moshtari_factor=1001"));
    }

    @Test
    public void aTotalTypedForALinePricedByTotalIsKept() {
        SefareshActivity entry = linesOf1001();
        pick(entry, "فرش", "رفوگری", "ریشه زنی");
        type(entry, R.id.editText_metrazh, "2");
        type(entry, R.id.editText_tedad, "1");
        // The computed total is 2 × 1 × 300,000 = 600,000. The typed total 500,000 replaces it,
        // the unit price is rederived as 500,000 / 2 = 250,000, and the stored price is the typed
        // total.
        assertEquals("600,000", text(entry, R.id.textView_sum));
        entry.findViewById(R.id.textView_sum).performClick();
        typeInDialog("500000");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("500,000", text(entry, R.id.textView_sum));
        assertEquals("250,000", text(entry, R.id.textview_price));
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("500000", lineCell(0, "price_factor"));
    }

    @Test
    public void addBeforeAnyServiceIsOfferedAsksForThePrice() {
        // the first category (carpets) has no services yet
        for (CompanyServer.Service s : server.services()) if (s.category == 1) s.category = 2;
        // Moving every category-1 service to category 2 leaves the first category, selected on
        // open, with no service and so no price.
        SefareshActivity entry = linesOf1001();
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("قیمت را تعیین نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("tblfactor", "id_moshtari_factor=1001"));
    }

    @Test
    public void barcodeModeTakesTheScannedBarcodeForTheCarpet() {
        // The pref is set before the screen is built, so the label already reads the barcode title
        // when the screen opens.
        new PrefsHelper().putBoolean(RuntimeEnvironment.getApplication(), "Barcode_farsh", true);
        SefareshActivity entry = linesOf1001();
        TextView label = entry.findViewById(R.id.textView6);
        assertEquals("بارکد", label.getText().toString());

        label.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(ToolbarCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's SCAN_RESULT lands in the count field, which holds the barcode in this
        // mode.
        shadowOf(entry).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "B1001-9"));
        assertEquals("B1001-9", text(entry, R.id.editText_tedad));

        pick(entry, "فرش", "شستشو", "شستشوی فرش ماشینی");
        type(entry, R.id.editText_metrazh, "6");
        assertEquals("300,000", text(entry, R.id.textView_sum));
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals("B1001-9", lineCell(0, "barcode_factor"));
        // The line keeps the scanned barcode with count 1 and area 6, so its price is 6 × 50,000 =
        // 300,000.
        assertEquals("1", lineCell(0, "tedad_factor"));
        assertEquals("6", lineCell(0, "metraz_factor"));
        assertEquals("300000", orderCell(1001, 19));
    }

    @Test
    public void addRefusesALineThatIsNotFilledIn() {
        SefareshActivity entry = linesOf1001();
        pick(entry, "فرش", "شستشو", "شستشوی فرش ماشینی");
        // An empty field gives a toast, a zero gives a dialog, and a ticked box that needs details
        // given without any gives a toast; none of them writes a row.
        type(entry, R.id.editText_metrazh, "");
        type(entry, R.id.editText_tedad, "2");
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("فیلد متراژ و یا تعداد را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(entry, R.id.editText_metrazh, "0");
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("فیلد متراژ و یا تعداد نمیتواند 'صفر' باشد", dialogMessage());
        type(entry, R.id.editText_metrazh, "6");
        entry.findViewById(R.id.checkBox_shaier).performClick();
        entry.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("لطفا توضیحات را ذکر نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("tblfactor", "id_moshtari_factor=1001"));

        // in barcode mode the count field holds the scanned barcode
        new PrefsHelper().putBoolean(RuntimeEnvironment.getApplication(), "Barcode_farsh", true);
        // A fresh screen built after the pref change runs in barcode mode, so the message names
        // the empty field as the barcode.
        SefareshActivity scanning = Robolectric.buildActivity(SefareshActivity.class).setup().get();
        idle();
        pick(scanning, "فرش", "شستشو", "شستشوی فرش ماشینی");
        type(scanning, R.id.editText_metrazh, "6");
        type(scanning, R.id.editText_tedad, "");
        scanning.findViewById(R.id.button_sefaresh_add).performClick();
        assertEquals("فیلد متراژ و یا بارکد را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("tblfactor", "id_moshtari_factor=1001"));
    }
}
