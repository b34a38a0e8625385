/*
 * Collects item barcodes into the local tblstatus table, typed by hand or scanned, and shows them
 * as a list with a count. It then sends them all, with one chosen status and factory, to the
 * server's group_status endpoint. onCreate fills the status spinner with fixed codes, requests the
 * factory list, and wires the long-press delete dialog and the two floating buttons. loadItems
 * rebuilds the list and the quoted, comma-joined barcodeFilter from the table. The spinner
 * listeners keep the status and factory fields current, and getParams reads them only when the
 * request is sent. A successful sync empties the table and reloads the list, which hides the sync
 * button.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.sevinsoft.ir.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;
import driver.sevinsoft.ir.driver.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoToStatusService extends AppCompatActivity {

    /**
     * Holds the barcode column of each tblstatus row in list order, so a list position picks the
     * barcode to delete. Every loadItems call rebuilds it.
     */
    private String[] barcodes;
    /**
     * Set on long press and read by the delete dialog's confirm button, which removes every row
     * whose status_barcode equals it.
     */
    private String selectedBarcode;
    private DataAccess database;
    private ListAdapter listAdapter;
    /**
     * Backs the SimpleAdapter. Each map holds one row's cells keyed barcode, date, txt, service
     * and id, but only barcode is bound to the item layout.
     */
    ArrayList<HashMap<String, String>> rows = new ArrayList();
    private TextView countText;
    private FloatingActionButton addButton, syncButton;
    private Spinner statusSpinner, factorySpinner;
    /**
     * Run parallel to the spinner entries, so a selected position maps straight to the id or code
     * sent to the server.
     */
    private ArrayList factoryIds, statusCodes;
    // factory stays empty while no factory is listed (Hashtable takes no null).
    private String status, factory = "";
    private RequestQueue requestQueue;
    private ListView barcodeList;
    private AlertDialog deleteDialog;
    /**
     * Every listed barcode in single quotes, joined by commas; rows 123 and 456 give '123','456'.
     * It is sent as the barcode parameter.
     */
    private String barcodeFilter = "";

    /**
     * Asks for an item code on a numeric keyboard. On confirm with non-empty text it stores a
     * tblstatus row and opens itself again, so codes can be entered one after another until the
     * negative button is pressed.
     */
    private void showAddDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GoToStatusService.this);
        builder.setTitle("ثبت کالا");
        final EditText input = new EditText(GoToStatusService.this);
        input.setInputType((InputType.TYPE_CLASS_NUMBER));
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        builder.setView(input);
        builder.setIcon(R.drawable.ic_dashboard_black_24dp);
        builder.setMessage("کد کالا را وارد نمایید");
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // An empty entry inserts nothing and no new dialog is opened.
                    if (!input.getText().toString().equals("")) {
                        builder.setMessage("کد کالا را وارد نمایید");
                        String typed = input.getText().toString();

                        // normalize Arabic/Persian digits and strip separators
                        String value =
                                typed.replaceAll("١", "1")
                                        .replaceAll("٢", "2")
                                        .replaceAll("٣", "3")
                                        .replaceAll("۴", "4")
                                        .replaceAll("۵", "5")
                                        .replaceAll("۶", "6")
                                        .replaceAll("۷", "7")
                                        .replaceAll("۸", "8")
                                        .replaceAll("۹", "9")
                                        .replaceAll("۰", "0")
                                        .replaceAll(",", "")
                                        .replaceAll("۱", "1")
                                        .replaceAll("۲", "2")
                                        .replaceAll("۳", "3")
                                        .replaceAll("٬", "");
                        // Seconds since the epoch, passed to insertStatus as text together with
                        // the normalized code.
                        long time = System.currentTimeMillis() / 1000;
                        database.open();
                        // The other arguments are fixed zeros and an empty string; only the time
                        // and the code come from this entry.
                        database.insertStatus(0, 0, "", time + "", value, 0);
                        database.close();

                        // Re-reads the whole table, so the new code shows in the list and count
                        // and the sync button becomes visible.
                        loadItems();
                        showAddDialog();
                    } else {
                        builder.setMessage("کد کالا الزامی است لطفا وارد نمایید");
                    }
                } catch (Exception e) {

                }
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Rebuilds all list state from tblstatus: the barcodes array, the rows maps, the count label,
     * barcodeFilter and the adapter. It then shows the sync button only when at least one row
     * exists. It opens the database itself and closes it after the try, even when a read throws.
     */
    private void loadItems() {
        ArrayList<String> arrayList = new ArrayList();

        rows.clear();
        // Reset before the loop so the filter holds only rows now in the table. The loop puts a
        // comma before every entry but the first.
        barcodeFilter = "";
        try {
            int i = 0;
            this.database.open();
            int count = this.database.countRows("tblstatus");
            this.barcodes = new String[count];
            this.countText.setText("تعداد تخته : " + count);
            // Rows are read by index 0..count-1 through getCell, with column 5 as the barcode.
            // With count 2 this fills barcodes[0] and barcodes[1] and builds a two-entry filter.
            while (i < count) {
                this.barcodes[i] = this.database.getCell(i, 5, "tblstatus");
                HashMap hashMap = new HashMap();
                hashMap.put("barcode", this.database.getCell(i, 5, "tblstatus"));
                hashMap.put("date", this.database.getCell(i, 4, "tblstatus"));
                hashMap.put("txt", this.database.getCell(i, 3, "tblstatus"));
                hashMap.put("service", this.database.getCell(i, 2, "tblstatus"));
                hashMap.put("id", this.database.getCell(i, 1, "tblstatus"));
                this.rows.add(hashMap);
                if (!barcodeFilter.equals(""))
                    this.barcodeFilter += ",";
                this.barcodeFilter += ("'" + this.database.getCell(i, 5, "tblstatus") + "'");
                this.listAdapter = new SimpleAdapter(this, this.rows, R.layout.list_item, new String[]{"barcode"}, new int[]{R.id.txt_item});
                i++;
            }
            // With an empty table no new adapter is made in the loop, but any earlier adapter
            // shares the now-cleared rows list, so the list still shows empty.
            this.barcodeList.setAdapter(this.listAdapter);

            // With no rows there is nothing to send, so the sync button is hidden.
            if (count == 0) {
                syncButton.setVisibility(View.GONE);
            } else {
                syncButton.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
    }

    /**
     * Non-cancelable dialog that closes only through its one neutral button; used to show server
     * replies.
     */
    private void showMessage(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "متوجه شدم", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        alertDialog.show();
    }

    /**
     * Offers scanning, manual entry or cancel. The choice is matched by comparing the tapped
     * option's text, so each label in options must match its check below exactly.
     */
    private void showAddOptions() {


        final CharSequence[] options = {"بارکد خوان", "دستی", "انصراف"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle("افزودن کالا");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals("بارکد خوان")) {

                    try {
                        // The scan result comes back through onActivityResult.
                        IntentIntegrator integrator = new IntentIntegrator(GoToStatusService.this);
                        integrator.setCaptureActivity(ToolbarCaptureActivity.class);
                        integrator.initiateScan();
                    } catch (Exception e) {
                        Log.e("Error Capture", e.toString());
                    }

                } else if (options[which].equals("دستی")) {
                    showAddDialog();

                } else if (options[which].equals("انصراف")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Posts the collected barcodes with the selected status and factory. A progress dialog stays
     * up until the response or error listener dismisses it.
     */
    public void syncGroupStatus() {
        final String url;
        url = MenuActivity.baseUrl + "group_status";
        // Kept in a one-element final array so the anonymous listeners can reach the dialog.
        final ProgressDialog[] progress = {ProgressDialog.show(GoToStatusService.this, "", "ارتباط با سرور")};
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response", response.toString());
                            JSONObject result = new JSONObject(response.toString());
                            String status = result.getString("status");
                            String message = result.getString("message");
                            // Only status "1" clears the local table, so a rejected or failed send
                            // keeps the barcodes for another try.
                            if (status.equals("1")) {

                                database.open();
                                database.clearTable("tblstatus");
                                database.close();

                                // loadItems below sets it back to an empty string before
                                // rebuilding it from the now-empty table.
                                barcodeFilter = null;

                                loadItems();

                                showMessage("ارسال به سرور", message);

                            } else if (message.equals("Authenticate problem")) {
                                Toast.makeText(getApplication(), "اشکال در اتصال به سرور لطفا با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG).show();
                                showMessage("ارسال به سرور", message);

                            } else {
                                Toast.makeText(getApplication(), "نام کاربری و یا رمز عبور اشتباه است", Toast.LENGTH_LONG).show();
                                showMessage("ارسال به سرور", message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("catch error", e.toString());
                        } catch (Exception e) {
                            Log.d("catch error", e.toString());

                        }
                        // Reached after either catch block too, so the progress dialog closes even
                        // when the reply is not valid JSON.
                        progress[0].dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure nothing changes locally and no message is shown
                // beyond the log.
                progress[0].dismiss();
                Log.d("volleyError ", error.toString());

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable();
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("status", status);
                params.put("factory", factory);
                params.put("barcode", barcodeFilter);
                params.put("driverid", String.valueOf(MenuActivity.driverId));
                params.put("app", DeviceInfo.getDeviceName());
                Log.e("params", params.toString());

                return params;
            }
        };
        // One queue per screen, created on first use and shared by both requests.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(GoToStatusService.this);
        // Replies are not cached, so every press posts to the server again.
        request.setShouldCache(false);

        requestQueue.add(request);
    }

    /**
     * Requests the factory list for the admin id stored in preferences and fills the factory
     * spinner. Names and ids are added in the same order, so spinner positions line up with
     * factoryIds.
     */
    public void loadFactories() {

        final String url;
        url = MenuActivity.baseUrl + "factory";
        final ProgressDialog[] progress = {ProgressDialog.show(GoToStatusService.this, "", "در حال دریافت کالا")};
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response.toString());
                            String status = result.getString("status");
                            String message = result.getString("message");
                            if (status.equals("1")) {
                                // A reply without a data array gives null here. The failure on
                                // length() is then caught by the generic catch, and the spinner is
                                // left unchanged.
                                JSONArray array = result.optJSONArray("data");
                                ArrayList arrList = new ArrayList<>();
                                // Replaced on each load so it matches the adapter built below.
                                factoryIds = new ArrayList<>();

                                arrList.clear();
                                factoryIds.clear();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject service = array.optJSONObject(i);
                                    arrList.add(service.getString("name"));
                                    factoryIds.add(service.getString("id"));
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GoToStatusService.this, android.R.layout.simple_spinner_item, arrList);
                                // Once laid out, the spinner reports its first entry as selected,
                                // which sets factory through the listener in onCreate.
                                factorySpinner.setAdapter(adapter);

                            } else if (message.equals("Authenticate problem")) {
                                Toast.makeText(getApplication(), "اشکال در اتصال به سرور لطفا با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG).show();
                                showMessage("ارسال به سرور", message);

                            } else {
                                Toast.makeText(getApplication(), "نام کاربری و یا رمز عبور اشتباه است", Toast.LENGTH_LONG).show();
                                showMessage("ارسال به سرور", message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("catch error", e.toString());
                        } catch (Exception e) {
                            Log.d("catch error", e.toString());

                        }
                        progress[0].dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress[0].dismiss();
                Log.d("volleyError ", error.toString());

            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                PrefsHelper prefs = new PrefsHelper();
                // The admin id is stored under the key IDADMIN and is sent as its decimal text.
                int adminId = prefs.getInt(GoToStatusService.this, "IDADMIN");

                Map<String, String> params = new Hashtable();
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("adminid", "" + adminId);
                Log.e("params", params.toString());

                return params;
            }
        };
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(GoToStatusService.this);
        request.setShouldCache(false);

        requestQueue.add(request);
    }

    /**
     * parseActivityResult returns null for results that did not come from the scanner, and those
     * go to super. Null contents means the user cancelled. A scanned code is stored like a typed
     * one and another scan starts, so scanning repeats until the user cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "انصراف از ثبت", Toast.LENGTH_LONG).show();

            } else {
                Log.d("MainActivity", "Scanned");
                String barcode = scanResult.getContents();
                long time = System.currentTimeMillis() / 1000;
                database.open();
                database.insertStatus(0, 0, "", time + "", barcode, 0);
                database.close();

                loadItems();

                Toast.makeText(this, "Scanned: " + barcode, Toast.LENGTH_LONG).show();

                // start the next scan right away
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(ToolbarCaptureActivity.class);
                integrator.initiateScan();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.database = new DataAccess(this);
        // The views must be found before loadFactories and loadItems, since both write to the
        // spinner, list and count label.
        setContentView(R.layout.activity_go_to_status_service);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("تغییر وضعیت گروهی");
        setSupportActionBar(toolbar);

        this.countText = findViewById(R.id.txt_gruop_status);
        this.statusSpinner = findViewById(R.id.noa_vaziat);
        this.factorySpinner = findViewById(R.id.noa_kharkhane);
        this.barcodeList = findViewById(R.id.list_barcode_farsh);


        // The request is asynchronous; factory stays empty until the reply fills the spinner and a
        // selection is reported.
        loadFactories();


        String status, codeStatus;

        // Labels and codes are added in pairs, so spinner position i sends statusCodes[i]; the
        // second entry sends 12.
        ArrayList arrList = new ArrayList();
        statusCodes = new ArrayList();

        status = "\u0627\ufee7\ufe92\ufe8e\ufead \ufeb7\ufeb4\ufe98\ufeea \u0646\u0634\u062f\u0647 \ufea9\ufed3\ufe98\ufeae";
        arrList.add(status);
        codeStatus = "1";
        statusCodes.add(codeStatus);

        status = "نوبت شستشو";
        arrList.add(status);
        codeStatus = "12";
        statusCodes.add(codeStatus);

        status = "\ufead\ufeed\ufee7\ufeaa \ufeb7\ufeb4\ufe98\ufeb8\ufeee";
        arrList.add(status);
        codeStatus = "2";
        statusCodes.add(codeStatus);

        status = "\u0627\ufee7\ufe92\ufe8e\ufead \ufeb7\ufeaa\ufee9 \ufb90\ufe8e\ufead\ufea7\ufe8e\ufee7\ufeea";
        arrList.add(status);
        codeStatus = "3";
        statusCodes.add(codeStatus);

        status = "\ufb90\ufe8e\ufead\ufb94\ufe8e\ufee9 \ufead\ufed3\ufeee\ufb94\ufeae\ufbfc";
        arrList.add(status);
        codeStatus = "4";
        statusCodes.add(codeStatus);

        status = "\ufe81\ufee3\ufe8e\ufea9\ufee9 \ufe97\ufea4\ufeee\ufbfe\ufede";
        arrList.add(status);
        codeStatus = "5";
        statusCodes.add(codeStatus);

        status = "انبار";
        arrList.add(status);
        codeStatus = "14";
        statusCodes.add(codeStatus);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrList);
        statusSpinner.setAdapter(adapter);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Writes the activity's status field; the local named status in onCreate only
                // holds labels.
                GoToStatusService.this.status = statusCodes.get(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        factorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on factoryIds, which the factory reply fills in the same order as the
                // spinner entries.
                factory = factoryIds.get(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Built once and reused; each long press replaces its message with the chosen barcode.
        deleteDialog = new AlertDialog.Builder(this).create();
        deleteDialog.setTitle("حذف کد کالا");
        deleteDialog.setMessage("آیا برای حذف مطمئن هستید؟!");
        deleteDialog.setCancelable(false);
        deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                database.open();
                // Deletes by barcode value, so a code entered twice is removed from every row at
                // once.
                database.deleteWhere("tblstatus", "status_barcode", selectedBarcode);
                database.close();
                loadItems();
                dialog.dismiss();
            }
        });
        deleteDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "نه", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        barcodeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes barcodes directly, which holds because the list and the
                // array come from the same loadItems call.
                GoToStatusService.this.selectedBarcode = GoToStatusService.this.barcodes[position];
                GoToStatusService.this.deleteDialog.setMessage("آیا برای حذف مطمئن هستید؟!\n کد : " + GoToStatusService.this.selectedBarcode);
                GoToStatusService.this.deleteDialog.show();
                return true;
            }
        });

        loadItems();

        addButton = findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddOptions();
            }
        });


        syncButton = findViewById(R.id.fab2);

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncGroupStatus();

            }
        });

        // Runs after syncButton is found, so the button's visibility matches the row count when
        // the screen opens.
        loadItems();
    }
}
