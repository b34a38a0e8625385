/*
 * Shows one customer's invoice as a printable screen. From there the user can share it as an image
 * or send a text summary through WhatsApp. onCreate reads the customer id from preferences and
 * calls loadPayments before loadFactorRows, so the paid total is ready when the balance is
 * computed; it then reads the customer row to fill the header, the QR code and the message
 * templates. Totals, discount, service cost, balance, mobile and status live in static fields of
 * ShewFactorActivity, which this class both writes and reads. The options menu routes to
 * whatsAppIntent or shareArea. shareArea renders the printable layout to a bitmap, stores it in
 * the media store and hands its URI to a send intent, asking for storage permission first and
 * retrying from onRequestPermissionsResult once it is granted.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.sevinsoft.ir.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lanmedor.sdk.karen.rahyab.api.SDKManager;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.adapters.InvoiceAdapter;
import driver.sevinsoft.ir.driver.adapters.InvoiceRow;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PersianDate;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PrintActivity extends AppCompatActivity {
    /**
     * Opened and closed around each block of queries in loadPayments, loadFactorRows and onCreate;
     * created in onCreate before either loader runs.
     */
    private DataAccess myDataAccess;
    private TextView tv_name_print, tv_sum_print, tv_pardakhti_print, tv_keaie_print,
            tv_takhfif_print, tv_ganel_pardakhy_print, tv_pigir_print, wallet_name_print , wallet_tel_print  ,tv_time_print ;
    private ImageView imageView4;
    private Button actionButton ;
    private ListView list_print;
    /**
     * Rows shown in list_print, rebuilt as a new list on each loadFactorRows call.
     */
    List<InvoiceRow> values;
    /**
     * Grouping format set in onCreate as "#,##0", so 1234567 prints as "1,234,567" with no
     * decimals.
     */
    private DecimalFormat formatters;
    /**
     * Full-size QR bitmap from generateQrCode; the ImageView shows a 150x150 scaled copy of it.
     */
    Bitmap bm;
    /**
     * Collects the row number and defects text of each invoice row whose defects differ from the "
     * ندارد " marker; filled in loadFactorRows and substituted for #TEXT# in the WhatsApp and
     * description templates.
     */
    private String woutAmount = "";
    /**
     * Customer id from the IDMOSHTARI preference; every query on this screen filters on it.
     */
    private int idCustomer;


    /**
     * Takes seconds since the epoch, multiplied by 1000 for Date's milliseconds, and formats in
     * the default time zone and locale; with "H:m:s" the fields are not zero-padded, so 09:05:03
     * shows as 9:5:3.
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    private String whatsAppStr;
    /**
     * Opens a dialog prefilled with ShewFactorActivity.mobile. On confirm, it opens a
     * WhatsApp link to that number with whatsAppStr as the text. whatsAppStr is set in onCreate.
     */
    private void whatsAppIntent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        builder.setTitle("اشتراک گذاری");

        final EditText input = new EditText(this);
        builder.setView(input);
        input.setGravity(Gravity.CENTER);

        builder.setIcon(R.drawable.ic_dashboard_black_24dp);
        // The mobile comes from the customer row read in onCreate, and the cursor is moved to its
        // end so the user can edit it.
        input.setText(ShewFactorActivity.mobile);
        input.setSelection(input.length());
        builder.setMessage("ارسال مستقم واتس آپ به شماره زیر");

        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // normalize Arabic/Persian digits and separators to plain digits
                String str = input.getText().toString();
                str = str.replaceAll("١", "1");
                str = str.replaceAll("٢", "2");
                str = str.replaceAll("٣", "3");
                str = str.replaceAll("۴", "4");
                str = str.replaceAll("۵", "5");
                str = str.replaceAll("۶", "6");
                str = str.replaceAll("۷", "7");
                str = str.replaceAll("۸", "8");
                str = str.replaceAll("۹", "9");
                str = str.replaceAll("۰", "0");
                // Only digits may remain after these replacements; a space, a plus sign or a
                // letter leaves the text unparsable below.
                str = str.replaceAll(",", "");
                str = str.replaceAll("۱", "1");
                str = str.replaceAll("۲", "2");
                str = str.replaceAll("۳", "3");
                str = str.replaceAll("\u066c", "");


                try {
                    // Parsing to long drops leading zeros, so "0912345" becomes 912345 and the
                    // phone becomes "+98912345"; non-digit input throws and lands in the catch.
                    long number = Long.parseLong(str);
                    str = "+98" + number;
                    // Only the message is URL-encoded; the phone is plain digits after the leading
                    // plus sign.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s&", str,Uri.encode(whatsAppStr))));
                    startActivity(intent);
                } catch (Exception ex) {
                    // A failed parse or launch opens nothing and only resets
                    // ShewFactorActivity.reserveCount to 0.
                    ShewFactorActivity.reserveCount = 0;
                }
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Needs a view that is already laid out with a nonzero size, since createBitmap rejects a zero
     * width or height. The background is drawn first, or white when there is none, so transparent
     * areas come out white.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Sends the image URI with a read grant so the receiving app can open the media store entry;
     * any failure, such as no app handling ACTION_SEND, is only logged.
     */
    private void callShareAction(Uri bmpUri) {
        try {

            Intent share = new Intent(Intent.ACTION_SEND);

            share.putExtra(Intent.EXTRA_STREAM,  bmpUri);

            share.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );

            share.setType("image/png");

            startActivity(share);


        } catch (Exception e) {
             Log.d("TAG2", "IOException while trying to write file for Intent: "+e.getMessage());
        }
    }


    /**
     * Without storage permission this only requests it and returns; onRequestPermissionsResult
     * calls back here once it is granted.
     */
    private void shareArea() {

        try {
            if (ContextCompat.checkSelfPermission(getApplication(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(PrintActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                LinearLayout linearLayout = findViewById(R.id.linearlayout_print);
                linearLayout.setDrawingCacheEnabled(true);
                // Measuring with UNSPECIFIED specs gives the layout its full natural size, and
                // layout places it at the origin, so the whole printable area is captured rather
                // than just the part on screen.
                linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
                linearLayout.buildDrawingCache(true);
                Bitmap bitmap = viewToBitmap(linearLayout);
                linearLayout.setDrawingCacheEnabled(false);
                Uri uri = saveBitmapToGallery(bitmap); // save bitmap to the gallery
                callShareAction(uri);
            }
        } catch (Exception e) {
            // Errors are shown in the description label, replacing the text set in onCreate.
            tozihat_factor.setText(e.toString());
        }
    }

    /**
     * Returns null when the encoder rejects the input with IllegalArgumentException; a
     * WriterException goes to the caller. Set modules get the wallet_bright_foreground_holo_light
     * color and the rest get textcolor_tolbar, written row by row at index y*w+x.
     */
    Bitmap generateQrCode(String data) throws WriterException {
        BitMatrix bm;
        try {
            bm = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bm.get(x, y) ? getResources()
                        .getColor(R.color.wallet_bright_foreground_holo_light) : getResources()
                        .getColor(R.color.textcolor_tolbar);
            }
        }
        // ARGB_4444 uses half the memory per pixel of ARGB_8888, at a lower color depth.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);

        return bitmap;
    }

    /**
     * insertImage stores the bitmap in the media store under the title "Title" and returns its
     * content URI as a string, which is parsed back into a Uri for sharing.
     */
    public Uri saveBitmapToGallery(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private TextView tozihat_factor;

    /**
     * Reads every invoice row of idCustomer through a join of tblfactor, tblkhadamat and
     * tblcategory, fills list_print, sums the line prices into ShewFactorActivity.factorTotal and
     * writes the summary labels. It needs loadPayments to have run first so paymentTotal is
     * current.
     */
    public void loadFactorRows() {

        values = new ArrayList<>();
        try {
            myDataAccess.open();

            String selectionr = " f.id_moshtari_factor = '" + idCustomer + "'";
            // The cell indices below point into this column list: 0 is the defects text, 1 the
            // size, 2 the count, 3 to 5 the title parts and 8 the line price.
            String joinedCollection="f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ";
            int count = myDataAccess.countDoubleJoined(joinedCollection , "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr);
            // Reset before summing so a repeat call does not add onto an earlier total.
            ShewFactorActivity.factorTotal= 0 ;
            for (int i = 0; i < count; i++) {
                // The title joins category, service group and service title with " - ", giving
                // text such as "A - B - C".
                String title = myDataAccess.getDoubleJoinedCell(i, 3,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr)
                        + " - " +
                        myDataAccess.getDoubleJoinedCell(i, 4,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr)
                        + " - " +
                        myDataAccess.getDoubleJoinedCell(i, 5,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr);

                long quantity = Long.parseLong(myDataAccess.getDoubleJoinedCell(i, 2,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr));
                long area = Long.parseLong(myDataAccess.getDoubleJoinedCell(i, 1,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr));
                long lineTotal = Long.parseLong(myDataAccess.getDoubleJoinedCell(i, 8,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr));
                // This is the line total divided by count times size, truncated. For example,
                // 120000 / (2 * 3) = 20000. A zero count or size shows the line total instead.
                long unitPrice = quantity * area == 0 ? lineTotal : lineTotal / (quantity * area);

                String defects = myDataAccess.getDoubleJoinedCell(i, 0,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr);
                ShewFactorActivity.factorTotal = ShewFactorActivity.factorTotal + Long.parseLong(myDataAccess.getDoubleJoinedCell(i, 8,joinedCollection, "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat", "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c" , selectionr));

                {
                    Log.e("long_kol" , title) ;
                    if (!defects.equals(" ندارد ")) {
                        // Row numbers are 1-based, so the third row adds " ردیف 3-" plus its
                        // defects; the text grows across rows.
                        woutAmount = woutAmount + " ردیف " + (i + 1) + "-" + defects;
                    }
                    // Count, size and unit price are shown raw; only the line total gets the
                    // grouping format.
                    values.add(new InvoiceRow(title, quantity + "", area + "", (unitPrice) + "", formatters.format(lineTotal) + "", defects));
                }
            }
            // Discount is cell 20 and service cost is cell 15 of the customer row in tblmoshtari.
            ShewFactorActivity.discount = Long.parseLong(myDataAccess.getEmployeeCell(0, 20, "tblmoshtari", "id_moshtari=" + idCustomer));
            ShewFactorActivity.serviceCost = Long.parseLong(myDataAccess.getEmployeeCell(0, 15, "tblmoshtari", "id_moshtari=" + idCustomer));
            // The currency from the CORPETWHASH_CURRENCY preference is appended only to the
            // remaining-balance label.
            currencyUnit= new PrefsHelper().getString(PrintActivity.this , "CORPETWHASH_CURRENCY") ;
            tv_sum_print.setText(String.valueOf(formatters.format(ShewFactorActivity.factorTotal)));
            tv_pardakhti_print.setText(String.valueOf(formatters.format(ShewFactorActivity.paymentTotal)));
            tv_keaie_print.setText(String.valueOf(formatters.format(ShewFactorActivity.serviceCost)));
            tv_takhfif_print.setText(String.valueOf(formatters.format(ShewFactorActivity.discount)));
            // serviceCost and discount are this customer's, read from tblmoshtari just above. For
            // example, 500000 + 20000 - (300000 + 10000) = 210000.
            ShewFactorActivity.remainingBalance = ShewFactorActivity.factorTotal + ShewFactorActivity.serviceCost
                    - (ShewFactorActivity.paymentTotal + ShewFactorActivity.discount);

            tv_ganel_pardakhy_print.setText(formatters.format(ShewFactorActivity.remainingBalance) + " " + currencyUnit);
            tv_ganel_pardakhy_print.setGravity(Gravity.LEFT);
            // The adapter receives values directly, so the list shows the rows built above.
            InvoiceAdapter adapter = new InvoiceAdapter(this, R.layout.my_printable_activity, values);
            this.list_print.setAdapter(adapter);

            // size the list to show all rows inside the printable layout
            ListAdapter listAdapter = list_print.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    View listItem = listAdapter.getView(i, null, list_print);
                    // A spec of 0 means UNSPECIFIED, so each row reports its natural height.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }

                ViewGroup.LayoutParams params = list_print.getLayoutParams();
                // For example, 3 rows of 60px with a 2px divider give 180 + 2 * 2 = 184, so the
                // list needs no scrolling of its own inside the captured layout.
                params.height = totalHeight
                        + (list_print.getDividerHeight() * (listAdapter.getCount() - 1));
                list_print.setLayoutParams(params);
                list_print.requestLayout();
            }

        } catch (Exception ex) {
            // Any unparsable cell ends the method here, leaving later labels and the adapter
            // unset; the connection is still closed below.
            Log.e("long_kol eree" , ex+"");
        }
        myDataAccess.close();
    }

    /**
     * Sums column 7 of the joined tblpardakht and tblpay rows for idCustomer into
     * ShewFactorActivity.paymentTotal, removing commas first, so "1,500,000" adds 1500000. If a
     * value fails to parse, the sum so far is kept and the error is printed.
     */
    public void loadPayments() {
        String where = "id_moshtari_pay=" + idCustomer;
        try {
            myDataAccess.open();
            int count = this.myDataAccess.countJoined("tblpardakht", "tblpay", "tblpardakht.id_pardakht=tblpay.id_pardakht_pay", where);
            ShewFactorActivity.paymentTotal = 0;
            for (int i = 0; i < count; i++) {
                ShewFactorActivity.paymentTotal += Long.parseLong(this.myDataAccess.getJoinedCell(i, 7, "tblpardakht", "tblpay", "tblpardakht.id_pardakht=tblpay.id_pardakht_pay", where).replaceAll(",", ""));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        myDataAccess.close();
    }

    private String currencyUnit ="";



    String link_factor="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        // The POS SDK service is started only when MenuActivity.posEnabled is set.
        if(MenuActivity.posEnabled)
            SDKManager.startService(this);


        idCustomer = new PrefsHelper().getInt(this , "IDMOSHTARI");

        myDataAccess = new DataAccess(this);
        formatters = new DecimalFormat("#,##0");
        list_print = findViewById(R.id.list_print);
        tv_name_print = findViewById(R.id.tv_name_print);
        tv_pigir_print = findViewById(R.id.tv_pigir_print);
        tv_takhfif_print = findViewById(R.id.tv_takhfif_print);
        tv_keaie_print = findViewById(R.id.tv_keaie_print);
        tv_pardakhti_print = findViewById(R.id.tv_pardakhti_print);
        tv_ganel_pardakhy_print = findViewById(R.id.tv_ganel_pardakhy_print);

        tv_sum_print = findViewById(R.id.tv_sum_print);

        imageView4 = findViewById(R.id.imageView4);
      tozihat_factor = findViewById(R.id.tozihat_factor);

        // Replaced twice below; the final text is cell 21 of the customer row, then " - ", then
        // the id.
        tv_pigir_print.setText(String.valueOf(idCustomer));

        wallet_name_print = findViewById(R.id.carpetwhash_name_print);
        wallet_tel_print = findViewById(R.id.carpetwhash_tel_print);

        tv_time_print = findViewById(R.id.tv_time_print);

        actionButton = findViewById(R.id.taid);

        // Order matters: loadFactorRows computes the on-screen balance from paymentTotal, which
        // loadPayments sets.
        loadPayments();
        loadFactorRows();


        try {
            String where = "id_moshtari=" + idCustomer;
            myDataAccess.open();

            try {
                {
                     link_factor =  "http://"+new PrefsHelper().getString(PrintActivity.this , "CORPETWHASH_URL")+"/u/" +myDataAccess.getEmployeeCell(0 , 23 , "tblmoshtari" , where);
                    bm = generateQrCode(link_factor  );
                    // Only WriterException is caught here; any other exception from these lines
                    // goes to the outer catch, skipping every field set below.
                    imageView4.setImageBitmap(Bitmap.createScaledBitmap(bm, 150, 150, false));
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // Cell 5 holds the time in seconds; "0", the text "null" and an empty value all show
            // the zero placeholder.
            String timeDate = myDataAccess.getEmployeeCell(0, 5, "tblmoshtari", where);

            if (timeDate.equals("0") || timeDate.equals("null") || timeDate.equals("")) {
                tv_time_print.setText("00/00/00 00:00:00");
            } else {
                PersianDate pdate = new PersianDate(Long.parseLong(timeDate));

                String day_date = pdate.weekDayName + " - " +
                        formatTimestamp(Long.parseLong(timeDate), "H:m:s") + ", " +
                        pdate.year + "/" + pdate.month + "/" + pdate.day;

                // The label shows the weekday and the Persian date without the time.
                tv_time_print.setText( pdate.weekDayName + " " + pdate.year + "/" + pdate.month + "/" + pdate.day);
            }

            tv_pigir_print.setText(myDataAccess.getEmployeeCell(0, 1, "tblmoshtari", where) );
            // For example, 42 in cell 1 gives orderCode 1042.
            ShewFactorActivity.orderCode = Integer.parseInt(myDataAccess.getEmployeeCell(0, 1, "tblmoshtari", where)) + 1000;
            tv_name_print.setText(myDataAccess.getEmployeeCell(0, 3, "tblmoshtari", where));
            tv_pigir_print.setText(myDataAccess.getEmployeeCell(0, 21, "tblmoshtari", where)+" - "+ idCustomer);
            ShewFactorActivity.mobile = myDataAccess.getEmployeeCell(0, 8, "tblmoshtari", where);
            try {
                ShewFactorActivity.lastLatitude = Double.parseDouble(myDataAccess.getEmployeeCell(0, 9, "tblmoshtari", where));
                ShewFactorActivity.lastLongitude = Double.parseDouble(myDataAccess.getEmployeeCell(0, 10, "tblmoshtari", where));
            } catch (Exception e) {
                // A customer saved without a position has none, as in ShewFactorActivity.
                ShewFactorActivity.lastLatitude = null;
                ShewFactorActivity.lastLongitude = null;
            }
            // Status 2 keeps the confirm button visible; any other status hides it.
            ShewFactorActivity.status = Integer.parseInt(myDataAccess.getEmployeeCell(0, 12, "tblmoshtari", where));
            // factorPrice is cell 19 of the customer row, a stored total rather than the sum of
            // the rows.
            ShewFactorActivity.factorPrice = Long.parseLong(myDataAccess.getEmployeeCell(0, 19, "tblmoshtari", where));
            ShewFactorActivity.discount = Long.parseLong(myDataAccess.getEmployeeCell(0, 20, "tblmoshtari", where));
            ShewFactorActivity.serviceCost = Long.parseLong(myDataAccess.getEmployeeCell(0, 15, "tblmoshtari", where));
            // This overwrites the balance from loadFactorRows, using factorPrice in place of
            // factorTotal. #MANDEH# uses this value. The on-screen remaining label keeps the
            // earlier figure.
            ShewFactorActivity.remainingBalance = ShewFactorActivity.factorPrice + ShewFactorActivity.serviceCost
                    - (ShewFactorActivity.discount + ShewFactorActivity.paymentTotal);
            // The invoice amount adds service cost but subtracts neither discount nor payments, so
            // 480000 + 20000 = 500000.
            long invoiceAmount = ShewFactorActivity.factorPrice + ShewFactorActivity.serviceCost;
            if (ShewFactorActivity.status != 2) {
                actionButton.setVisibility(View.GONE);
            }

            wallet_name_print.setText(new PrefsHelper().getString(PrintActivity.this , "CORPETWHASH_NAME"));
            wallet_tel_print.setText(new PrefsHelper().getString(PrintActivity.this , "CORPETWHASH_TEL"));
             // replaceAll treats each placeholder as a regex and each value as a replacement
             // pattern, so a $ or backslash in a name or template value is interpreted rather than
             // copied. Placeholders are case-sensitive: this template uses #Name# while the
             // description uses #NAME#.
             whatsAppStr = new PrefsHelper().getString(PrintActivity.this ,
                    "CORPETWHASH_TXT_WATSAPP").replaceAll("#TEXT#", woutAmount)
                    .replaceAll("#Name#", tv_name_print.getText().toString())
                    .replaceAll("#MANDEH#", formatters.format(ShewFactorActivity.remainingBalance))
                    .replaceAll("#ID#", tv_pigir_print.getText().toString())
                    .replaceAll("#URL#", link_factor.toString())
                    .replaceAll("#InvoiceAmount#", invoiceAmount + "")
                    .replaceAll("#IdOrder#", idCustomer + "")
                    .replaceAll("#IdCustomer#", myDataAccess.getEmployeeCell(0, 21, "tblmoshtari", where))
                    .replaceAll("#Proprietary#", myDataAccess.getEmployeeCell(0, 23, "tblmoshtari", where));

            // The description template comes from the DESCRIOTION preference and fills only four
            // placeholders; #ID# gets the final order label text.
            String description = new PrefsHelper().getString(PrintActivity.this , "DESCRIOTION").replaceAll("#TEXT#", woutAmount)
                    .replaceAll("#NAME#", tv_name_print.getText().toString())
                    .replaceAll("#MANDEH#", formatters.format(ShewFactorActivity.remainingBalance))
                    .replaceAll("#ID#", tv_pigir_print.getText().toString());

                    tozihat_factor.setText(description);
            tozihat_factor.setGravity(Gravity.RIGHT);
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
        // Closed after the catch so the connection is released even when a read fails.
        myDataAccess.close();


        // Confirming opens CaptureSignatureActivity and finishes this screen, so Back does not
        // return here.
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrintActivity.this, CaptureSignatureActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_print_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both menu actions consume the event; other items go to the superclass.
            case R.id.action_whatsapp_pirint:
                whatsAppIntent();
                return true;
            case R.id.action_sher_pirint:
                shareArea();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is handled alike, since shareArea is the only caller of
        // requestPermissions here. A grant retries shareArea, which now passes the permission
        // check and captures the layout.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareArea();
        } else {
            Toast.makeText(PrintActivity.this, "The app was not allowed to write in your storage", Toast.LENGTH_LONG).show();
        }
    }



}
