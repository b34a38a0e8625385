/*
 * Checks the invoice screen of order 1001, both as reached from the order screen's send button and
 * as built straight from the stored customer id. The first test reads each cell, the totals and
 * the decoded QR link. It then shares the invoice as a PNG written to a captured MediaStore
 * stream, sends the company's filled-in message template through WhatsApp, and confirms into the
 * signature screen. The second test shows that a missing position and a line of no size still
 * render the whole invoice.
 */
package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.OrdersFixture;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;
import server.CompanyServer;

/**
 * Native graphics gives bitmaps real pixels, which the QR decode and the measured shared image
 * both depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class PrintActivityTest {
    private final CompanyServer server = CompanyServer.start();

    @Before
    public void order() {
        // order 1001 (to pick up, shipping 50,000): one carpet of 6 m² at 300,000, 100,000 paid in cash
        server.addLine(OrderFlow.line(111, 1001, 101, 6, 1, 300000, "B1001-1"));
        server.addPayment(OrderFlow.payment(90, 1001, 1, 100000));
        server.order(1001).price = 300000;
        // Each placeholder is filled from the order. #InvoiceAmount# becomes 300,000 + 50,000
        // shipping = 350000, unformatted; #MANDEH# becomes the formatted balance 250,000;
        // #IdOrder# becomes 1001 and #IdCustomer# 501. The ampersand and the newline check that
        // the text survives query encoding in the link.
        server.company(1).txt = "#Name# گرامی، مبلغ فاکتور #InvoiceAmount# و مانده #MANDEH# ریال، سفارش #IdOrder# مشتری #IdCustomer#: #URL#\nشستشو & رفوگری";
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void invoiceSharedAndConfirmed() throws Exception {
        // the pickup's send button on the order screen leads to the invoice
        ShewFactorActivity order = OrdersFixture.openOrder(OrdersFixture.signedInMenu(server), 1001).get();
        order.findViewById(R.id.button_f_moshtari_send).performClick();
        PrintActivity print = OrderFlow.next(order, PrintActivity.class);

        ListView list = print.findViewById(R.id.list_print);
        assertEquals(1, list.getAdapter().getCount());
        View row = OrdersFixture.row(list, 0);
        // The single carpet row shows count 1, area 6, the unit price 300,000 / 6 = 50000 left
        // unformatted, and the formatted line total.
        assertEquals("فرش - شستشو - شستشوی فرش ماشینی", text(row, R.id.textView31));
        assertEquals("1", text(row, R.id.textView30));
        assertEquals("6", text(row, R.id.textView29));
        assertEquals("50000", text(row, R.id.textView28));
        assertEquals("300,000", text(row, R.id.textView27));
        assertEquals("300,000", text(print, R.id.tv_sum_print));
        assertEquals("50,000", text(print, R.id.tv_keaie_print));
        assertEquals("0", text(print, R.id.tv_takhfif_print));
        assertEquals("100,000", text(print, R.id.tv_pardakhti_print));
        // Balance: 300,000 + 50,000 shipping − 0 discount − 100,000 paid = 250,000.
        assertEquals("250,000 ریال", text(print, R.id.tv_ganel_pardakhy_print));
        assertEquals("محمد محمدی", text(print, R.id.tv_name_print));
        assertEquals("501 - 1001", text(print, R.id.tv_pigir_print));
        assertEquals("قالیشویی نمونه", text(print, R.id.carpetwhash_name_print));
        assertEquals("http://wash.example/u/q5001", qr(print.findViewById(R.id.imageView4)));

        // share as an image
        Uri stored = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Fixing the next insert id at 1 makes the screen's MediaStore insert return the Uri built
        // above, and the registered stream captures the PNG bytes written to it.
        shadowOf(print.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(print.getContentResolver()).registerOutputStream(stored, gallery);
        shadowOf(print).clickMenuItem(R.id.action_sher_pirint);
        Intent share = shadowOf(print).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(stored, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        Bitmap image = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        View invoice = print.findViewById(R.id.linearlayout_print);
        // The image is the invoice layout drawn whole: its height equals the layout's measured
        // height, and its width covers at least the screen.
        assertEquals(invoice.getMeasuredHeight(), image.getHeight());
        assertTrue(image.getWidth() >= print.getWindow().getDecorView().getWidth()); // as wide as the screen's rows
        assertEquals(1, ((TextView) print.findViewById(R.id.tv_ganel_pardakhy_print)).getLineCount()); // an amount unsplit

        // WhatsApp to the customer's mobile with the company's text filled in
        shadowOf(print).clickMenuItem(R.id.action_whatsapp_pirint);
        AlertDialog whatsApp = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button sends to the customer's mobile, whose number goes into the link's
        // phone parameter.
        whatsApp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrdersFixture.idle();
        Intent send = shadowOf(print).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, send.getAction());
        assertTrue(send.getDataString().startsWith("https://api.whatsapp.com/send?phone=+989130000001&text="));
        assertEquals("محمد محمدی گرامی، مبلغ فاکتور 350000 و مانده 250,000 ریال، سفارش 1001 مشتری 501: "
                + "http://wash.example/u/q5001\nشستشو & رفوگری", send.getData().getQueryParameter("text"));

        // confirm: the customer signs next
        print.findViewById(R.id.taid).performClick();
        // Confirming hands over to the signature screen and finishes the invoice.
        assertEquals(CaptureSignatureActivity.class.getName(),
                shadowOf(print).getNextStartedActivity().getComponent().getClassName());
        assertTrue(print.isFinishing());
    }

    /** A customer saved without a position, and a repair line of no size: the whole invoice still shows. */
    @Test
    public void invoiceWithoutPositionAndWithALineOfNoSize() {
        // Blank coordinates and a size-0 repair line at 200,000 make the sum 300,000 + 200,000 =
        // 500,000 and the balance 500,000 + 50,000 − 100,000 = 450,000.
        server.order(1001).latitude = "";
        server.order(1001).longitude = "";
        server.addLine(OrderFlow.line(112, 1001, 103, 0, 1, 200000, "B1001-2"));
        OrdersFixture.signedInMenu(server);
        // Built with no intent, the screen takes the order from the IDMOSHTARI pref, so the pref
        // is written before the build.
        new PrefsHelper().putInt(RuntimeEnvironment.getApplication(), "IDMOSHTARI", 1001);
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class).setup().get();

        assertEquals(2, ((ListView) print.findViewById(R.id.list_print)).getAdapter().getCount());
        assertEquals("500,000", text(print, R.id.tv_sum_print));
        assertEquals("450,000 ریال", text(print, R.id.tv_ganel_pardakhy_print));
        assertEquals("فرش ها پس از شستشو تا ده روز تحویل می شوند", text(print, R.id.tozihat_factor));
    }

    // There are two overloads because View and Activity share no supertype that declares
    // findViewById.
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // Copies the drawable's ARGB pixels into a luminance source and decodes it with zxing's QR
    // reader. A drawable that is not a BitmapDrawable fails the cast, and an image with no
    // readable code makes decode throw.
    private static String qr(ImageView image) throws Exception {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
