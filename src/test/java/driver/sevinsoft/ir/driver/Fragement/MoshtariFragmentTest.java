/*
 * Exercises the order screen and its action buttons against an in-process CompanyServer and the
 * app's local order tables. Each test signs in, opens one order with openOrder, presses buttons
 * and answers the dialogs they raise, then checks the server's records, the order's local cells
 * through orderCell and count, and the activities started. Payments and lines are added to the
 * server before sign-in so the sync brings them in. Teardown resets process-wide singletons and
 * the POS flag, because the printing test starts them and later tests in the same process would
 * inherit them.
 */
package driver.sevinsoft.ir.driver.Fragement;

import static driver.sevinsoft.ir.driver.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.device.ui.DeviceManagerProvider;
import app.sevinsoft.ir.R;
import com.lanmedor.sdk.karen.rahyab.api.SDKManager;
import device.DeviceService;
import device.Printer;
import driver.sevinsoft.ir.driver.Activity.AddMoshtariActivity;
import driver.sevinsoft.ir.driver.Activity.CaptureSignatureActivity;
import driver.sevinsoft.ir.driver.Activity.Nfc;
import driver.sevinsoft.ir.driver.Activity.PardakhtActivity;
import driver.sevinsoft.ir.driver.Activity.PictureActivity;
import driver.sevinsoft.ir.driver.Activity.PrintActivity;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedIn;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import server.CompanyServer;

/** The order screen (ShewFactorActivity) and its actions (MoshtariFragment). */
@RunWith(RobolectricTestRunner.class)
public class MoshtariFragmentTest {
    /**
     * Each test method gets its own started server.
     */
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() throws Exception {
        server.stop();
        // the karen SDK and the device facade are process-wide singletons (the print test starts them)
        clear(SDKManager.class, "instance", "printerController", "deviceProvider", "cardReader");
        clear(DeviceManagerProvider.class, "instance");
        clear(app.device.impl.DeviceManager.class, "instance");
        // Turned off again because the printing test turns it on through preferences.
        MenuActivity.posEnabled = false;
    }

