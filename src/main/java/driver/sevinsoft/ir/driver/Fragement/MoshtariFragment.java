/*
 * Shows one order from the local database and lets the driver edit it, check its totals and send
 * it to the server. The order id comes from the IDMOSHTARI preference. loadFactor fills the
 * customer fields, the static order state on ShewFactorActivity, the visible buttons and the
 * shared alertDialog. onViewCreated must build myData and run loadFactor before sumPardakht and
 * setClickEvent, because those read idMoshtari and costMoshtari. The edit dialogs write single
 * columns of tblmoshtari and update the matching ShewFactorActivity fields. sendStatus and
 * submitReceiveBills post to MenuActivity.baseUrl with Volley; a successful bill submission
 * deletes the order's local rows.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.sevinsoft.ir.R;

import com.lanmedor.sdk.karen.rahyab.api.SDKManager;

import driver.sevinsoft.ir.driver.Activity.AddMoshtariActivity;
import driver.sevinsoft.ir.driver.Activity.CaptureSignatureActivity;
import driver.sevinsoft.ir.driver.Activity.PardakhtActivity;
import driver.sevinsoft.ir.driver.Activity.PictureActivity;
import driver.sevinsoft.ir.driver.Activity.PrintActivity;
import driver.sevinsoft.ir.driver.Activity.SefareshActivity;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.ReceiptView;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.NumberFormatWatcher;
import driver.sevinsoft.ir.driver.util.PersianDate;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;
import driver.sevinsoft.ir.driver.adapters.InvoiceRow;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */

