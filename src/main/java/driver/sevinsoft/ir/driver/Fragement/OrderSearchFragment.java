/*
 * Fetches an order from the server by a typed code, saves it into the local database and opens it.
 * The hand button passes the text to requestOrders with receive.php. The QR button starts a zxing
 * scan from the hosting activity, so the scan result returns to that activity. requestOrders posts
 * the driver id, code, an hourly token and the device name through Volley. On status 1 it replaces
 * each order with its payments and service details in tblmoshtari, tblpay and tblfactor, saves the
 * last order id and starts ShewFactorActivity; on status 2 it shows the server's message. The
 * progress dialog field is shared by the request and both callbacks, each of which dismisses it.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.sevinsoft.ir.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;

import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.Activity.ToolbarCaptureActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;
import driver.sevinsoft.ir.driver.util.DeviceInfo;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchFragment extends Fragment {

    private DataAccess database;
    private EditText orderInput;
    private ProgressDialog progressDialog;

    /**
     * Shows the message in a dialog that can't be cancelled by back or an outside touch. After its
     * button is pressed, the hosting activity is finished only when the message equals one of the
     * two exact strings checked in the click handler; any other text, even a small variation of
     * them, leaves the user on this screen.
     */
    private void showResultDialog(final String message) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("راننده گرامی :");
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "متوجه شدم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                dialog2.dismiss();
                if ("ارسال با موفقیت انجام شد".equals(message) || "این سفارش پیش از این ثبت شده".equals(message)) {
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }

    public OrderSearchFragment() {
    }

    /**
     * url is appended to MenuActivity.baseUrl. The request is asynchronous, so this returns at
     * once, and Volley delivers the response or error to the listeners on the main thread.
     */
    public void requestOrders(final String url, final String orderCode) {

        long unixTime = System.currentTimeMillis() / 1000L;

        String newUrl = MenuActivity.baseUrl + url;

        Log.d("url", newUrl.toString());

        // Shown before the request is queued; the success listener and the error listener both
        // dismiss it.
        progressDialog = ProgressDialog.show(getActivity(), "", "در حال دریافت ...");

        Request<String> stringRequest = new StringRequest(Request.Method.POST, newUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("Response hand", response.toString());
                            JSONObject jsonObj = new JSONObject(response.toString());

                            String responseCode = jsonObj.getString("status");
                            String responseText = jsonObj.getString("message");

                            // Only status "1" stores data and opens the order, and "2" shows the
                            // message; any other status just ends with the progress dialog
                            // dismissed.
                            if (responseCode.equals("1")) {

                                // The response must carry a data array with one object per order;
                                // each is handled independently in the loop.
                                JSONArray orderArray = jsonObj.optJSONArray("data");

                                for (int i = 0; i < orderArray.length(); i++) {

                                    JSONObject order = orderArray.optJSONObject(i);

                                    //======================== Deleting existing records ========================
                                    database = new DataAccess(getActivity());
                                    database.open();
                                    // Existing rows for this order id are cleared from all three
                                    // tables first, so a repeated fetch replaces the stored order
                                    // instead of adding to it.
                                    database.deleteWhere("tblfactor", "id_moshtari_factor", "" + order.getInt("id"));
                                    database.deleteWhere("tblpay", "id_moshtari_pay", "" + order.getInt("id"));
                                    database.deleteWhere("tblmoshtari", "id_moshtari", "" + order.getInt("id"));
                                    //=============================================================================================
                                    String latitude = order.getString("latitude");
                                    String longitude = order.getString("longitude");

                                    ContentValues values = new ContentValues();
                                    values.put("cart_moshtari", order.getString("cart"));
                                    values.put("name_moshtari", order.getString("name"));
                                    values.put("date_moshtari", order.getString("date"));
                                    values.put("tel_moshtari", order.getString("tel"));
                                    values.put("mobail_moshtari", order.getString("mobile"));
                                    values.put("adress_moshtari", order.getString("address"));
                                    values.put("tozihat_moshtari", order.getString("note"));
                                    values.put("gps_a_moshtari", latitude);
                                    values.put("gps_b_moshtari", longitude);
                                    values.put("service_moshtari", order.getString("versand"));
                                    values.put("cart_moshtari", order.getString("cart"));
                                    values.put("emza_moshtari", order.getString("signature"));
                                    values.put("id_vaziyat_moshtari", order.getInt("status"));
                                    values.put("takhfif_moshtari", order.getInt("discount"));
                                    values.put("arrange_moshtari", order.getInt("arrange"));

                                    // Matches this order's customer row for updateRows.
                                    String chekid = "id_moshtari = '" + order.getInt("id") + "'";
                                    // Overwritten for each order, so after the loop it holds the
                                    // last order's id, which is the one saved and opened.
                                    MenuActivity.customerId = order.getInt("id");

                                    // updateRows returns the number of rows changed; zero means no
                                    // customer row exists, and the full insert below runs with
                                    // extra fields such as date_recv, price, qr and type that the
                                    // update values do not carry.
                                    int is_updated = database.updateRows("tblmoshtari", values, chekid);
                                    if (is_updated == 0) { //if the record does`nt exist it will be inserted
                                        database.insertCustomer(order.getInt("id"), order.getString("cart"), order.getString("name"), order.getString("date")
                                                , order.getString("date_recv"), order.getString("address"), order.getString("tel"), order.getString("mobile"), latitude, longitude, order.getString("note"), order.getInt("status"), 1, MenuActivity.driverId, 0, order.getString("versand"), 0, order.getInt("price"),
                                                order.getString("signature"), order.getInt("discount"), order.getInt("idmoshtari"), order.getInt("idmanagers"), order.getString("qr"), order.getInt("arrange"), order.getInt("type"));
                                    }
                                    // Each payment is inserted with the order's id and no count
                                    // check; the tblpay delete above has already cleared this
                                    // order's earlier payments.
                                    JSONArray payArray = order.optJSONArray("pay");
                                    for (int j = 0; j < payArray.length(); j++) {
                                        JSONObject payItem = payArray.optJSONObject(j);
                                        int idpay = payItem.getInt("id");
                                        int idfac = payItem.getInt("payid");
                                        String pricepay = payItem.getString("price");
                                        int datepay = payItem.getInt("date");
                                        database.insertPay(payItem.getInt("id"), order.getString("id"), payItem.getString("payid"),
                                                payItem.getString("price"), payItem.getString("date"), "0", "0");

                                    }

                                    JSONArray detailArray = order.optJSONArray("detail");
                                    for (int j = 0; j < detailArray.length(); j++) {
                                        JSONObject detailItem = detailArray.optJSONObject(j);
                                        String idFactor = detailItem.getString("serviceid");
                                        String areaFactor = detailItem.getString("area");
                                        String countFactor = detailItem.getString("count");
                                        String detailFactor = detailItem.getString("details");
                                        String timeOfregister = detailItem.getString("date");

                                        // Counts tblfactor rows whose id_servier_factor equals
                                        // this detail's id, without filtering by order, so a
                                        // detail already stored under any order is skipped.
                                        int count = database.countWhere("tblfactor", "id_servier_factor='" + detailItem.getInt("id") + "'");
                                        if (count == 0) // except in case of duplicate records
                                        {
                                            // Stores the detail under this order's id with its
                                            // service id, area and count read as longs, text,
                                            // price and registration date.
                                            database.insertFactorWithService(
                                                    order.getInt("id"),
                                                    detailItem.getInt("serviceid"),
                                                    detailItem.getLong("area"),
                                                    detailItem.getLong("count"),
                                                    detailItem.getString("details"),
                                                    1,
                                                    detailItem.getInt("id"),
                                                    detailItem.getInt("price"),
                                                    detailItem.getString("date"),
                                                    "");
                                        } else {
                                            Log.e("test ", " قبلا ثبت شده");
                                        }

                                    }
                                    // each order opens its own connection above
                                    database.close();
                                }
                                database.close(); //closing database connection
                                // Saves the last order's id under IDMOSHTARI before
                                // ShewFactorActivity opens.
                                PrefsHelper prefsHelper = new PrefsHelper();
                                prefsHelper.putInt(getActivity(), "IDMOSHTARI", MenuActivity.customerId);
                                MenuActivity.pendingBitmap = null;
                                Intent intent = new Intent(getActivity(), ShewFactorActivity.class);
                                startActivity(intent);
                            } else if (responseCode.equals("2")) {
                                // Shows the server's text; showResultDialog closes the activity
                                // only for its two matched messages.
                                showResultDialog(responseText);
                            }


                        } catch (JSONException e) {
                            // Both catches fall through to the dismiss below, so the progress
                            // dialog also closes on parse or database errors.
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.d("catch error", e.toString());
                        }
                        //Dismissing the progress dialog
                        progressDialog.dismiss();
                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError volleyError) {

                //Dismissing the progress dialog
                progressDialog.dismiss();
                // Network and HTTP errors are only logged after the dialog closes; the user gets
                // no message.
                Log.d("volleyError ", volleyError.toString());
            }

        }
        ) {

            // Supplies the form fields Volley sends as the POST body: the hourly auth token, the
            // driver id stored under IDUSER, the order code and the device name.
            @Override
            protected Map<String, String> getParams() {

                // Hashtable rejects null keys and values, so any null value put below throws
                // NullPointerException.
                Map<String, String> params = new Hashtable<String, String>();

                progressDialog.show();

                PrefsHelper prefsHelper = new PrefsHelper();
                int driverId = prefsHelper.getInt(getActivity(), "IDUSER");

                params.put("auth", TokenGenerator.hourlyToken());
                params.put("driverid", "" + driverId);
                params.put("num", orderCode);
                params.put("app", DeviceInfo.getDeviceName());

                // the auth token is left out of the log
                Map<String, String> loggedParams = new Hashtable<String, String>(params);
                // A copy is logged so that removing auth does not change the fields actually sent.
                loggedParams.remove("auth");
                Log.e("txt", loggedParams.toString());

                return params;
            }

        };


        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        // Keeps Volley from answering this request from its response cache.
        stringRequest.setShouldCache(false);

        requestQueue.add(stringRequest);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View searchView, Bundle savedInstanceState) {
        super.onViewCreated(searchView, savedInstanceState);

        // Used only for field setup here; the response handler creates its own DataAccess for each
        // order it stores.
        database = new DataAccess(getActivity());

        orderInput = searchView.findViewById(R.id.editText_order_hand);

        Button handButton = searchView.findViewById(R.id.button_hand);
        Button qrScan = searchView.findViewById(R.id.button_qr);

        qrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setCaptureActivity(ToolbarCaptureActivity.class);
                integrator.initiateScan();
            }
        });

        handButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is typed, even an empty string, as the num field.
                requestOrders("receive.php", orderInput.getText().toString());
            }
        });

    }
}