    private static void clear(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static String text(ShewFactorActivity screen, int id) {
        // Reads a TextView on the order screen by id as a String.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void orderScreenShowsTheSummaryAndEditsTheCustomer() {
        MenuActivity menu = signedInMenu(server);
        ActivityController<ShewFactorActivity> controller = openOrder(menu, 1001);
        ShewFactorActivity screen = controller.get();

        assertEquals("محمد محمدی", text(screen, R.id.textView_name));
        assertEquals("1001", text(screen, R.id.textView_id_moshtari));
        String details = text(screen, R.id.textView25);
        assertTrue(details, details.contains("آدرس : خیابان اول، کوچه دوم، پلاک ۳"));
        assertTrue(details, details.contains("وضعیت : دریافت نشده"));

        screen.findViewById(R.id.textView_name).performClick();
        Intent edit = started(screen, AddMoshtariActivity.class);
        // Robolectric only records started activities, so the editor is built by hand from the
        // recorded intent.
        AddMoshtariActivity editor = Robolectric.buildActivity(AddMoshtariActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.editText_name_moshtari);
        assertEquals("محمد محمدی", name.getText().toString());
        name.setText("محمد محمدی نیا");
        editor.findViewById(R.id.button_add_moshtari_sabt).performClick();

        // Pausing and resuming makes the order screen pick up the edit made in the other activity.
        controller.pause().resume();
        idle();
        assertEquals("محمد محمدی نیا", text(screen, R.id.textView_name));
        // The new name is also in cell 3 of the local order row, not only on screen.
        assertEquals("محمد محمدی نیا", orderCell(1001, 3));
    }

    @Test
    public void discountShippingAndInsuranceAreStoredWithTheOrder() {
        // A single line priced 600,000 gives the percentage a known base.
        CompanyServer.Line line = new CompanyServer.Line();
        line.id = 7;
        line.order = 1002;
        line.serviceid = 101;
        line.area = 12;
        line.count = 1;
        line.price = 600000;
        server.addLine(line);
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1002).get();

        // one or two digits are a percent of the order's lines, more an amount
        screen.findViewById(R.id.button_f_moshtari_takhfif).performClick();
        // "10" has two digits, so it is a percent: 10% of 600,000 is 60,000.
        typeInDialog("10");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60000", orderCell(1002, 20));
        screen.findViewById(R.id.button_f_moshtari_takhfif).performClick();
        // Five digits make an amount. It replaces the earlier discount rather than adding to it.
        typeInDialog("25000");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("25000", orderCell(1002, 20));

        // shipping cost: the server sent none, so the driver records it
        screen.findViewById(R.id.button_f_moshtari_service).performClick();
        typeInDialog("30000");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("30000", orderCell(1002, 15));
        // The static serviceCost holds the same amount as the order's cell 15.
        assertEquals(30000L, ShewFactorActivity.serviceCost);

        // insurance is entered in millions at 3 %; reopening shows the same millions and keeps the amount
        screen.findViewById(R.id.button_f_moshtari_insurance).performClick();
        // 2 million at 3% is 60,000.
        typeInDialog("2");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60000", orderCell(1002, 24));
        screen.findViewById(R.id.button_f_moshtari_insurance).performClick();
        // The dialog reopens showing millions, not the stored amount.
        assertEquals("2", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        // Confirming the unchanged "2" must store 60,000 again, so the conversion in both
        // directions does not drift.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60000", orderCell(1002, 24));
        // typed key by key, the zero right after the point stays: 1.05 million
        screen.findViewById(R.id.button_f_moshtari_insurance).performClick();
        EditText field = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        field.setText("");
        // Appending one key at a time passes through "1.0" on the way. The stored value is 1.05
        // million at 3%, that is 31,500.
        for (char key : "1.05".toCharArray()) field.append(String.valueOf(key));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("31500", orderCell(1002, 24));
        screen.findViewById(R.id.button_f_moshtari_insurance).performClick();
        typeInDialog(""); // cleared: no insurance
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", orderCell(1002, 24));
    }

    @Test
    public void statusChangeGoesToTheServerAndTheLocalStatusFollows() {
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1004).get();
        screen.findViewById(R.id.button_f_moshtari_status).performClick();

        // the list's last item, ready for delivery, then yes on the confirmation
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Index 4 is the list's last item.
        items.performItemClick(row(items, 4), 4, 4);
        idle();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        SignedIn.waitFor(() -> !server.requests("change_order_status").isEmpty());
        // The local status follows only after the server request, so both are waited for.
        SignedIn.waitFor(() -> "7".equals(orderCell(1004, 12)));

        assertEquals(7, server.order(1004).status);
        assertEquals("وضعیت سفارش تغییر کرد", dialogMessage());
        // After status 7, the delivery menu item is shown.
        assertTrue(ShewFactorActivity.deliveryMenuItem.isVisible());
    }