public class MoshtariFragment extends Fragment {
    /**
     * Replaces each listed Persian or Arabic-Indic digit character with its ASCII digit and leaves
     * every other character as it is. submitReceiveBills uses it on the stored discount before
     * posting it, so the server receives digits that parse as plain numbers.
     */
    public String toLatinDigits(String input) {
        return input
                .replace("\u06f0", "0")
                .replace("\u06f1", "1")
                .replace("\u06f2", "2")
                .replace("\u0663", "3")
                .replace("\u0664", "4")
                .replace("\u06f5", "5")
                .replace("\u0666", "6")
                .replace("\u0667", "7")
                .replace("\u06f8", "8")
                .replace("\u06f9", "9");
    }
    /**
     * Created in onViewCreated before any query. Every method opens it before a batch of reads or
     * writes and closes it afterward, so no call keeps it open across user actions.
     */
    private DataAccess myData;
    /**
     * Bound in onViewCreated. textView_tarikh holds the multi-line details text that loadFactor
     * builds, and the error paths overwrite it.
     */
    private TextView textView_nameMothatri, textView_id_moshtari, textView_tarikh;
    /**
     * Bound in onViewCreated. Their visibility is set again on every loadFactor, first from the
     * ACCESS preference and then from the order status.
     */
    private Button button_f_moshtari_factor, button_f_moshtari_send, button_f_moshtari_pardakht, button_f_moshtari_service, button_f_moshtari_takhfif,
            button_f_moshtari_send_tahvil, button_f_moshtari_send_end, button_moshtari_show_factor, button_f_moshtari_status,
            button_f_moshtari_emza, button_f_moshtari_insurance, button_f_moshtari_add_pic;

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_moshtari, container, false);
    }

    @Override
    public void onResume() {
        // onResume also runs after onViewCreated, so on first display loadFactor runs twice. Later
        // resumes re-read the row, so edits written while another activity was in front appear
        // here.
        super.onResume();
        loadFactor();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must exist before loadFactor and sumPardakht below, since both open it at once.
        myData = new DataAccess(getActivity());
        // SDKManager.startService is called only on devices flagged isPosDevice; showFactorReport later calls
        // into the same SDK.
        if (MenuActivity.posEnabled) {
            // The SDK service is started only when MenuActivity.posEnabled is set.
            // showFactorReport depends on it and prints nothing unless SDKManager reports status
            // 1.
            SDKManager.startService(getActivity());
        }
        textView_nameMothatri = view.findViewById(R.id.textView_name);
        textView_id_moshtari = view.findViewById(R.id.textView_id_moshtari);
        textView_tarikh = view.findViewById(R.id.textView25);
        button_f_moshtari_status = view.findViewById(R.id.button_f_moshtari_status);
        button_f_moshtari_factor = view.findViewById(R.id.button_f_moshtari_factor);
        button_f_moshtari_pardakht = view.findViewById(R.id.button_f_moshtari_pardakht);
        button_f_moshtari_service = view.findViewById(R.id.button_f_moshtari_service);
        button_f_moshtari_emza = view.findViewById(R.id.button_f_moshtari_emza);
        button_f_moshtari_send = view.findViewById(R.id.button_f_moshtari_send);
        button_f_moshtari_send_end = view.findViewById(R.id.button_f_moshtari_send_end);
        button_f_moshtari_send_tahvil = view.findViewById(R.id.button_f_moshtari_send_tahvil);
        button_moshtari_show_factor = view.findViewById(R.id.button_moshtari_show_factor);
        button_f_moshtari_takhfif = view.findViewById(R.id.button_f_moshtari_takhfif);
        button_f_moshtari_insurance = view.findViewById(R.id.button_f_moshtari_insurance);
        button_f_moshtari_add_pic = view.findViewById(R.id.button_f_moshtari_add_pic);

        // Read once here. editHazine, editTakhfif and editInsurance show this text in their
        // prompts.
        currency = new PrefsHelper().getString(getActivity(), "CORPETWHASH_CURRENCY");
        // loadFactor sets idMoshtari and costMoshtari, and sumPardakht and the click handlers rely
        // on both, so this order must stay.
        loadFactor();
        sumPardakht();
        setClickEvent();
        try {
            // Location updates are requested only when the status loaded by loadFactor is at least
            // 2.
            if(ShewFactorActivity.status>=2){
                ShewFactorActivity.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // If neither fine nor coarse location is granted, the method returns without
                // requesting updates. This is safe only because nothing else follows in the
                // method.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Minimum time 0 and distance 0 ask for every GPS fix. The host activity is cast
                // to LocationListener; if it does not implement it, the ClassCastException lands
                // in the catch below.
                ShewFactorActivity.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, (LocationListener) getActivity());
            }
        } catch (Exception e) {
            // Replaces the whole details text that loadFactor just wrote.
            textView_tarikh.setText("Error 003 : " + e.toString());
        }
    }

    /**
     * Filled by loadFactor from column 1; shown in the id view, the share text and the receipt.
     */
    private String codeCard;
    private String nameMoshtari;
    private String tel;
    private String mobail;
    private String address;
    private String descriptin;
    /**
     * Column 23 of tblmoshtari. It is passed to ReceiptView and also makes up the /u/ share links.
     */
    private String linkMoshtari;
    private ProgressDialog progressDialog;
    /**
     * Created by loadFactor on each load. checkAndPrint and the show-factor handler change its
     * message and buttons and show it. Buttons set on it stay until loadFactor creates a new
     * dialog.
     */
    private AlertDialog alertDialog;
    private RequestQueue requestQueue;
    /**
     * Comes from the IDMOSHTARI preference in loadFactor and is concatenated into every where
     * clause, sometimes quoted and sometimes not.
     */
    private int idMoshtari;
    private String vaziatFactor;
    /**
     * Raw text of column 15. The send and print handlers treat "-1" or an empty string as no
     * transport cost recorded.
     */
    private String costMoshtari;
    private String currency;

    /**
     * A dialog with two buttons. alert_button1 opens PrintActivity, and alert_button3 prints
     * through the POS SDK by calling showFactorReport. Each handler cancels the dialog before
     * acting, so it does not remain behind the next screen.
     */
    private void showPrint() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alertdialog_print_layout, null);
        dialog.setView(dialogView);
        Button alert_button1 = dialogView.findViewById(R.id.alert_button1);
        Button alert_button3 = dialogView.findViewById(R.id.alert_button3);
        final AlertDialog printDialog = dialog.create();

        alert_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printDialog.cancel();
                Intent intent = new Intent(getActivity(), PrintActivity.class);
                startActivity(intent);
            }
        });
        alert_button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printDialog.cancel();
                showFactorReport();

            }
        });
        printDialog.show();
    }

    /**
     * Builds receipt rows for the current order from tblfactor joined with tblkhadamat and
     * tblcategory. Cell indexes follow the select list: 0 tozihat, 1 metraz, 2 tedad, 3 category,
     * 4 daste_khadamat, 5 khadamat, 8 price_factor. Side effect: recomputes
     * ShewFactorActivity.factorTotal. On any exception it shows Error 005, skips myData.close and
     * returns the rows built so far.
     */
    private List<InvoiceRow> archiveFactorAndPrintReport() {
        List<InvoiceRow> factorList = new ArrayList<InvoiceRow>();
        DecimalFormat formatter = new DecimalFormat("#,##0");
        try {
            // Opened here, but it is closed only on the success path at the end of the try.
            myData.open();
            // The id is quoted in this where clause. It is reused for the count and for every cell
            // read below.
            String where = " f.id_moshtari_factor = '" + idMoshtari + "'";
            // Gives the number of joined factor lines. Every getDoubleJoinedCell call below
            // repeats the same select list, joins and where, so the cell indexes are positions in
            // that select list.
            int countRow = myData.countDoubleJoined("f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                    "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                    "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                    "tblcategory AS c", where);

            // Reset before summing, so repeated print requests do not add to an earlier total.
            ShewFactorActivity.factorTotal = 0L;
            for (int i = 0; i < countRow; i++) {
                // The row title joins category, service group and service title with " - ", for
                // example "A - B - C".
                String titr = myData.getDoubleJoinedCell(i, 3, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                        "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k", "k.id_category_khadamat = c.id_category", "tblcategory AS c", where) +
                        " - " + myData.getDoubleJoinedCell(i, 4, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                        "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c", where) + " - " +
                        myData.getDoubleJoinedCell(i, 5, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                                "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                                "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                                "tblcategory AS c", where);

                // tedad and metraj must hold whole numbers. Any other text throws, ends the loop
                // and shows Error 005, and the rows built so far are returned.
                long tedad = Long.parseLong(myData.getDoubleJoinedCell(i, 2, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                        "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c", where));
                long metraj = Long.parseLong(myData.getDoubleJoinedCell(i, 1, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                        "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c", where));
                long jam = Long.parseLong(myData.getDoubleJoinedCell(i, 8, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                        "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c", where));

                // Unit price is derived by integer division, truncating. Example: jam 1,500,000,
                // tedad 2, metraj 6 gives 125,000. A zero tedad or metraj (not measured yet) gives
                // jam as the unit price. A non-integer meterage fails parseLong, which ends
                // the loop at Error 005.
                long gheymat = tedad * metraj == 0 ? jam : jam / (tedad * metraj);
                String description = myData.getDoubleJoinedCell(i, 0, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                        "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c", where);
                // factorTotal is the sum of line totals (price_factor), not of unit price times
                // quantity.
                ShewFactorActivity.factorTotal += Long.parseLong(myData.getDoubleJoinedCell(i, 8, "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor, f.price_factor ",
                        "tblfactor AS f", "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k", "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c", where));
                // Quantity and meterage pass through as plain numbers. Unit price and line total
                // are formatted with grouping, so 125000 appears as "125,000".
                factorList.add(new InvoiceRow(titr, "" + tedad, "" + metraj, "" + formatter.format(gheymat), "" + formatter.format(jam), description));
            }
            myData.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error 005", Toast.LENGTH_SHORT).show();
        }
        return factorList;
    }

    private void showFactorReport() {
        // Nothing is printed and no message is shown unless SDKManager.getStatus() returns 1.
        if (SDKManager.getStatus() == 1) {
            // Arguments are evaluated left to right, so factorTotal is read after
            // archiveFactorAndPrintReport has recomputed it. receiveTime stays null if loadFactor
            // never found a receive time.
            ReceiptView rcv = new ReceiptView(archiveFactorAndPrintReport(), nameMoshtari, codeCard, receiveTime, ShewFactorActivity.factorTotal, ShewFactorActivity.serviceCost, ShewFactorActivity.discount, ShewFactorActivity.paymentTotal, linkMoshtari);
            // The receipt view is handed to the SDK terminal view, and the two remaining arguments
            // are passed as null.
            SDKManager.showTerminalView(getActivity(), rcv, null, null);
        }
    }

    /**
     * Set by loadFactor only when a receive time was found. It keeps a value from an earlier load
     * otherwise.
     */
    private String receiveTime;

    /**
     * Runs before final printing. It re-reads the order row, requires GPS to be on and the status
     * column to be "2", and requires the balance to be non-negative before it opens PrintActivity
     * and finishes the host activity.
     */
    private void checkAndPrint() {
        myData.open();
        String where = "id_moshtari = '" + idMoshtari + "'";
        myData.getCellWhere(0, 16, "tblmoshtari", where);
        // Column 12 is the order status as text; only "2" passes the check below.
        String vaziat = myData.getCellWhere(0, 12, "tblmoshtari", where);
        myData.getCellWhere(0, 26, "tblmoshtari", where);
        // Refreshes the cached transport cost from column 15 so the later handlers see the stored
        // value.
        costMoshtari = myData.getCellWhere(0, 15, "tblmoshtari", where);
        // mand is serviceCost + factorPrice − (paymentTotal + discount). Example: 200,000 +
        // 1,000,000 − (1,100,000 + 50,000) = 50,000, which prints. With payments of 1,300,000 it
        // is −100,000, and the mismatch dialog is shown instead.
        long mand = ShewFactorActivity.serviceCost + ShewFactorActivity.factorPrice - (ShewFactorActivity.paymentTotal + ShewFactorActivity.discount);
        // Closed before any dialog or activity starts, so nothing below holds the database open.
        myData.close();
        Log.e("service", costMoshtari);

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on does not pass this test.
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gps_enabled){
            alertDialog.setMessage("موقعیت مکانی گوشی خود را روشن نمایید");
            // The positive button on the shared dialog is replaced with one that opens the system
            // location settings. The neutral button set by loadFactor stays as well.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "تنظیمات", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(intent);


                }
            });
            alertDialog.show();
        }
        else {
            if(vaziat.equals("2")){
                if(mand >= 0) {
                    startActivity(new Intent(getActivity(), PrintActivity.class));
                    // Finishing the host activity after starting PrintActivity means the back
                    // button does not return to this order.
                    getActivity().finish();
                }
                else {
                    // The difference line uses the same formula as mand above, and the amounts are
                    // printed as raw numbers without grouping.
                    alertDialog.setMessage("مبلغ فاکتور با مبلغ پرداختی مطابقت ندارد \n"
                            + "مبلغ فاکتور : " + ShewFactorActivity.factorPrice
                            + "\n"
                            + "مبلغ پرداختی : " + ShewFactorActivity.paymentTotal
                            + "\n"
                            + "مبلغ حمل و نقل : " + ShewFactorActivity.serviceCost
                            + "\n"
                            + "مبلغ تخفیف : " + ShewFactorActivity.discount
                            + "\n"
                            + "ماتفاوت : " + (ShewFactorActivity.serviceCost + ShewFactorActivity.factorPrice - (ShewFactorActivity.paymentTotal + ShewFactorActivity.discount)));
                    // Adds a button that opens PardakhtActivity so the driver can record the
                    // missing payment. On later shows of the same dialog it stays next to any
                    // button set earlier.
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ثبت پرداختی", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), PardakhtActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
            else {
                // Any status other than "2" ends here with a plain message and prints nothing.
                showMessage("وضعیت سفارش ارسال به راننده نمیباشد");
            }
        }

    }

    /**
     * Opens AddMoshtariActivity with the order id and the contact fields that the last loadFactor
     * cached. The SENDER_KEY extra tells that activity where the request came from.
     */
    private void editNameMoshtari() {
        Intent intent = new Intent(getActivity().getBaseContext(), AddMoshtariActivity.class);
        intent.putExtra("SENDER_KEY", "MyFragment");
        intent.putExtra("ID_ORDER_KEY", idMoshtari);
        intent.putExtra("NAME_KEY", nameMoshtari);
        intent.putExtra("TEL_KEY", tel);
        intent.putExtra("MOBAIL_KEY", mobail);
        intent.putExtra("ADRESS_KEY", address);
        intent.putExtra("DESCRIPTIN_KEY", descriptin);
        getActivity().startActivity(intent);
    }

    /**
     * Edits the transport cost. When the stored cost parses as a positive integer and
     * ShewFactorActivity.serviceEdited is 0, the field is shown read-only. Otherwise the entry is
     * saved to column 15 of tblmoshtari and to ShewFactorActivity.serviceCost.
     */
    private void editHazine() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("کرایه حمل و نقل");
        final EditText input = new EditText(getActivity());
        input.addTextChangedListener(new NumberFormatWatcher(input));
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        dialog.setView(input);
        dialog.setIcon(R.drawable.ic_dashboard_black_24dp);
        // Stays -1 when costMoshtari is null, empty, not an integer or outside the int range. A
        // stored "-1" also gives -1. Example: "150000" gives 150000 and locks the field while
        // serviceEdited is 0.
        int tmpInt = -1;
        try {
            tmpInt = Integer.parseInt(costMoshtari);
        } catch (Exception e) {
        }
        DialogInterface.OnClickListener aboveListener;
        String aboveText;
        // A stored cost of 0 or less is never locked, so "0" opens as an editable field showing 0.
        if (tmpInt > 0 && ShewFactorActivity.serviceEdited == 0) {
            dialog.setMessage("مبلغ توسط اپراتور تایین شده و قابل تغییر نیست");
            input.setText(costMoshtari);
            input.setSelection(input.length());
            input.setEnabled(false);

            aboveListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            aboveText = "متوجه شدم";
        } else {
            dialog.setMessage("مبلغ کرایه (" + currency + ") را ثبت نمایید");
            // The field starts empty when there is no usable cost, and otherwise shows the stored
            // value.
            input.setText(tmpInt == -1 ? "" : costMoshtari);
            input.setSelection(input.length());
            dialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Set before parsing, so once any value is saved, later openings of this
                    // dialog stay editable.
                    ShewFactorActivity.serviceEdited = 1;
                    // Persian and some Arabic-Indic digits become ASCII, and commas and the Arabic
                    // thousands separator are removed, so a grouped entry like 150,000 becomes
                    // 150000.
                    String cost = String.valueOf(input.getText().toString()).replaceAll("\u06f1", "1").replaceAll("\u06f2", "2").replaceAll("\u06f3", "3").replaceAll("\u06f4", "4").replaceAll("\u06f5", "5").replaceAll("\u06f6", "6").replaceAll("\u06f7", "7").replaceAll("\u06f8", "8").replaceAll("\u06f9", "9").replaceAll("\u06f0", "0").replaceAll(",", "").replaceAll("\u0661", "1").replaceAll("\u0662", "2").replaceAll("\u0663", "3").replaceAll("\u066c", "");
                    costMoshtari = cost;
                    try {
                        // If the text does not parse, for example when it is empty, serviceCost
                        // becomes 0. The cleaned text is still written to the column unchanged.
                        ShewFactorActivity.serviceCost = Long.parseLong(cost);
                    } catch (Exception e) {
                        ShewFactorActivity.serviceCost = 0L;
                    }

                    ContentValues values = new ContentValues();
                    values.put("service_moshtari", costMoshtari);
                    String where = "id_moshtari = '" + idMoshtari + "'";
                    myData.open();
                    myData.updateRows("tblmoshtari", values, where);
                    myData.close();
                }
            });
            aboveText = "خیر";
            aboveListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }


        // Only one negative button is added. In the locked case it is the sole way out; in the
        // editable case it sits next to the save button.
        dialog.setNegativeButton(aboveText, aboveListener);

        dialog.show();
    }

    /**
     * Offers five status choices and sends the chosen one to the server after a confirmation.
     */
    private void editStatusFactor() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(R.drawable.ic_checked);
        dialog.setTitle("تغییر وضعیت");
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        adapter.add("دریافت از مشتری");
        adapter.add("انبار شسته نشده");
        adapter.add("تحویل به کارخانه");
        adapter.add("انبار شسته شده");
        adapter.add("آماده تحویل");

        dialog.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                String strName = adapter.getItem(which);
                Log.i("Selected Item : ", strName);
                // The index maps to a status by adding 3: items 0 to 4 become statuses 3 to 7.
                // Example: the fourth item (index 3) sends status 6, and choosing the fifth sends
                // 7, which makes sendStatus show the delivery menu item.
                confirmation("آیا از تغییر وضعیت به '" + strName + "' اطمینان دارید؟ \n این تغییر در سرور مرکزی انجام میگیرد.", which + 3);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Edits the discount. A short entry of one or two characters is treated as a percentage, and
     * anything else as an amount. The result goes to ShewFactorActivity.discount and to column 20
     * of tblmoshtari.
     */
    private void editTakhfif() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("تخفیف");
        final EditText input = new EditText(getActivity());
        input.addTextChangedListener(new NumberFormatWatcher(input));
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));


        dialog.setView(input);

        dialog.setIcon(R.drawable.ic_dashboard_black_24dp);
        // Prefills the stored amount, not the percentage, so reopening the dialog after a percent
        // entry shows the computed value.
        input.setText(ShewFactorActivity.discount + "");
        input.setSelection(input.length());

        dialog.setMessage("مبلغ تخفیف (" + currency + ") را ثبت نمایید");
        // Set up the buttons
        dialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same digit and separator cleanup as in editHazine, in a different order; the
                // result contains only ASCII digits plus any other characters typed.
                String takhfif = String.valueOf(input.getText().toString()).replaceAll("\u066c", "").replaceAll("\u0661", "1").replaceAll("\u0662", "2").replaceAll("\u0663", "3").replaceAll("\u06f4", "4").replaceAll("\u06f5", "5").replaceAll("\u06f6", "6").replaceAll("\u06f7", "7").replaceAll("\u06f8", "8").replaceAll("\u06f9", "9").replaceAll("\u06f0", "0").replaceAll(",", "").replaceAll("\u06f1", "1").replaceAll("\u06f2", "2").replaceAll("\u06f3", "3");
                try {
                    // Length decides the mode. "50000" is an amount, and "5" or "15" is a
                    // percentage. "100" has three characters, so it is an amount of 100, not 100%.
                    // An empty string fails parseLong and falls into the catch.
                    if (takhfif.length() > 2 || takhfif.length() <= 0) {
                        ShewFactorActivity.discount = Long.parseLong(takhfif);
                        Toast.makeText(getActivity(), " تخفیف اعمال شده " + takhfif, Toast.LENGTH_SHORT).show();
                    } else {
                        // The percentage base is factorTotal, minus serviceCost unless the cost is
                        // missing (−1). Integer division truncates. Example: "10" with factorTotal
                        // 2,000,000 and serviceCost 200,000 gives 10 × 1,800,000 / 100 = 180,000.
                        // factorTotal is whatever ShewFactorActivity holds; in this file only
                        // archiveFactorAndPrintReport computes it.
                        long darsad = ShewFactorActivity.serviceCost == -1 ? (Long.parseLong(takhfif) * ShewFactorActivity.factorTotal)/100 : (Long.parseLong(takhfif) * (ShewFactorActivity.factorTotal - ShewFactorActivity.serviceCost))/100;
                        Toast.makeText(getActivity(), " تخفیف اعمال شده " + takhfif + "%", Toast.LENGTH_SHORT).show();
                        ShewFactorActivity.discount = darsad;
                    }
                } catch (Exception e) {
                    // Any parse failure clears the discount, and 0 is then written to the column.
                    ShewFactorActivity.discount = 0L;
                }

                ContentValues values = new ContentValues();
                // Stored as the decimal text of the long value, which is how loadFactor parses
                // column 20 back.
                values.put("takhfif_moshtari", String.valueOf(ShewFactorActivity.discount));
                final String where = "id_moshtari = '" + idMoshtari + "'";
                myData.open();
                myData.updateRows("tblmoshtari", values, where);
                myData.close();
            }
        });
        dialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Converts a timestamp in seconds to text. It multiplies by 1000 for Date and uses the
     * device's default time zone. "H:m:s" has no zero padding, so 9:05:03 prints as 9:5:3.
     */
    public static String getDateTime(long timesTamp, String dateFormat) {
        Date d = new Date(timesTamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(d);
    }

    /**
     * Wires every button once from onViewCreated. The handlers read idMoshtari and costMoshtari at
     * click time, so they use whatever the latest loadFactor or edit dialog left there.
     */
    private void setClickEvent() {
        textView_nameMothatri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNameMoshtari();
            }
        });
        button_f_moshtari_factor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SefareshActivity.class);
                startActivity(intent);
            }
        });
        button_f_moshtari_pardakht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PardakhtActivity.class);
                startActivity(intent);
            }
        });
        button_f_moshtari_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editHazine();
            }
        });
        button_f_moshtari_emza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureSignatureActivity.class);
                startActivity(intent);
            }
        });
        button_f_moshtari_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStatusFactor();
            }
        });
        button_f_moshtari_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PictureActivity.class);
                startActivity(intent);
            }
        });
        // Reads signature (column 16), status (12) and cost (15) fresh from the database. It
        // blocks printing when no cost is recorded, and asks for a signature when none exists and
        // the status is "2". Otherwise it opens the print choice dialog.
        button_moshtari_show_factor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    myData.open();
                    String where = "id_moshtari = '" + idMoshtari + "'";
                    String signature = myData.getCellWhere(0, 16, "tblmoshtari", where);
                    String vaziat = myData.getCellWhere(0, 12, "tblmoshtari", where);
                    costMoshtari = myData.getCellWhere(0, 15, "tblmoshtari", where);
                    myData.close();
                    // Checked before the signature, so a missing cost is reported even when the
                    // signature is also missing.
                    if(costMoshtari.equals("-1") || costMoshtari.equals("")){
                        showMessage("هزینه حمل و نقل را ثبت نشده است");
                    }
                    else {
                        if(signature.equals("") && vaziat.equals("2")){
                            alertDialog.setMessage("شما هنوز امضاء مشتری را ثبت نکردید!");
                            // Puts a shortcut to CaptureSignatureActivity on the shared dialog,
                            // next to the neutral button set by loadFactor.
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ثبت امضاء", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), CaptureSignatureActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                        else {
                            showPrint();
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the reads or comparisons, such as a null column value,
                    // shows Error 004. The close above is skipped if the failure came before it.
                    Toast.makeText(getActivity(), "Error 004", Toast.LENGTH_SHORT).show();
                }
            }
        });
        button_f_moshtari_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached cost rather than re-reading it. checkAndPrint then re-reads it.
                if(costMoshtari.equals("-1") || costMoshtari.equals("")){
                    showMessage("هزینه حمل و نقل را ثبت نشده است");
                }
                else {
                    checkAndPrint();
                }
            }
        });
        button_f_moshtari_send_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recalculation must run first so that remainingBalance reflects the current
                // amounts. Any non-zero balance, positive or negative, blocks sending and shows
                // the balance formatted with ShewFactorActivity.decimalFormat.
                ShewFactorActivity.recalculation();
                if(ShewFactorActivity.remainingBalance != 0){
                   showMessage("این فاکتور مغایرت مالی دارد. \n مبلغ باقیمانده : "
                            + ShewFactorActivity.decimalFormat.format(ShewFactorActivity.remainingBalance) + " ریال");
                }
                else {
                    if(costMoshtari.equals("-1") || costMoshtari.equals("")){
                        showMessage("هزینه حمل و نقل را ثبت نشده است");
                    }
                    else {
                        checkAndPrint();
                    }

                }


            }
        });
        // Same balance check as the end button. It then submits the bills directly and does not
        // check the transport cost.
        button_f_moshtari_send_tahvil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShewFactorActivity.recalculation();
                if(ShewFactorActivity.remainingBalance != 0){
                    showMessage("این فاکتور مغایرت مالی دارد. \n مبلغ باقیمانده : "
                            + ShewFactorActivity.decimalFormat.format(ShewFactorActivity.remainingBalance) + " ریال");
                }
                else {
                    submitReceiveBills();

                }


            }
        });
        button_f_moshtari_takhfif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTakhfif();
            }
        });
        // Visible only when ACCESS contains order_insurance and the status leaves the button
        // shown.
        button_f_moshtari_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInsurance();
            }
        });
    }

    /**
     * Insurance dialog. The parsed number is multiplied by 30000 and truncated to a whole value,
     * e.g. "2" gives 60000 and "1.5" gives 45000. If parsing fails, insurance becomes 0 and 0 is
     * written to the column.
     */
    private void editInsurance() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("بیمه");
        final EditText input = new EditText(getActivity());
        input.addTextChangedListener(new NumberFormatWatcher(input));
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The entry is a number of millions. The existing factor of 30000 converts it to the
        // stored amount.
        dialog.setView(input);
        dialog.setIcon(R.drawable.ic_dashboard_black_24dp);

        // The stored amount is already multiplied; the field takes millions.
        input.setText(new DecimalFormat("0.##").format(ShewFactorActivity.insurance / 30000.0));
        input.setSelection(input.length());

        // NumberFormatWatcher is attached as in the other dialogs, and the cleanup below removes
        // commas before parsing.
        dialog.setMessage("مبلغ بیمه (" + currency + ") را به میلیون ثبت نمایید");
        dialog.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String cost = String.valueOf(input.getText().toString()).replaceAll("\u0661", "1").replaceAll("\u0662", "2").replaceAll("\u0663", "3").replaceAll("\u06f4", "4").replaceAll("\u06f5", "5").replaceAll("\u06f6", "6").replaceAll("\u06f7", "7").replaceAll("\u06f8", "8").replaceAll("\u06f9", "9").replaceAll("\u06f0", "0").replaceAll(",", "").replaceAll("\u06f1", "1").replaceAll("\u06f2", "2").replaceAll("\u06f3", "3").replaceAll("\u066c", "");
                try {
                    // Parsed as a double so fractional entries work. A comma used as a decimal
                    // mark is removed with the grouping commas, so "1,5" becomes "15".
                    Double amount = Double.parseDouble(cost) * 30000;
                    // stored as a whole number so it parses back as a long
                    cost = amount.longValue() + "";
                    Toast.makeText(getActivity(), cost, Toast.LENGTH_SHORT).show();
                    // The static value and the column receive the same truncated number.
                    ShewFactorActivity.insurance = Long.parseLong(cost);
                } catch (Exception e) {
                    ShewFactorActivity.insurance = 0L;
                    cost = "0";
                }
                ContentValues values = new ContentValues();
                // Written as text, including the fallback "0" after a failure.
                values.put("insurance_moshtari", cost);
                String where = "id_moshtari = '" + idMoshtari + "'";
                myData.open();
                myData.updateRows("tblmoshtari", values, where);
                myData.close();
            }
        });
        dialog.setNegativeButton("خیر", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Recomputes ShewFactorActivity.paymentTotal from all payment rows joined to their pardakht
     * entries for this order.
     */
    private void sumPardakht() {

        // The id is not quoted here, unlike in several other where clauses.
        String where = "id_moshtari_pay=" + idMoshtari;
        try {
            myData.open();
            int countRowsPardakht = myData.countJoined("tblpardakht", "tblpay", "tblpardakht.id_pardakht=tblpay.id_pardakht_pay", where);
            // Reset before summing, so a second call does not double-count.
            ShewFactorActivity.paymentTotal = 0L;
            for (int i = 0; i < countRowsPardakht; i++) {
                // Column 7 of the joined row is the amount with grouping commas removed. Example:
                // "1,200,000" and "300,000" sum to 1,500,000.
                ShewFactorActivity.paymentTotal += Long.parseLong(myData.getJoinedCell(i, 7, "tblpardakht", "tblpay", "tblpardakht.id_pardakht=tblpay.id_pardakht_pay", where).replaceAll(",", ""));
            }
        } catch (Exception e) {
            // On a failure the total keeps the rows summed so far.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error 006", Toast.LENGTH_SHORT).show();
        }
        // Outside the try, so it runs whether or not the loop failed.
        myData.close();
    }

    /**
     * Builds a new, non-cancelable dialog on each call; the local variable hides the shared
     * alertDialog field. Dismissing it finishes the host activity only for three exact texts,
     * which include the success text that submitReceiveBills substitutes and "Ok".
     */
    private void showMessage(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("راننده گرامی :");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(
                AlertDialog.BUTTON_NEUTRAL, "متوجه شدم",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("ارسال با موفقیت انجام شد".equals(message) || "این سفارش پیش از این ثبت شده".equals(message) || "Ok".equals(message)) {
                            getActivity().finish();
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Asks before changing status. Yes dismisses the dialog and calls sendStatus with the status
     * it was given, and Cancel only dismisses.
     */
    private void confirmation(String message, final int status) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("راننده گرامی :");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                "بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendStatus(status);
                        if (message == "ارسال با موفقیت انجام شد" || message == "این سفارش پیش از این ثبت شده")
                            getActivity().finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "انصراف",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Posts the new status for this order. The progress dialog stays up until the response or
     * error callback dismisses it.
     */
    public void sendStatus(final int newStatus) {
        String url = MenuActivity.baseUrl + "change_order_status";
        progressDialog = ProgressDialog.show(getActivity(), "", "لطفا شکیبا باشید");

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response", response.toString());
                            JSONObject json = new JSONObject(response.toString());
                            String messageStatus = json.getString("status");
                            String returnMessage = json.getString("message");
                            // Only a "1" status counts as success. The local status column is
                            // updated only after the server accepts, so a failed request leaves
                            // the stored status unchanged.
                            if (messageStatus.equals("1")) {
                                showMessage(returnMessage);
                                // Status 7 is the last item in editStatusFactor; only it makes the
                                // delivery menu item visible.
                                if(newStatus == 7){
                                    ShewFactorActivity.deliveryMenuItem.setVisible(true);
                                }
                                myData.open();
                                ContentValues values = new ContentValues();
                                values.put("id_vaziyat_moshtari", newStatus);
                                String where = "id_moshtari = '" + idMoshtari + "'";
                                myData.updateRows("tblmoshtari", values, where);
                                myData.close();
                            } else if (returnMessage.equals("Authenticate problem")) {
                                // The server's authentication failure is replaced with a message
                                // asking the driver to call the operator.
                                showMessage("با اپراتور تماس حاصل فرمایید");
                            } else {
                                showMessage(returnMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception a) {
                            Log.d("catch error", a.toString());
                            Toast.makeText(getActivity(), "Error 010", Toast.LENGTH_SHORT).show();
                        }
                        // Runs in every case, including the paths where the database was never
                        // opened in this callback.
                        myData.close();
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and HTTP errors show Volley's error text to the driver.
                        progressDialog.dismiss();
                        showMessage(volleyError.toString());
                        Log.d("volleyError ", volleyError.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting to Params
                Map<String, String> params = new Hashtable<String, String>();
                // Sent as form fields: an hourly token, the driver id from the IDUSER preference,
                // the order id and the new status as text.
                int idUser = new PrefsHelper().getInt(getActivity(), "IDUSER");
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("driverid", "" + idUser);
                params.put("orderid", "" + idMoshtari);
                params.put("status", "" + newStatus);
                // Logs a copy without the auth token, so the token is not written to the log.
                Map<String, String> loggedParams = new Hashtable<String, String>(params);
                loggedParams.remove("auth");
                Log.d("params ", loggedParams.toString());
                return params;

            }
        };
        // Created on the first request and reused by later ones from this fragment.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        // Responses are not cached, so each post reaches the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the order whose id is in the IDMOSHTARI preference, reading tblmoshtari columns by
     * index: 1 code, 3 name, 5 receive time in seconds, 6 address, 7 tel, 8 mobile, 9/10
     * coordinates, 11 description, 12 status, 15 service, 19 factor price, 20 discount, 23 link,
     * 24 insurance. A parse failure in code, status, discount or insurance skips the
     * rest of the block. Later fields keep their old values, and Error 001 replaces the details
     * text.
     */
    public void loadFactor() {
        // Reloaded each time, so a changed IDMOSHTARI preference switches the order shown.
        idMoshtari = new PrefsHelper().getInt(getActivity(), "IDMOSHTARI");
        String where = "id_moshtari=" + idMoshtari;
        try {
            myData.open();
            linkMoshtari = myData.getEmployeeCell(0, 23, "tblmoshtari", where);
            codeCard = myData.getEmployeeCell(0, 1, "tblmoshtari", where);
            textView_id_moshtari.setText(codeCard);
            // orderCode is the numeric code plus 1000, so code "245" gives 1245. A code that is
            // not numeric throws here and skips everything after it in the block.
            ShewFactorActivity.orderCode = Integer.parseInt(myData.getEmployeeCell(0, 1, "tblmoshtari", where)) + 1000;
            nameMoshtari = myData.getEmployeeCell(0, 3, "tblmoshtari", where);
            tel = myData.getEmployeeCell(0, 7, "tblmoshtari", where);
            mobail = myData.getEmployeeCell(0, 8, "tblmoshtari", where);
            address = myData.getEmployeeCell(0, 6, "tblmoshtari", where);
            descriptin = myData.getEmployeeCell(0, 11, "tblmoshtari", where);
            // Column 18 is kept for the check at the end of this method.
            vaziatFactor = myData.getEmployeeCell(0, 18, "tblmoshtari", where);
            textView_nameMothatri.setText(nameMoshtari);
            // When column 26 is "2", the end-send button replaces the normal send button. The
            // status rules below may still hide either one.
            String showEND = myData.getEmployeeCell(0, 26, "tblmoshtari", where);
            if (showEND.equals("2")) {
                button_f_moshtari_send_end.setVisibility(View.VISIBLE);
                button_f_moshtari_send.setVisibility(View.GONE);
            }

            ShewFactorActivity.mobile = myData.getEmployeeCell(0, 8, "tblmoshtari", where);

            try {
                ShewFactorActivity.lastLatitude = Double.parseDouble(myData.getEmployeeCell(0, 9, "tblmoshtari", where));
                ShewFactorActivity.lastLongitude = Double.parseDouble(myData.getEmployeeCell(0, 10, "tblmoshtari", where));
            } catch (Exception e) {
                // A customer saved without a position has none, as in ShewFactorActivity.
                ShewFactorActivity.lastLatitude = null;
                ShewFactorActivity.lastLongitude = null;
            }
            // Status drives the labels, the buttons and the location request in onViewCreated. A
            // non-numeric status throws and leaves the previous status in place.
            ShewFactorActivity.status = Integer.parseInt(myData.getEmployeeCell(0, 12, "tblmoshtari", where));
            ShewFactorActivity.discount = Long.parseLong(myData.getEmployeeCell(0, 20, "tblmoshtari", where));
            try {
                ShewFactorActivity.factorPrice = Long.parseLong(myData.getEmployeeCell(0, 19, "tblmoshtari", where));
            } catch (Exception e) {
                ShewFactorActivity.factorPrice = 0L;
            }

            try {
                // -1 marks a missing or non-numeric cost. editTakhfif then takes the percentage of
                // factorTotal without subtracting the cost.
                ShewFactorActivity.serviceCost = Long.parseLong(myData.getEmployeeCell(0, 15, "tblmoshtari", where));
            } catch (Exception e) {
                ShewFactorActivity.serviceCost = -1L;
            }

            ShewFactorActivity.insurance = Long.parseLong(myData.getEmployeeCell(0, 24, "tblmoshtari", where));
            // Kept as raw text so the handlers can test it for "-1" or empty.
            costMoshtari = myData.getEmployeeCell(0, 15, "tblmoshtari", where);

            // Rebuilt from scratch on every load: code, name, phones, address and two links built
            // from MenuActivity.siteUrl and the column 23 value.
            ShewFactorActivity.shareText = "شماره پیگیری : " + codeCard;
            ShewFactorActivity.shareText += "\n" + "نام : " + nameMoshtari;
            ShewFactorActivity.shareText += "\n" + "تلفن : " + tel;
            ShewFactorActivity.shareText += "\n" + "همراه : " + mobail;
            ShewFactorActivity.shareText += "\n" + "آدرس : " + address;
            ShewFactorActivity.shareText += "\n" + "لینک : " + MenuActivity.siteUrl + "/u/" + myData.getEmployeeCell(0, 23, "tblmoshtari", where);
            ShewFactorActivity.shareText += "\n" + "مکان : " + MenuActivity.siteUrl + "/u/" + myData.getEmployeeCell(0, 23, "tblmoshtari", where) + "?car";

            // Starts a new details text; every later line is appended to it.
            textView_tarikh.setText("تلفن :  " + tel + "   " + "همراه :  " + mobail);
            String endTime;
            // At status 2 or below, the current time is used, so the receive line shows now rather
            // than a stored time.
            if(ShewFactorActivity.status <=2){
                endTime = ""+ System.currentTimeMillis()/1000L;
            }
            else {
                endTime = myData.getEmployeeCell(0, 5, "tblmoshtari", where);
            }

            // 0, the text "null" and empty all count as no receive time, so receiveTime keeps its
            // previous value.
            if(endTime.equals("0") || endTime.equals("null") || endTime.equals("")){
                textView_tarikh.append("\nدریافت : ثبت نشده است" + "  شماره مشتری : " +myData.getEmployeeCell(0, 21, "tblmoshtari", where));

            }
            else {
                PersianDate pDate = new PersianDate(Long.parseLong(endTime));
                // Combines the Persian weekday and date with the clock time from getDateTime.
                // ReceiptView uses it.
                receiveTime = pDate.weekDayName + " - " + getDateTime(Long.parseLong(endTime), "H:m:s") + ", " + pDate.year + "/" + pDate.month + "/" + pDate.day;
                textView_tarikh.append("\nدریافت : " + pDate.weekDayName + " " + pDate.year + "/" + pDate.month + "/" + pDate.day + " شماره مشتری : " + myData.getEmployeeCell(0, 21, "tblmoshtari", where));
            }

            textView_tarikh.append("\nآدرس : " + address);
            textView_tarikh.append("\nتوضیحات : " + descriptin);
            textView_tarikh.append("\nسریال کارت : " + myData.getEmployeeCell(0, 2, "tblmoshtari", where));


            // Status 2 or below shares one label. 10 and 11 share one, and values not listed, such
            // as 12 or 13, show an empty label.
            String vaziat = "";
            if (ShewFactorActivity.status <= 2) {
                vaziat = "دریافت نشده";
            } else {
                switch (ShewFactorActivity.status) {
                    case 3:
                        vaziat = "دریافت شده از مشتری";
                        break;
                    case 4:
                        vaziat = "تحویل به دفتر شسته نشده";
                        break;
                    case 5:
                        vaziat = "تحویل به کارخانه";
                        break;
                    case 6:
                        vaziat = "تحویل به دفتر شسته شده";
                        break;
                    case 7:
                        vaziat = "ارسال آماده تحویل";
                        break;
                    case 8:
                        vaziat = "آماده تحویل";
                        break;
                    case 9:
                        vaziat = "تحویل شده به مشتری";
                        break;
                    case 10:
                    case 11:
                        vaziat = "انصراف مشتری";
                        break;
                    case 14:
                        vaziat = "انبار";
                        break;
                    case 15:
                        vaziat = "بدهکار";
                        break;
                    default:
                        vaziat = "";
                }
            }
            textView_tarikh.append("\nوضعیت : " + vaziat);
        } catch (Exception e) {
            Log.e("error", e.toString());
            textView_tarikh.setText("Error 001 : " + e.toString());
        }

        try {
            // ACCESS is a comma-separated list of permission names. A missing name hides the
            // matching button, while order_pic_objection makes the picture button visible.
            String[] oneParam = new PrefsHelper().getString(getActivity(), "ACCESS").split(",");
            boolean available = Arrays.asList(oneParam).contains("order_edit_discount");
            if (!available) {
                button_f_moshtari_takhfif.setVisibility(View.GONE);
            }
            available = Arrays.asList(oneParam).contains("order_insurance");
            if (!available) {
                button_f_moshtari_insurance.setVisibility(View.GONE);
            }
            available = Arrays.asList(oneParam).contains("order_edit_status");
            if (!available) {
                button_f_moshtari_status.setVisibility(View.GONE);
            }
            available = Arrays.asList(oneParam).contains("order_pic_objection");
            if (available) {
                button_f_moshtari_add_pic.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("Eroor", e.toString());
            textView_tarikh.setText("Eroor 002 : " + e.toString());
        }
        // Closed only after the access block, so both try blocks run with the database open.
        myData.close();
        // Status rules run after the access rules. For statuses 3 to 8, the status button is made
        // visible even when ACCESS lacks order_edit_status.
        button_f_moshtari_send_tahvil.setVisibility(View.VISIBLE);
        // Three ranges: 2 or below (not yet collected), 3 to 8 (in progress), and 9 or above
        // (finished or cancelled), which hides every action except showing and printing the
        // factor.
        if (ShewFactorActivity.status <= 2) {
            button_f_moshtari_send_tahvil.setVisibility(View.GONE);
            button_f_moshtari_status.setVisibility(View.GONE);
        } else if (ShewFactorActivity.status < 9 && ShewFactorActivity.status > 2) {
            button_f_moshtari_send.setVisibility(View.GONE);
            button_f_moshtari_factor.setVisibility(View.GONE);
            button_f_moshtari_emza.setVisibility(View.GONE);
            button_f_moshtari_service.setVisibility(View.GONE);
            button_f_moshtari_insurance.setVisibility(View.GONE);
            button_f_moshtari_status.setVisibility(View.VISIBLE);
        } else {
            button_f_moshtari_factor.setVisibility(View.GONE);
            button_f_moshtari_emza.setVisibility(View.GONE);
            button_f_moshtari_service.setVisibility(View.GONE);
            button_f_moshtari_send.setVisibility(View.GONE);
            button_f_moshtari_send_end.setVisibility(View.GONE);
            button_f_moshtari_send_tahvil.setVisibility(View.GONE);
            button_f_moshtari_pardakht.setVisibility(View.GONE);
            button_f_moshtari_takhfif.setVisibility(View.GONE);
            button_f_moshtari_insurance.setVisibility(View.GONE);
            button_f_moshtari_status.setVisibility(View.GONE);
            button_f_moshtari_add_pic.setVisibility(View.GONE);
        }

        // The signature button is hidden in every status, after the rules above.
        button_f_moshtari_emza.setVisibility(View.GONE);

        // A fresh shared dialog on each load removes the buttons added by checkAndPrint or the
        // show-factor handler.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("راننده گرامی :");
        alertDialog.setMessage("شما هنوز امضاء مشتری را ثبت نکردید!");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "متوجه شدم",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Warns when column 18 is not "3", a factor price is already stored and the status is 2.
        // It also stores the current price in previousFactorPrice.
        if (!vaziatFactor.equals("3")) {
            if(ShewFactorActivity.factorPrice != 0){
                if (ShewFactorActivity.status == 2) {
                    ShewFactorActivity.previousFactorPrice = ShewFactorActivity.factorPrice;
                    alertDialog.setMessage("پیش از این برای همین شماره فاکتور فرش دریافت شده و نهایی شده!");
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Posts the order's payments and summary for final submission. On success, or when the server
     * reports that the order already exists, it deletes the order's rows from tblfactor, tblpay
     * and tblmoshtari.
     */
    public void submitReceiveBills() {
        String url = MenuActivity.baseUrl + "receive_bills";
        progressDialog = ProgressDialog.show(getActivity(), "", "لطفا شکیبا باشید");

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response", response.toString());
                            JSONObject json = new JSONObject(response.toString());
                            String messageStatus = json.getString("status");
                            String returnMessage = json.getString("message");
                            // The local rows are deleted only after the server accepts. The
                            // message is replaced with the text for which showMessage finishes the
                            // host activity.
                            if (messageStatus.equals("1")) {
                                myData.open();
                                myData.deleteWhere("tblfactor", "id_moshtari_factor", "" + idMoshtari);
                                myData.deleteWhere("tblpay", "id_moshtari_pay", "" + idMoshtari);
                                myData.deleteWhere("tblmoshtari", "id_moshtari", "" + idMoshtari);
                                returnMessage = "ارسال با موفقیت انجام شد";
                            } else if (returnMessage.equals("Authenticate problem")) {
                                returnMessage = "با اپراتور تماس حاصل فرمایید";
                            } else if (returnMessage.equals("این سفارش پیش از این ثبت شده")) {
                                myData.open();
                                myData.deleteWhere("tblfactor", "id_moshtari_factor", "" + idMoshtari);
                                myData.deleteWhere("tblpay", "id_moshtari_pay", "" + idMoshtari);
                                myData.deleteWhere("tblmoshtari", "id_moshtari", "" + idMoshtari);
                            }
                            // Shown in every branch. Other server texts are displayed unchanged
                            // and keep the order stored locally.
                            showMessage(returnMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception a) {
                            Log.d("catch error", a.toString());
                            Toast.makeText(getActivity(), "Error 007", Toast.LENGTH_SHORT).show();
                        }
                        // Closes the database opened in either delete branch.
                        myData.close();
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        showMessage(volleyError.toString());
                        Log.d("volleyError ", volleyError.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the request body, on the request thread, and reads the
                // database at that moment.
                myData.open();
                JSONArray jsonArrayPay = new JSONArray();
                int countPardakht = 0;
                try {
                    // One JSON object per tblpay row of this order, built from columns 3 to 7 as
                    // payid, price, date, cart and reference.
                    int row = myData.countWhere("tblpay", "id_moshtari_pay=" + idMoshtari);
                    for (int i = 0; i < row; i++) {
                        JSONObject jObject = new JSONObject();
                        // Counted before the cells are read, so a failure in a row's reads still
                        // counts that row.
                        countPardakht = countPardakht + 1;
                        jObject.put("payid", myData.getCellWhere(i, 3, "tblpay", "id_moshtari_pay=" + idMoshtari));
                        jObject.put("price", myData.getCellWhere(i, 4, "tblpay", "id_moshtari_pay=" + idMoshtari));
                        jObject.put("date", myData.getCellWhere(i, 5, "tblpay", "id_moshtari_pay=" + idMoshtari));
                        jObject.put("cart", myData.getCellWhere(i, 6, "tblpay", "id_moshtari_pay=" + idMoshtari));
                        jObject.put("reference", myData.getCellWhere(i, 7, "tblpay", "id_moshtari_pay=" + idMoshtari));
                        jsonArrayPay.put(jObject);
                    }
                    Log.e("pay", jsonArrayPay.toString());
                } catch (Exception e) {
                    Log.e("pay :", e.toString());
                    // A failure keeps the payments collected so far, and the request still goes
                    // out with them.
                    Toast.makeText(getActivity(), "Error 008", Toast.LENGTH_SHORT).show();
                }

                String where = "id_moshtari=" + idMoshtari;
                String signature = myData.getCellWhere(0, 16, "tblmoshtari", where);
                // Column 5 is the stored receive time in seconds. It is sent unchanged as the
                // date.
                String dateCard = myData.getCellWhere(0, 5, "tblmoshtari", where);
                String orderNo = myData.getCellWhere(0, 2, "tblmoshtari", where);
                String service = myData.getCellWhere(0, 15, "tblmoshtari", where);
                String discount = myData.getCellWhere(0, 20, "tblmoshtari", where);
                myData.close();
                // Posting to Params
                Map<String, String> params = new Hashtable<String, String>();
                int idUser = new PrefsHelper().getInt(getActivity(), "IDUSER");
                JSONObject jObjectTotal = new JSONObject();

                try {
                    jObjectTotal.put("orderid", ""+ idMoshtari);
                    jObjectTotal.put("date", dateCard);
                    jObjectTotal.put("driverid", "" + idUser);
                    jObjectTotal.put("cart", orderNo);
                    jObjectTotal.put("versand", service);
                    // The discount is sent with normalized digits; the other fields are sent as
                    // stored.
                    jObjectTotal.put("discount", toLatinDigits(discount));
                    // The position comes from the static Notification fields. If they are unset,
                    // the text "null" is sent.
                    jObjectTotal.put("latitude", "" + Notification.latitude);
                    jObjectTotal.put("longitude", "" + Notification.longitude);
                    // countpay is the number of rows counted in the loop above and should match
                    // the length of the pay array.
                    jObjectTotal.put("countpay", "" + countPardakht);
                    jObjectTotal.put("pay", jsonArrayPay);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error 009", Toast.LENGTH_SHORT).show();
                }
                // The summary travels as one JSON string in the json field, with the signature in
                // a separate sign field.
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("json", jObjectTotal.toString());
                params.put("sign", signature);
                // As in sendStatus, the logged copy leaves out the auth token.
                Map<String, String> loggedParams = new Hashtable<String, String>(params);
                loggedParams.remove("auth");
                Log.d("params ", loggedParams.toString());
                return params;

            }
        };
        // Shares the lazily created queue with sendStatus.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
}
