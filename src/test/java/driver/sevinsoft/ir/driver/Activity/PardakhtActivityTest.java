/*
 * Drives the payment screen of order 1001 against a CompanyServer started for each test. Each test
 * signs in, opens the order and presses its pay button, then records, refuses and deletes
 * payments, checking after each change the balance offered in the amount field. It also covers a
 * cleared shipping cost and the card path, where the certificate check blocks the installed
 * payment app and the dialog-driven payment start is reached through reflection. Rows of the
 * payment list are read back as "title amount" strings.
 */
package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.OrdersFixture;
import driver.sevinsoft.ir.driver.payment.PaymentDialog;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.UiUtils;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import payapps.PaymentApp;
import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class PardakhtActivityTest {
    // JUnit builds a new instance for each test, so every test gets its own server, which stop()
    // shuts down.
    private final CompanyServer server = CompanyServer.start();

    // Seeded before each test, this data gives the starting balance: 300,000 line + 50,000
    // shipping − 100,000 paid = 250,000.
    @Before
    public void order() {
        // order 1001 (status 2, to pick up, shipping 50,000) with one line and one cash payment
        server.addLine(OrderFlow.line(111, 1001, 101, 6, 1, 300000, "B1001-1"));
        server.addPayment(OrderFlow.payment(90, 1001, 1, 100000));
    }

    @After
    public void stop() {
        // Left true, the static would carry the pos setting into any later test in the same run.
        MenuActivity.posEnabled = false; // read from pref "pos" by the menu; static
        server.stop();
    }

    // The order screen must be open first, because the payment screen is built from the intent its
    // pay button fired.
    private PardakhtActivity paymentScreen() {
        MenuActivity menu = OrdersFixture.signedInMenu(server);
        ShewFactorActivity order = OrdersFixture.openOrder(menu, 1001).get();
        order.findViewById(R.id.button_f_moshtari_pardakht).performClick();
        return OrderFlow.next(order, PardakhtActivity.class);
    }

    @Test
    public void paymentsListedRecordedAndDeleted() {
        PardakhtActivity pay = paymentScreen();
        EditText amount = pay.findViewById(R.id.editText_mablagh_pay);
        TextView words = pay.findViewById(R.id.textView_word_num_pay);
        ListView list = pay.findViewById(R.id.list_pardakht);

        // the balance: 300,000 + 50,000 shipping - 100,000 paid
        assertEquals("نقدی", ((Spinner) pay.findViewById(R.id.spinner_titr_pay)).getSelectedItem());
        assertEquals(List.of("نقدی 100,000"), rows(list));
        assertEquals("250,000", amount.getText().toString());
        assertEquals("دویست و پنجاه هزار ریال", words.getText().toString());

        // cash payments of 50,000 and 30,000
        amount.setText("50000");
        // Each recorded payment lowers the offered balance: 250,000 − 50,000 = 200,000, then −
        // 30,000 = 170,000.
        pay.findViewById(R.id.button_pay_sabt).performClick();
        assertEquals(List.of("نقدی 100,000", "نقدی 50,000"), rows(list));
        assertEquals("200,000", amount.getText().toString());
        amount.setText("30000");
        pay.findViewById(R.id.button_pay_sabt).performClick();
        assertEquals("170,000", amount.getText().toString());

        // empty and zero amounts are refused
        amount.setText("");
        pay.findViewById(R.id.button_pay_sabt).performClick();
        assertEquals("مبلغ را وارد نمایید", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        pay.findViewById(R.id.button_pay_sabt).performClick();
        assertEquals("مبلغ نمیتواند صفر باشد", ShadowToast.getTextOfLatestToast());
        // Neither refusal adds a row, so the list still holds the seeded payment and the two
        // recorded ones.
        assertEquals(3, list.getAdapter().getCount());

        // deleting the 50,000 leaves the others
        OrdersFixture.tap(list, 1);
        // Tapping row 1, the 50,000 payment, opened this confirmation; its negative button
        // performs the delete, and the balance rises to 170,000 + 50,000 = 220,000.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        OrdersFixture.idle();
        assertEquals(List.of("نقدی 100,000", "نقدی 30,000"), rows(list));
        assertEquals("220,000", amount.getText().toString());
    }

    /** The driver cleared the shipping cost on the order screen: the balance is the line less what was paid. */
    @Test
    public void balanceWithTheShippingCostCleared() {
        // Both the server record and the order screen's shipping field are emptied, so the payment
        // screen computes 300,000 − 100,000 = 200,000.
        server.order(1001).versand = 0;
        ShewFactorActivity order = OrdersFixture.openOrder(OrdersFixture.signedInMenu(server), 1001).get();
        order.findViewById(R.id.button_f_moshtari_service).performClick();
        OrdersFixture.typeInDialog("");
        OrdersFixture.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        order.findViewById(R.id.button_f_moshtari_pardakht).performClick();
        PardakhtActivity pay = OrderFlow.next(order, PardakhtActivity.class);
        assertEquals("200,000", ((EditText) pay.findViewById(R.id.editText_mablagh_pay)).getText().toString());
    }

    @Test
    public void cardTitleWithPosOnStartsNoPaymentAppHereAndSepehrChoiceShowsTheResult() throws Exception {
        // the spinner leaves out the last two titles: with two more titles after them, card (id 2) is listed
        server.addPayType(payType(4, "چک"));
        server.addPayType(payType(5, "اعتباری"));
        // Written before paymentScreen() signs in, because the menu reads this pref at that point.
        new PrefsHelper().putBoolean(RuntimeEnvironment.getApplication(), "pos", true);
        PaymentApp sepehr = new PaymentApp("com.lanmedor.rahyab.sepehr",
                "com.lanmedor.rahyab.sepehr.activities.CardPaymentActivity").install();
        PardakhtActivity pay = paymentScreen();
        Spinner titles = pay.findViewById(R.id.spinner_titr_pay);
        ListView list = pay.findViewById(R.id.list_pardakht);
        // Five titles minus the two left out leaves three, with card at index 1 after cash at 0.
        assertEquals(3, titles.getCount());
        titles.setSelection(1);
        OrdersFixture.idle();
        assertEquals("کارت به کارت", titles.getSelectedItem());

        // the payment app's certificate is not the pinned one: no payment starts and nothing is recorded
        pay.findViewById(R.id.button_pay_sabt).performClick();
        OrdersFixture.idle();
        // No activity is started and the balance stays 250,000, so a refused app leaves the order
        // as it was.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(List.of("نقدی 100,000"), rows(list));
        assertEquals("250,000", ((EditText) pay.findViewById(R.id.editText_mablagh_pay)).getText().toString());

        // on a SEPEHR terminal the type is asked first (PaymentDialog); the answer goes to the payment app
        Method start = PardakhtActivity.class.getDeclaredMethod("startSepehrPayment", String.class, String.class, Object[].class);
        start.setAccessible(true);
        // The callback receives the type picked in PaymentDialog and passes it on with the order
        // id and the amount as strings; a reflection failure is rethrown as AssertionError, so the
        // test fails with its cause.
        UiUtils.showDialogOnUiThread(pay, new PaymentDialog(pay, (type) -> {
            try {
                start.invoke(pay, "1001", "250000", type);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }));
        OrdersFixture.idle();
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btn_normal_purchase).performClick();
        // The normal-purchase button both closes the dialog and sends the request, which carries
        // paymentMethod 0 and the unformatted amount.
        assertFalse(choice.isShowing());
        android.content.Intent request = sepehr.takeRequest();
        assertEquals(0, request.getIntExtra("paymentMethod", -1));
        assertEquals("250000", request.getStringExtra("externalPurchaseAmount"));
        // Approving answers the request as the payment app would. The payment screen then starts
        // ResultActivity, with the success heading and the invoice code and amount in its lines.
        sepehr.approve(request);

        ResultActivity result = OrderFlow.next(pay, ResultActivity.class);
        assertEquals("پرداخت با موفقیت انجام شد.",
                ((TextView) result.findViewById(R.id.textView_result_heading)).getText().toString());
        String lines = ((TextView) result.findViewById(R.id.textView_result_lines)).getText().toString();
        assertTrue(lines, lines.contains("کد فاکتور: 1001"));
        assertTrue(lines, lines.contains("مبلغ تراکنش: 250000"));
    }

    private static CompanyServer.PayType payType(int id, String title) {
        CompanyServer.PayType t = new CompanyServer.PayType();
        t.id = id;
        t.company = 1;
        t.title = title;
        return t;
    }

    // Idles first so the adapter reflects the last add or delete, then joins each row's title and
    // amount with a space, such as the seeded row's title followed by 100,000.
    private static List<String> rows(ListView list) {
        OrdersFixture.idle();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = OrdersFixture.row(list, i);
            r.add(((TextView) row.findViewById(R.id.textView_onvan_pay)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textView_mablagh_pay)).getText());
        }
        return r;
    }
}