    @Test
    public void sendAtPickupAndSendEndCheckThenOpenTheInvoice() {
        // a service-at-home order (type 2) whose payment covers its lines
        CompanyServer.Order home = new CompanyServer.Order();
        home.id = 1013;
        home.company = 1;
        home.driver = 7;
        home.status = 2;
        home.type = 2;
        home.name = "خدمات در منزل";
        home.price = 300000;
        home.date = System.currentTimeMillis() / 1000;
        server.addOrder(home);
        CompanyServer.Line line = new CompanyServer.Line();
        line.id = 8;
        line.order = 1013;
        line.serviceid = 301;
        line.area = 1;
        line.count = 2;
        line.price = 300000;
        server.addLine(line);
        CompanyServer.Payment paid = new CompanyServer.Payment();
        paid.id = 3;
        paid.order = 1013;
        paid.payid = 1;
        paid.price = 300000;
        server.addPayment(paid);
        MenuActivity menu = signedInMenu(server);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, sending must stop at the location prompt.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        ShewFactorActivity screen = openOrder(menu, 1001).get();
        screen.findViewById(R.id.button_f_moshtari_send).performClick();
        assertEquals("موقعیت مکانی گوشی خود را روشن نمایید", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.findViewById(R.id.button_f_moshtari_send).performClick();
        // With GPS on, order 1001 goes straight to the printable invoice, and the order screen
        // closes.
        started(screen, PrintActivity.class);
        assertTrue(screen.isFinishing());

        ShewFactorActivity homeScreen = openOrder(menu, 1013).get();
        // A service-at-home order hides the plain send button and uses send_end instead.
        assertEquals(View.GONE, homeScreen.findViewById(R.id.button_f_moshtari_send).getVisibility());
        homeScreen.findViewById(R.id.button_f_moshtari_send_end).performClick();
        started(homeScreen, PrintActivity.class);
        assertTrue(homeScreen.isFinishing());
    }

    @Test
    public void deliverAndCloseSendsReceiveBillsAndRemovesTheOrderLocally() {
        // 1004: lines 1,150,000 + shipping 60,000 (the sign-in's sync keeps no discount); 200,000 is paid, the rest here
        CompanyServer.Payment rest = new CompanyServer.Payment();
        rest.id = 3;
        rest.order = 1004;
        rest.payid = 2;
        // 1,150,000 plus 60,000 is 1,210,000 owed. 200,000 plus this 1,010,000 pays it exactly, so
        // delivery is allowed.
        rest.price = 1010000;
        server.addPayment(rest);
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1004).get();

        screen.findViewById(R.id.button_f_moshtari_send_tahvil).performClick();
        SignedIn.waitFor(() -> !server.requests("receive_bills").isEmpty());
        // The order's local row disappears only after the receive_bills answer.
        SignedIn.waitFor(() -> orderCell(1004, 1) == null);

        assertEquals(9, server.order(1004).status);
        assertEquals(2, server.payments(1004).size());
        // The shipping cost is recorded on the server's order as 60,000.
        assertEquals(60000L, server.order(1004).versand);
        assertEquals(0, count("tblfactor", "id_moshtari_factor=1004"));
        // The order's lines and payments are deleted locally together with the order.
        assertEquals(0, count("tblpay", "id_moshtari_pay=1004"));
        assertEquals("ارسال با موفقیت انجام شد", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureComesBeforeTheInvoiceWhichPrintsOnTheTerminalPrinter() {
        // Installs the fake terminal whose printer records jobs, and the pos preference enables
        // terminal printing.
        DeviceService terminal = DeviceService.install();
        new PrefsHelper().putBoolean(RuntimeEnvironment.getApplication(), "pos", true);
        MenuActivity menu = signedInMenu(server);
        ActivityController<ShewFactorActivity> controller = openOrder(menu, 1001);
        ShewFactorActivity screen = controller.get();

        // no signature yet: the invoice asks for it first
        screen.findViewById(R.id.button_moshtari_show_factor).performClick();
        assertEquals("شما هنوز امضاء مشتری را ثبت نکردید!", dialogMessage());
        // The negative button opens signature capture.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent sign = started(screen, CaptureSignatureActivity.class);
        CaptureSignatureActivity pad = Robolectric.buildActivity(CaptureSignatureActivity.class, sign).setup().get();
        View signature = ((ViewGroup) pad.findViewById(R.id.signature_pad)).getChildAt(0);
        // A down, a move and an up, all with down time 0 and event times 0, 10 and 20 ms, draw one
        // stroke.
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 10, 0));
        pad.findViewById(R.id.button_emza_sabt).performClick();
        // Cell 16 holds the signature as Base64 text, which must decode to a valid image.
        byte[] png = Base64.decode(orderCell(1001, 16), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length) != null);
        started(pad, Nfc.class);

