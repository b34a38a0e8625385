package driver.sevinsoft.ir.driver.Fragement;

import static driver.sevinsoft.ir.driver.OrdersFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.AddMoshtariActivity;
import driver.sevinsoft.ir.driver.Activity.PrintActivity;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedIn;
import server.CompanyServer;

/** Issue 7, job 3: the order screen (ShewFactorActivity) and its actions (MoshtariFragment). */
@RunWith(RobolectricTestRunner.class)
public class MoshtariFragmentTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stop() {
        server.stop();
    }

    private static String text(ShewFactorActivity screen, int id) {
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
        AddMoshtariActivity editor = Robolectric.buildActivity(AddMoshtariActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.editText_name_moshtari);
        assertEquals("محمد محمدی", name.getText().toString());
        name.setText("محمد محمدی نیا");
        editor.findViewById(R.id.button_add_moshtari_sabt).performClick();

        controller.pause().resume();
        idle();
        assertEquals("محمد محمدی نیا", text(screen, R.id.textView_name));
        assertEquals("محمد محمدی نیا", orderCell(1001, 3));
    }

    @Test
    public void discountShippingAndInsuranceAreStoredWithTheOrder() {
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
        typeInDialog("10");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60000", orderCell(1002, 20));
        screen.findViewById(R.id.button_f_moshtari_takhfif).performClick();
        typeInDialog("25000");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("25000", orderCell(1002, 20));

        // shipping cost: the server sent none, so the driver records it
        screen.findViewById(R.id.button_f_moshtari_service).performClick();
        typeInDialog("30000");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("30000", orderCell(1002, 15));
        assertEquals(30000L, ShewFactorActivity.serviceCost);

        // insurance is entered in millions at 3 %; reopening shows the same millions and keeps the amount
        screen.findViewById(R.id.button_f_moshtari_insurance).performClick();
        typeInDialog("2");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60000", orderCell(1002, 24));
        screen.findViewById(R.id.button_f_moshtari_insurance).performClick();
        assertEquals("2", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("60000", orderCell(1002, 24));
    }

    @Test
    public void statusChangeGoesToTheServerAndTheLocalStatusFollows() {
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1004).get();
        screen.findViewById(R.id.button_f_moshtari_status).performClick();

        // the list's last item, ready for delivery, then yes on the confirmation
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(row(items, 4), 4, 4);
        idle();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        SignedIn.waitFor(() -> !server.requests("change_order_status").isEmpty());
        SignedIn.waitFor(() -> "7".equals(orderCell(1004, 12)));

        assertEquals(7, server.order(1004).status);
        assertEquals("وضعیت سفارش تغییر کرد", dialogMessage());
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
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        ShewFactorActivity screen = openOrder(menu, 1001).get();
        screen.findViewById(R.id.button_f_moshtari_send).performClick();
        assertEquals("موقعیت مکانی گوشی خود را روشن نمایید", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.findViewById(R.id.button_f_moshtari_send).performClick();
        started(screen, PrintActivity.class);
        assertTrue(screen.isFinishing());

        ShewFactorActivity homeScreen = openOrder(menu, 1013).get();
        assertEquals(View.GONE, homeScreen.findViewById(R.id.button_f_moshtari_send).getVisibility());
        homeScreen.findViewById(R.id.button_f_moshtari_send_end).performClick();
        started(homeScreen, PrintActivity.class);
        assertTrue(homeScreen.isFinishing());
    }

    @Test
    public void deliverAndCloseSendsReceiveBillsAndRemovesTheOrderLocally() {
        // 1004: lines 1,150,000 + shipping 60,000 - discount 20,000 = 1,190,000; 200,000 is paid, the rest here
        CompanyServer.Payment rest = new CompanyServer.Payment();
        rest.id = 3;
        rest.order = 1004;
        rest.payid = 2;
        rest.price = 990000;
        server.addPayment(rest);
        MenuActivity menu = signedInMenu(server);
        ShewFactorActivity screen = openOrder(menu, 1004).get();

        screen.findViewById(R.id.button_f_moshtari_send_tahvil).performClick();
        System.out.println("DBG " + dialogMessage() + " " + ShewFactorActivity.factorTotal + " " + ShewFactorActivity.serviceCost + " " + ShewFactorActivity.paymentTotal + " " + ShewFactorActivity.discount + " pays=" + count("tblpay", "id_moshtari_pay=1004"));
        SignedIn.waitFor(() -> !server.requests("receive_bills").isEmpty());
        SignedIn.waitFor(() -> orderCell(1004, 1) == null);

        assertEquals(9, server.order(1004).status);
        assertEquals(2, server.payments(1004).size());
        assertEquals(60000L, server.order(1004).versand);
        assertEquals(0, count("tblfactor", "id_moshtari_factor=1004"));
        assertEquals(0, count("tblpay", "id_moshtari_pay=1004"));
        assertEquals("ارسال با موفقیت انجام شد", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(screen.isFinishing());
    }
}
