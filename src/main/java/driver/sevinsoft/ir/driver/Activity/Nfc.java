/*
 * Records the card a driver presents for the customer order whose id is stored under IDMOSHTARI,
 * taking it from an NFC tag's ID, a manual entry dialog or a barcode scan, and then posts that
 * order to the server. Each source that yields a card calls saveCart, which stamps the card, time
 * and position on the customer row and picks the endpoint; sendInvoice then builds the body from
 * the local invoice, payment and customer rows. A success reply deletes those rows and rotates a
 * three-entry history in preferences, while a request error or a non-JSON reply marks the order
 * for a later automatic send. Foreground NFC dispatch runs between onResume and onPause, and after
 * a tag read the order id is written back to the tag.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.sevinsoft.ir.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.DeviceInfo;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nfc extends Activity {

    /**
     * Null on devices without NFC; onResume skips dispatch then, and onPause's catch absorbs the
     * failed call.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    /**
     * String form of customerId; it is the payload written to each tag that is read.
     */
    private String customerIdText = "";
    private Button manualButton;
    private Button barcodeButton;
    private PrefsHelper preferences;
    private String customerInfo = "";
    /**
     * Filled from the customer row while getParams builds the request body, and read by onResponse
     * for the history entry, so it holds the name only once a send has started.
     */
    private String customerName;
    private DataAccess database;
    private RequestQueue requestQueue;
    /**
     * Shared by sendInvoice and its listeners: shown before the request is queued and dismissed by
     * whichever listener runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the IDMOSHTARI preference in onCreate; every query, update and delete in this
     * class filters on it.
     */
    private int customerId;
    private TextView uidTextView;

    /**
     * Turns each byte into two upper-case hex digits, high nibble first, with no separators.
     * Masking with 0xFF keeps negative bytes positive, so {0x1F, (byte) 0xA0} (-96 as a byte, 160
     * after masking) gives "1FA0". An empty array gives an empty string; a null array throws
     * NullPointerException.
     */
    private String bytesToHex(byte[] bytes) {

        String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String msg = "";
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            msg = msg + hexDigits[v >> 4 & 0xF];
            msg = msg + hexDigits[v & 0xF];
        }

        return msg;
    }

    /**
     * Shows the tag ID from EXTRA_ID as hex; an intent without that extra makes bytesToHex throw.
     */
    private void showTagUid(Intent intent) {

        intent.getAction();
        byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

        uidTextView.setText(bytesToHex(tagId));
        uidTextView.invalidate();
    }

    /**
     * Opens a dialog whose field is prefilled with MenuActivity.defaultCardText; the positive
     * button passes the typed text as is to saveCart, and the negative button only cancels.
     */
    private void showCardDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ثبت دستی کارت");

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        input.setText("" + MenuActivity.defaultCardText);
        builder.setView(input);
        builder.setIcon(R.drawable.ic_dashboard_black_24dp);
        input.setHint("");

        builder.setMessage("شماره کارت را وارد نمایید");

        builder.setPositiveButton("ثبت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveCart(input.getText().toString());
            }
        });

        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * The dialog can be closed only with its button. Closing it finishes the activity only for the
     * success text shown by onResponse and the server's duplicate-order text, so after any other
     * message the driver stays on this screen and can try again.
     */
    private void showMessage(final String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("راننده گرامی :");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "متوجه شدم", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if ("ارسال با موفقیت انجام شد".equals(message) || "این سفارش پیش از این ثبت شده".equals(message)) {

                    finish();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Stores the card on the customer row and sends the order; an empty card does nothing. The row
     * gets the card, the time, the coordinates and update flag "1", and then column 26 of the same
     * row picks the endpoint.
     */
    private void saveCart(String cart) {

        if (!cart.equals("") && !cart.equals(null)) {

            // Both coordinates are taken from Notification's live position whenever it has a fix
            // (a latitude of exactly 0.0 means none). The same refresh is repeated in onCreate and
            // when the request body is built.
            if (Notification.latitude != 0.0) {
                MenuActivity.latitude = Notification.latitude;
                MenuActivity.longitude = Notification.longitude;
            }

            database.open();

            // Whole seconds: 12,345,678 ms becomes 12345.
            long date_daryaft = System.currentTimeMillis() / 1000L;

            ContentValues values = new ContentValues();

            values.put("cart_moshtari", cart);
            values.put("date_daryaft_moshtari", "" + date_daryaft);
            values.put("gps_a_moshtari", "" + MenuActivity.latitude);
            values.put("gps_b_moshtari", "" + MenuActivity.longitude);
            values.put("update_moshtari", "1");
            String where = "id_moshtari = '" + customerId + "'";
            database.updateRows("tblmoshtari", values, where);
            // Read after the update and before closing, from row 0 of the rows matching the same
            // where clause.
            String orderType = database.getEmployeeCell(0, 26, "tblmoshtari", where);
            database.close();

            String invoiceType = "invoice";

            // Only "2" selects invoice_end; any other value, including an empty one, keeps
            // invoice.
            if (orderType.equals("2")) {

                invoiceType = "invoice_end";
            }

            sendInvoice(invoiceType);
        }
    }

    /**
     * Marks the customer row with "2" and sets the UPDATE preference to true. It is called from
     * the request error listener, where it shows its own message after the error dialog, and for
     * an answer that is not the server's.
     */
    private void markAutoSend() {

        database.open();
        ContentValues values = new ContentValues();
        values.put("update_moshtari", "2");
        String where = "id_moshtari = '" + customerId + "'";
        database.updateRows("tblmoshtari", values, where);

        PrefsHelper preferences = new PrefsHelper();
        preferences.putBoolean(this, "UPDATE", true);

        database.close();

        showMessage("ارسال انجام نشد \n ارسال به صورت خودکار انجام میگیرد");
    }

    /**
     * Wraps the base context with ViewPump so the views this activity inflates pass through
     * ViewPump's interceptors.
     */
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts the current customer's order to baseUrl plus the given endpoint and shows a progress
     * dialog until a listener dismisses it. Volley calls getParams when it builds the body, so the
     * rows are read at send time, after saveCart's update.
     */
    public void sendInvoice(String invoiceType) {

        String url = MenuActivity.baseUrl + invoiceType;
        progressDialog = ProgressDialog.show(this, "", "لطفا شکیبا باشید");

        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Log.d("Response", response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());

                    String responseCode = jsonObject.getString("status");
                    String responseMessage = jsonObject.getString("message");

                    // Status "1" means the server accepted the order, so the customer's invoice,
                    // payment and customer rows are deleted locally.
                    if (responseCode.equals("1")) {

                        database.open();

                        database.deleteWhere("tblfactor", "id_moshtari_factor", "" + customerId);
                        database.deleteWhere("tblpay", "id_moshtari_pay", "" + customerId);
                        database.deleteWhere("tblmoshtari", "id_moshtari", "" + customerId);

                        showMessage("ارسال با موفقیت انجام شد");

                        preferences = new PrefsHelper();

                        // Shift the recent-report history by one and store this order as the newest entry
                        String sourceKey = "GOZARESH_AKHAR_2";
                        String targetKey = "GOZARESH_AKHAR_3";

                        // Slot 3 is written first, so slot 2's old value is moved before slot 2 is
                        // replaced; the reverse order would leave slots 2 and 3 equal. The
                        // previous slot 3 entry is dropped.
                        preferences.putString(Nfc.this, targetKey, preferences.getString(Nfc.this, sourceKey));

                        sourceKey = "GOZARESH_AKHAR_1";
                        targetKey = "GOZARESH_AKHAR_2";

                        preferences.putString(Nfc.this, targetKey, preferences.getString(Nfc.this, sourceKey));

                        // customerName was set by getParams while the body was built, so this
                        // entry names the customer whose rows were just sent.
                        preferences.putString(Nfc.this, "GOZARESH_AKHAR_1", " نام : " + customerName + "\n     شماره : " + customerId);
                    } else {

                        // In this branch and the generic one below, the rows stay with update flag
                        // "1" and only a message is shown.
                        if (responseMessage.equals("Authenticate problem")) {

                            showMessage("با اپراتور تماس حاصل فرمایید");
                        } else {

                            // The server already has this order, so the local rows are removed as
                            // on success, and the same text then closes the activity in
                            // showMessage.
                            if (responseMessage.equals("این سفارش پیش از این ثبت شده")) {

                                database.open();

                                database.deleteWhere("tblfactor", "id_moshtari_factor", "" + customerId);
                                database.deleteWhere("tblpay", "id_moshtari_pay", "" + customerId);
                                database.deleteWhere("tblmoshtari", "id_moshtari", "" + customerId);
                            }

                            showMessage(responseMessage);
                        }
                    }
                } catch (JSONException e1) {

                    // Not the server's answer (no JSON, or no status or message): kept for a
                    // later send, as on a connection error.
                    e1.printStackTrace();
                    markAutoSend();
                } catch (Exception e1) {

                    Log.d("catch error", e1.toString());
                }

                database.close();
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Timeouts, lost connections and HTTP error statuses land here; the error is shown
                // and the order is marked for automatic sending.
                progressDialog.dismiss();
                showMessage(error.toString());
                Log.d("volleyError ", error.toString());
                markAutoSend();
            }
        }) {

            // Builds the POST body from the customer's invoice lines, payments and order details
            @Override
            protected Map<String, String> getParams() {

                // Each invoice row becomes one JSON object built from cells 3, 4, 5, 6, 9, 10 and
                // 11 of that row.
                JSONArray arrayFactor = new JSONArray();
                JSONObject jsonObjectFactor = null;
                int count_factor = 0;
                int count_pay = 0;

                try {
                    // This connection stays open for the payment and customer reads below and is
                    // closed only after the customer cells are read.
                    database.open();

                    // Row i1 of the matching rows is read cell by cell: 3 invoice lines give 3
                    // objects and countfactor "3", and no lines give an empty array and "0".
                    int factorRows = database.countWhere("tblfactor", "id_moshtari_factor=" + customerId);

                    for (int i1 = 0; i1 < factorRows; i1++) {

                        jsonObjectFactor = new JSONObject();

                        count_factor++;

                        jsonObjectFactor.put("serviceid", database.getCellWhere(i1, 3, "tblfactor", "id_moshtari_factor=" + customerId));
                        jsonObjectFactor.put("area", database.getCellWhere(i1, 4, "tblfactor", "id_moshtari_factor=" + customerId));
                        jsonObjectFactor.put("count", database.getCellWhere(i1, 5, "tblfactor", "id_moshtari_factor=" + customerId));
                        jsonObjectFactor.put("details", database.getCellWhere(i1, 6, "tblfactor", "id_moshtari_factor=" + customerId));
                        jsonObjectFactor.put("price", database.getCellWhere(i1, 9, "tblfactor", "id_moshtari_factor=" + customerId));
                        jsonObjectFactor.put("date", database.getCellWhere(i1, 10, "tblfactor", "id_moshtari_factor=" + customerId));
                        jsonObjectFactor.put("barcode", database.getCellWhere(i1, 11, "tblfactor", "id_moshtari_factor=" + customerId));

                        arrayFactor.put(jsonObjectFactor);
                    }

                    Log.e("factor :", arrayFactor.toString());
                } catch (Exception e1) {
                    // A failure is only logged; the payment and customer sections still run and
                    // send whatever was built.
                    Log.e("factor :", e1.toString());
                }


                JSONArray arrayPay = new JSONArray();
                JSONObject jsonObjectPay = null;
                try {
                    // Payment rows follow the same pattern with cells 3 to 7, and their count
                    // becomes countpay.
                    int payRows = database.countWhere("tblpay", "id_moshtari_pay=" + customerId);

                    for (int i1 = 0; i1 < payRows; i1++) {

                        jsonObjectPay = new JSONObject();
                        count_pay++;
                        jsonObjectPay.put("payid", database.getCellWhere(i1, 3, "tblpay", "id_moshtari_pay=" + customerId));
                        jsonObjectPay.put("price", database.getCellWhere(i1, 4, "tblpay", "id_moshtari_pay=" + customerId));
                        jsonObjectPay.put("date", database.getCellWhere(i1, 5, "tblpay", "id_moshtari_pay=" + customerId));
                        jsonObjectPay.put("cart", database.getCellWhere(i1, 6, "tblpay", "id_moshtari_pay=" + customerId));
                        jsonObjectPay.put("reference", database.getCellWhere(i1, 7, "tblpay", "id_moshtari_pay=" + customerId));

                        arrayPay.put(jsonObjectPay);
                    }

                } catch (Exception e1) {
                    Log.e("pay :", e1.toString());
                }

                // Cell 3 fills customerName, 16 the sign field, 5 date, 2 cart, 15 versand, 20
                // discount and 24 insurance.
                String where = "id_moshtari=" + customerId;
                customerName = database.getCellWhere(0, 3, "tblmoshtari", where);
                String moshtariSignature = database.getCellWhere(0, 16, "tblmoshtari", where);
                String factorDate = database.getCellWhere(0, 5, "tblmoshtari", where);
                String cartText = database.getCellWhere(0, 2, "tblmoshtari", where);
                String hazineErsal = database.getCellWhere(0, 15, "tblmoshtari", where);
                String discount = database.getCellWhere(0, 20, "tblmoshtari", where);
                String insurance = database.getCellWhere(0, 24, "tblmoshtari", where);
                database.close();

                // Hashtable rejects null values, so every value put below must be non-null or put
                // throws NullPointerException.
                Map<String, String> params = new Hashtable<String, String>();

                // The driver id comes from the IDUSER preference.
                int idMamor = new PrefsHelper().getInt(Nfc.this, "IDUSER");

                JSONObject jsonObject = new JSONObject();
                try {

                    if (Notification.latitude != 0.0) {
                        MenuActivity.latitude = Notification.latitude;
                        MenuActivity.longitude = Notification.longitude;
                    }
                    jsonObject.put("orderid", customerId + "");
                    jsonObject.put("date", factorDate);
                    jsonObject.put("driverid", idMamor + "");
                    jsonObject.put("cart", cartText);
                    jsonObject.put("versand", hazineErsal);
                    jsonObject.put("discount", discount);
                    jsonObject.put("insurance", insurance);
                    jsonObject.put("latitude", "" + MenuActivity.latitude);
                    jsonObject.put("longitude", "" + MenuActivity.longitude);
                    jsonObject.put("countfactor", count_factor + "");
                    jsonObject.put("countpay", count_pay + "");
                    jsonObject.put("factor", arrayFactor);
                    jsonObject.put("pay", arrayPay);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Four form fields: a token from TokenGenerator, the order JSON as text, the
                // customer's signature cell and the device name.
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("json", jsonObject.toString());
                params.put("sign", moshtariSignature);
                params.put("app", DeviceInfo.getDeviceName());
                Log.d("params ", jsonObject.toString());
                return params;

            }
        };

        // The queue is created on the first send and reused by later sends from this activity.
        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(this);
        }

        // Caching is turned off for this request, so no stored reply is used for it.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for results that did not come from an IntentIntegrator
        // scan, and those go to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {

            String content = "";
            // Null contents means the scan was cancelled, so nothing is saved.
            if (scanResult.getContents() == null) {

                Log.d("MainActivity", "Cancelled scan");
                content = "انصراف از ثبت";
            } else {

                Log.d("MainActivity", "Scanned2");
                // A fixed URL prefix is removed, so a code holding that prefix followed by a
                // number saves only the number; a code without the prefix is saved whole.
                content = scanResult.getContents().replace("http://scan.example/q/","");
                saveCart(content);
                content = "Scanned2: " + content;
            }

            Toast.makeText(this, content, Toast.LENGTH_LONG).show();
        } else {

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = new DataAccess(this);
        customerId = new PrefsHelper().getInt(this, "IDMOSHTARI");
        uidTextView = findViewById(R.id.mNfcAdapterUid);
        manualButton = findViewById(R.id.button_dasti_nfc);
        barcodeButton = findViewById(R.id.button_barcode);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP brings tag intents back to this running instance through
        // onNewIntent instead of starting a new one, and FLAG_MUTABLE lets the system add the tag
        // extras.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        preferences = new PrefsHelper();

        intentFilters = new IntentFilter[]{ndef,};
        // Tags arriving as ACTION_TECH_DISCOVERED are accepted too when they support Ndef or
        // NdefFormatable; each inner array must match in full, and either array is enough.
        techLists = new String[][]{new String[]{Ndef.class.getName()}, new String[]{NdefFormatable.class.getName()}};

        customerIdText = "" + new PrefsHelper().getInt(this, "IDMOSHTARI");

        // The buttons are wired before the NFC checks below, so manual entry and scanning still
        // work without NFC or with NFC switched off.
        manualButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showCardDialog();
            }
        });

        barcodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                IntentIntegrator integrator = new IntentIntegrator(Nfc.this);
                integrator.setCaptureActivity(ToolbarCaptureActivity.class);
                integrator.initiateScan();
            }
        });

        // Without an adapter the rest of setup is skipped, including the location and customer
        // lines and the handling of a launching tag intent.
        if (nfcAdapter == null) {

            uidTextView.setText("گوشی شما از NFC پشتیبانی نمیکند");
            return;
        }

        // A disabled adapter only changes the text; dispatch is still enabled in onResume.
        if (!nfcAdapter.isEnabled()) {

            uidTextView.setText("غیر فعال است NFC");
        }

        // Same view as uidTextView, looked up again by the same id.
        TextView mNfcAdapterUid = findViewById(R.id.mNfcAdapterUid);
        if (Notification.latitude != 0.0) {

            MenuActivity.latitude = Notification.latitude;
            MenuActivity.longitude = Notification.longitude;

        }

        mNfcAdapterUid.append("\n" + MenuActivity.latitude + " " + MenuActivity.longitude);

        mNfcAdapterUid.append("\n" + "شماره مشتری : " + customerIdText + "\n  " + customerInfo);

        // Started by a tag through the manifest's NFC filters: handled as a tag read while open.
        if (getIntent().hasExtra(NfcAdapter.EXTRA_TAG)) {
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        try {

            uidTextView.setText(bytesToHex(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)));
            uidTextView.invalidate();
            saveCart(bytesToHex(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)));
            showTagUid(intent);
            Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            // External-type record with an empty id whose payload is the bytes of customerIdText.
            NdefRecord record = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "nfclab.com:shopping".getBytes(),
                    new byte[0], customerIdText.getBytes());

            NdefMessage message = new NdefMessage(new NdefRecord[]{record});

            writeNdefTag(message, tag);
        } catch (Exception e1) {

            Toast.makeText(getApplicationContext(), "لطفا دوباره امتحان نمایید", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        // Dispatch must be off before the activity leaves the foreground; the call throws when
        // nfcAdapter is null, and the catch absorbs that.
        super.onPause();
        try {
            nfcAdapter.disableForegroundDispatch(this);
        } catch (Exception e1) {
            Log.e("Error", e1.toString());
        }
    }

    @Override
    public void onResume() {
        // Enabled on every resume, so tags reach onNewIntent only while this screen is in front.
        super.onResume();
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
    }

    /**
     * Writes msg to the tag, returns whether it worked and shows a toast for each outcome; the
     * caller ignores the result. An NDEF tag is written only when writable and large enough, so a
     * 46-byte tag refuses a 60-byte message.
     */
    boolean writeNdefTag(NdefMessage msg, Tag tag) {

        int size = msg.toByteArray().length;

        try {

            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                // A read-only tag is closed and refused before any write is tried.
                if (!ndef.isWritable()) {
                    ndef.close();
                    Toast.makeText(this, "Tag is read-only.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (ndef.getMaxSize() < size) {

                    Toast.makeText(this, "The data cannot written to tag, Tag capacity is " + ndef.getMaxSize() + " bytes, message is " + size
                            + " bytes.", Toast.LENGTH_SHORT).show();

                    ndef.close();
                    return false;
                }
                ndef.writeNdefMessage(msg);
                ndef.close();
                Toast.makeText(this, "Message is written tag.", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // Ndef.get returned null, so the tag is not NDEF-formatted yet; formatting it
                // writes msg in the same step, and any other tag is refused.
                NdefFormatable format = NdefFormatable.get(tag);
                if (format != null) {

                    try {

                        format.connect();
                        format.format(msg);
                        format.close();
                        Toast.makeText(this, "The data is written to the tag ", Toast.LENGTH_SHORT).show();
                        return true;
                    } catch (IOException e) {
                        Toast.makeText(this, "Failed to format tag", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, "NDEF is not supported", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } catch (Exception e) {

            // IO and tag-lost errors from connect or write end here, and the method returns false
            // below.
            Toast.makeText(this, "Write opreation is failed", Toast.LENGTH_SHORT).show();
        }

        return false;
    }
}