        // back on the order: the invoice dialog opens the printable invoice or prints on the terminal
        controller.pause().resume();
        idle();
        screen.findViewById(R.id.button_moshtari_show_factor).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button1).performClick();
        started(screen, PrintActivity.class);

        // The terminal's printer becomes ready asynchronously, so the print button is pressed only
        // after that.
        SignedIn.waitFor(() -> SDKManager.getStatus() == Printer.READY);
        screen.findViewById(R.id.button_moshtari_show_factor).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button3).performClick();
        idle();
        // Exactly one job is printed.
        assertEquals(1, terminal.printer.printed.size());
    }

    /** A small PNG picture. */
    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 bitmap encoded as PNG. PNG ignores the quality value.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void objectionPicturesFromTheGalleryAndTheCameraAreKeptWithTheOrder() throws Exception {
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1001).get();
        View addPicture = screen.findViewById(R.id.button_f_moshtari_add_pic);
        assertEquals(View.VISIBLE, addPicture.getVisibility());
        addPicture.performClick();
        PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class,
                started(screen, PictureActivity.class)).setup().get();

        pictures.findViewById(R.id.button_picture_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pictures).getNextStartedActivityForResult();
        Uri chosen = Uri.parse("content://media/external/images/media/12");
        // Makes the content resolver return these bytes for the picked URI, as a gallery provider
        // would.
        shadowOf(pictures.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(picture()));
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals("تعداد تصاویر : 1", ((TextView) pictures.findViewById(R.id.textView_picture_count)).getText().toString());

        pictures.findViewById(R.id.button_picture_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is told where to write through EXTRA_OUTPUT, so its result carries no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo where it was asked to
        File dir = new File(pictures.getFilesDir(), "pictures/1001");
        // Writes the photo into the order's picture folder under the URI's last path segment,
        // standing in for the camera app.
        Files.write(new File(dir, output.getLastPathSegment()).toPath(), picture());
        shadowOf(pictures).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals("تعداد تصاویر : 2", ((TextView) pictures.findViewById(R.id.textView_picture_count)).getText().toString());
        // Both pictures are files in that folder.
        assertEquals(2, dir.listFiles().length);
    }

    @Test
    public void orderActionsStopWhereTheirChecksFail() {
        // 80,000 is paid on 1001 against the 50,000 it owes.
        CompanyServer.Payment over = new CompanyServer.Payment();
        over.id = 3;
        over.order = 1001;
        over.payid = 1;
        over.price = 80000;
        server.addPayment(over);
        CompanyServer.Payment rest = new CompanyServer.Payment();
        rest.id = 4;
        rest.order = 1004;
        rest.payid = 1;
        // With this payment, 1004 is paid in full, 1,210,000, so only its server status stops
        // delivery below.
        rest.price = 1010000;
        server.addPayment(rest);
        MenuActivity menu = signedInMenu(server);

        // 1001: the operator's shipping cost is locked; 80,000 paid against 50,000 owed is a mismatch
        ShewFactorActivity screen = openOrder(menu, 1001).get();
        screen.findViewById(R.id.button_f_moshtari_service).performClick();
        assertEquals("مبلغ توسط اپراتور تایین شده و قابل تغییر نیست", dialogMessage());
        // The amount field is shown disabled, so the locked cost cannot be typed over.
        assertFalse(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).isEnabled());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        screen.findViewById(R.id.button_f_moshtari_send).performClick();
        assertTrue(dialogMessage(), dialogMessage().startsWith("مبلغ فاکتور با مبلغ پرداختی مطابقت ندارد"));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button on the mismatch opens payment entry, and the order screen stays
        // open.
        started(screen, PardakhtActivity.class);
        assertFalse(screen.isFinishing());

        // 1005 still owes 500,000: deliver-and-close sends nothing
        ShewFactorActivity owing = openOrder(menu, 1005).get();
        owing.findViewById(R.id.button_f_moshtari_send_tahvil).performClick();
        // The remainder is formatted with thousands separators.
        assertEquals("این فاکتور مغایرت مالی دارد. \n مبلغ باقیمانده : 500,000 ریال", dialogMessage());
        // Nothing reached receive_bills, because the check stopped before the request.
        assertTrue(server.requests("receive_bills").isEmpty());

        // 1004 was closed on the server meanwhile: the local copy goes anyway
        server.order(1004).status = 9;
        ShewFactorActivity closed = openOrder(menu, 1004).get();
        closed.findViewById(R.id.button_f_moshtari_send_tahvil).performClick();
        // Even when the server answers that the order is already closed, the local order row is
        // still removed.
        SignedIn.waitFor(() -> orderCell(1004, 1) == null);
        assertEquals("این سفارش پیش از این ثبت شده", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(closed.isFinishing());
    }
}
