/*
 * Builds the receipt as one vertical LinearLayout of right-aligned black TextViews, each the fixed
 * paper width. The order is: header lines, a block per row closed by a dashed line, the totals,
 * then an optional QR code with its link. createView reads only the constructor values and the
 * CORPETWHASH_URL preference, so the same instance can build the view again.
 */
package driver.sevinsoft.ir.driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lanmedor.sdk.karen.rahyab.api.ViewFactory;

import driver.sevinsoft.ir.driver.adapters.InvoiceRow;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The receipt printed on the terminal's printer: MoshtariFragment hands it to the karen SDK,
 * which measures the View built here and prints it as a bitmap. Rows are InvoiceRow as
 * MoshtariFragment builds them: title, count, area, unit price, line price, description.
 */
public class ReceiptView implements ViewFactory {

    /** Paper width of the terminal's printer in pixels. */
    private static final int PAPER_WIDTH = 384;

    /**
     * Printed in list order. An empty list prints only the header and the totals.
     */
    private final List<InvoiceRow> rows;
    private final String customerName;
    private final String orderCode;
    private final String receiveTime;
    private final long totalFactor;
    /**
     * -1 means no shipping cost is recorded. Any other value, 0 included, is printed and added to
     * the remaining amount.
     */
    private final long serviceCost;
    private final long discount;
    private final long totalPaid;
    private final String linkCode;

    public ReceiptView(List<InvoiceRow> rows, String customerName, String orderCode, String receiveTime,
                       long totalFactor, long serviceCost, long discount, long totalPaid, String linkCode) {
        this.rows = rows;
        this.customerName = customerName;
        this.orderCode = orderCode;
        this.receiveTime = receiveTime;
        this.totalFactor = totalFactor;
        this.serviceCost = serviceCost;
        this.discount = discount;
        this.totalPaid = totalPaid;
        this.linkCode = linkCode;
    }

    @Override
    public View createView(Context context) {
        // Groups thousands and drops fractions using the default locale's symbols, e.g. 1250000
        // becomes 1,250,000 where the locale uses commas. Only the totals go through it; row
        // prices print as InvoiceRow returns them.
        DecimalFormat formatter = new DecimalFormat("#,##0");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Keeps the measured view at least as wide as the paper, even when every line is short.
        root.setMinimumWidth(PAPER_WIDTH);

        addLine(context, root, "نام : " + customerName, 24);
        addLine(context, root, "شماره پیگیری : " + orderCode, 22);
        // A null receive time prints a not-recorded label instead of the text null.
        addLine(context, root, "دریافت : " + (receiveTime == null ? "ثبت نشده است" : receiveTime), 20);
        addLine(context, root, "--------------------------------", 20);

        for (InvoiceRow row : rows) {
            addLine(context, root, row.getTitle(), 22);
            addLine(context, root, "تعداد : " + row.getCount() + "   متراژ : " + row.getArea(), 20);
            addLine(context, root, "فی : " + row.getUnitPrice() + "   مبلغ : " + row.getTotal(), 20);
            // The description line is added only when there is text; null and an empty string both
            // skip it.
            if (row.getDescription() != null && !row.getDescription().equals("")) {
                addLine(context, root, "توضیحات : " + row.getDescription(), 20);
            }
            addLine(context, root, "--------------------------------", 20);
        }

        // serviceCost -1 means no shipping cost is recorded; it is then left out of the remaining.
        long service = serviceCost == -1 ? 0 : serviceCost;
        // Example: totalFactor 500000, serviceCost 20000, totalPaid 300000 and discount 50000 give
        // 500000 + 20000 - 350000 = 170000. With serviceCost -1 the same numbers give 150000. The
        // result is negative when paid plus discount exceed the total.
        long remaining = totalFactor + service - (totalPaid + discount);
        addLine(context, root, "جمع فاکتور : " + formatter.format(totalFactor), 22);
        addLine(context, root, "حمل و نقل : " + (serviceCost == -1 ? "ثبت نشده است" : formatter.format(serviceCost)), 22);
        addLine(context, root, "تخفیف : " + formatter.format(discount), 22);
        addLine(context, root, "پرداختی : " + formatter.format(totalPaid), 22);
        addLine(context, root, "باقیمانده : " + formatter.format(remaining), 24);

        if (linkCode != null && !linkCode.equals("")) {
            // The host comes from the CORPETWHASH_URL preference with no scheme; the link is
            // always built with http.
            String link = "http://" + new PrefsHelper().getString(context, "CORPETWHASH_URL") + "/u/" + linkCode;
            try {
                // Draws a 200 by 200 pixel code, centred on the line. encodeBitmap throws
                // WriterException when the text cannot be encoded.
                Bitmap qr = new BarcodeEncoder().encodeBitmap(link, BarcodeFormat.QR_CODE, 200, 200);
                ImageView image = new ImageView(context);
                image.setImageBitmap(qr);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                root.addView(image, params);
            } catch (Exception e) {
                // the link is still printed as text below
            }
            addLine(context, root, link, 18);
        }
        return root;
    }

    private void addLine(Context context, LinearLayout root, String text, int sizeSp) {
        TextView line = new TextView(context);
        line.setText(text);
        line.setTextColor(Color.BLACK);
        line.setTextSize(sizeSp);
        line.setGravity(Gravity.RIGHT);
        // Each line spans the full paper width, so right gravity puts the text against the paper's
        // right edge. WRAP_CONTENT height lets long text wrap onto more lines.
        root.addView(line, new LinearLayout.LayoutParams(PAPER_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
