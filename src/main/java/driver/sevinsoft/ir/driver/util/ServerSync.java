/*
 * Logs a driver in against a remote server, then downloads the service catalogue and the driver's
 * orders into the local database before opening the menu screen. The constructor starts a chain of
 * three Volley POST requests: login, then fetchGoods from the login callback, then syncOrders from
 * the goods callback, so each step runs only after the previous response reported status "1". The
 * steps share driverId, adminId, the db handle and the static MenuActivity.baseUrl, all of which
 * the login step fills in. Each request sends the token from TokenGenerator.hourlyToken() as
 * "auth", and every failure is only logged.
 */
package driver.sevinsoft.ir.driver.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.database.DataAccess;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync {

    /**
     * Holds the most recently created request queue; the constructor sets it and fetchGoods
     * replaces it.
     */
    private RequestQueue queue;
    /**
     * Set from the login profile's "idadmin" and used as the owner of every category row written
     * by fetchGoods.
     */
    private int adminId;
    /**
     * Stays 0 until a successful login stores the profile "id"; fetchGoods and syncOrders send it
     * as "driverid".
     */
    private int driverId = 0;
    private PrefsHelper prefs = new PrefsHelper();
    /**
     * Opened and closed by each step in turn; fetchGoods swaps in a new instance before using it.
     */
    private DataAccess db;

    /**
     * Returns at once after queueing the login request; the rest of the chain runs in Volley
     * callbacks. Endpoint names are appended straight to baseUrl, so baseUrl must already end with
     * its separator, e.g. "X/" gives "X/driver_auth".
     */
    public ServerSync(final Context context, final String baseUrl, final String user, final String pass) {
        db = new DataAccess(context);
        final String BASE_URL = baseUrl + "driver_auth";
        // Published statically so syncOrders and fetchGoods can build their URLs without the
        // parameter.
        MenuActivity.baseUrl = baseUrl;
        Log.d("url", BASE_URL.toString());
        // Shown until the login response or error arrives; both paths dismiss it.
        final ProgressDialog progress = ProgressDialog.show(context, "",
                "لطفا شکیبا باشید");
        Request<String> login = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response", response.toString());
                            JSONObject json = new JSONObject(response.toString());
                            String status = json.getString("status");
                            // A response without "message" throws here and nothing after it runs.
                            String message = json.getString("message");

                            // Only "1" counts as success; other statuses are told apart by the
                            // message text, so a changed server message falls through to the
                            // wrong-credentials toast.
                            if (status.equals("1")) {
                                String data = json.getString("data");
                                JSONObject profile = new JSONObject(data
                                        .toString());
                                // Set before fetchGoods is called because fetchGoods and
                                // syncOrders read the field when Volley builds their parameters.
                                driverId = profile.getInt("id");
                                Log.d("status", driverId + "");
                                prefs.putInt(context, "IDUSER", profile.getInt("id"));
                                prefs.putString(context, "NAME", profile.getString("name"));
                                prefs.putString(context, "MOBAIL", profile.getString("mobile"));
                                prefs.putString(context, "ACCESS", profile.getString("access"));
                                prefs.putInt(context, "IDADMIN", profile.getInt("idadmin"));
                                prefs.putString(context, "CORPETWHASH_NAME", profile.getString("cw_name"));
                                prefs.putString(context, "CORPETWHASH_TEL", profile.getString("cw_tel"));
                                prefs.putString(context, "CORPETWHASH_URL", profile.getString("cw_url"));
                                prefs.putString(context, "CORPETWHASH_TXT_WATSAPP", profile.getString("cw_txt"));
                                prefs.putString(context, "CORPETWHASH_CURRENCY", profile.getString("currency"));
                                adminId = profile.getInt("idadmin");
                                db.open();
                                // Shares the driver id with the notification service through a
                                // static field.
                                Notification.driverId = profile.getInt("id");
                                // Starts the second step; on any other outcome the chain stops
                                // here.
                                fetchGoods(context, baseUrl);
                            } else if (message.equals("Authenticate problem")) {
                                Toast.makeText(
                                        context,
                                        "اشکال در اتصال به سرور لطفا با پشتیبانی تماس بگیرید",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(
                                        context,
                                        "نام کاربری و یا رمز عبور اشتباه است",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Any missing or mistyped profile field aborts the remaining stores
                            // and the fetchGoods call; the dialog is still dismissed below because
                            // the dismiss follows the catch blocks.
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.d("catch error", e.toString());
                        }
                        progress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Log.d("volleyError ", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new Hashtable<String, String>();
                // Replaces each Persian digit with its ASCII digit, so input typed on a Persian
                // keyboard such as "۰۹۱۲" is sent as "0912"; other characters pass through
                // unchanged.
                String username = user.replaceAll("۱", "1")
                        .replaceAll("۰", "0")
                        .replaceAll("۲", "2")
                        .replaceAll("۳", "3")
                        .replaceAll("۴", "4")
                        .replaceAll("۵", "5")
                        .replaceAll("۶", "6")
                        .replaceAll("۷", "7")
                        .replaceAll("۸", "8")
                        .replaceAll("۹", "9");

                String password = pass.replaceAll("۱", "1")
                        .replaceAll("۰", "0")
                        .replaceAll("۲", "2")
                        .replaceAll("۳", "3")
                        .replaceAll("۴", "4")
                        .replaceAll("۵", "5")
                        .replaceAll("۶", "6")
                        .replaceAll("۷", "7")
                        .replaceAll("۸", "8")
                        .replaceAll("۹", "9");

                // Volley calls getParams when it encodes the POST body, so the token is computed
                // at send time rather than when the request is built.
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("username", username);
                params.put("password", password);
                params.put("app", DeviceInfo.getDeviceName());
                return params;
            }
        };
        queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        // Caching is turned off so every call reaches the server instead of reusing an earlier
        // response.
        login.setShouldCache(false);
        queue.add(login);
    }

    /**
     * Marks the launch with the extra "login"="OK" for MenuActivity to read.
     */
    private void openMenu(Context context) {
        Intent intent = new Intent(context, MenuActivity.class);
        intent.putExtra("login", "OK");
        context.startActivity(intent);
    }

    /**
     * Third step of the chain, also callable on its own once login has set MenuActivity.baseUrl
     * and driverId; it refreshes the local customer, payment and service-line tables from the
     * server's order list, then opens the menu.
     */
    public void syncOrders(final Context context) {

        // Guards against calls made before a constructor has run, when no server address is known
        // yet.
        if (MenuActivity.baseUrl.equals("")) {
            Log.e("error :", "not code tbatol");
            return;
        }

        String BASE_URL = MenuActivity.baseUrl + "get_status12";

        Request<String> request = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response", response.toString());
                            JSONObject json = new JSONObject(response.toString());
                            String status = json.getString("status");
                            // The value is unused, but the call still throws if "message" is
                            // absent, which skips the whole update.
                            json.getString("message");

                            if (status.equals("1")) {

                                // optJSONArray yields null when "data" is missing or not an array.
                                JSONArray array = json.optJSONArray("data");

                                db.open();
                                // Rows whose status is "2" or "8" are dropped first, so such
                                // orders survive only if the server lists them again in this
                                // response, in which case the update below finds nothing and they
                                // are re-inserted.
                                db.deleteWhere("tblmoshtari", "id_vaziyat_moshtari", "2");
                                db.deleteWhere("tblmoshtari", "id_vaziyat_moshtari", "8");

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject row = array.optJSONObject(i);
                                    String latitude = row.getString("latitude");
                                    String longitude = row.getString("longitude");
                                    String versandOrder = row.getString("versand");
                                    String versandAddress;
                                    // A versand of "-1" is stored as "0" in service_moshtari; any
                                    // other value is copied, e.g. "3" stays "3". The insert path
                                    // still passes the raw number through getInt.
                                    if (!versandOrder.equals("-1")) {
                                        versandAddress = row.getString("versand");
                                    } else {
                                        versandAddress = "0";
                                    }
                                    ContentValues values = new ContentValues();
                                    values.put("cart_moshtari", row.getString("cart"));
                                    values.put("name_moshtari", row.getString("name"));
                                    values.put("tel_moshtari", row.getString("tel"));
                                    values.put("mobail_moshtari", row.getString("mobile"));
                                    values.put("adress_moshtari", row.getString("address"));
                                    values.put("tozihat_moshtari", row.getString("note"));
                                    values.put("service_edit_moshtari", row.getString("versand"));
                                    values.put("gps_a_moshtari", latitude);
                                    values.put("gps_b_moshtari", longitude);
                                    values.put("id_vaziyat_moshtari", row.getString("status"));
                                    values.put("service_moshtari", versandAddress);

                                    // Upsert: updateRows returns the number of changed rows, so 0
                                    // means the order id is new locally and the full row is
                                    // inserted instead, e.g. id 57 absent gives 0 and
                                    // insertCustomer runs.
                                    if (db.updateRows("tblmoshtari", values, "id_moshtari = '" + row.getInt("id") + "'") == 0) {
                                        db.insertCustomer(
                                                row.getInt("id"),
                                                row.getString("cart"),
                                                row.getString("name"),
                                                row.getString("date"),
                                                "0",
                                                row.getString("address"),
                                                row.getString("tel"),
                                                row.getString("mobile"),
                                                latitude,
                                                longitude,
                                                row.getString("note"),
                                                row.getInt("status"),
                                                1,
                                                driverId,
                                                1,
                                                versandAddress,
                                                row.getInt("versand"),
                                                row.getInt("price"),
                                                "",
                                                0,
                                                row.getInt("idmoshtari"),
                                                row.getInt("idmanagers"),
                                                row.getString("qr"),
                                                row.getInt("arrange"),
                                                row.getInt("type")
                                        );
                                    }

                                    // Payment entries are inserted without a duplicate check,
                                    // unlike the service lines below.
                                    JSONArray pays = row.optJSONArray("pay");
                                    for (int p = 0; p < pays.length(); p++) {
                                        JSONObject payObj = pays.optJSONObject(p);

                                        // These reads are discarded; their only effect is that a
                                        // missing or non-numeric field throws before insertPay
                                        // runs, ending the handling of this and every later order.
                                        payObj.getInt("id");
                                        payObj.getInt("payid");
                                        payObj.getString("price");
                                        payObj.getInt("date");
                                        db.insertPay(
                                                payObj.getInt("id"),
                                                row.getString("id"),
                                                payObj.getString("payid"),
                                                payObj.getString("price"),
                                                payObj.getString("date"),
                                                "0",
                                                "0");
                                    }

                                    JSONArray details = row.optJSONArray("detail");
                                    for (int d = 0; d < details.length(); d++) {
                                        JSONObject detObj = details.optJSONObject(d);

                                        // As with payments, these reads only check that the fields
                                        // exist before anything is written.
                                        detObj.getString("serviceid");
                                        detObj.getString("area");
                                        detObj.getString("count");
                                        detObj.getString("details");
                                        detObj.getString("date");

                                        // A service line is inserted only when no tblfactor row
                                        // already carries its server id, so repeating a sync does
                                        // not duplicate lines.
                                        if (db.countWhere("tblfactor", "id_servier_factor='" + detObj.getInt("id") + "'") == 0) {
                                            db.insertFactorWithService(
                                                    row.getInt("id"),
                                                    detObj.getInt("serviceid"),
                                                    detObj.getLong("area"),
                                                    detObj.getLong("count"),
                                                    detObj.getString("details"),
                                                    1,
                                                    detObj.getInt("id"),
                                                    detObj.getInt("price"),
                                                    detObj.getString("date"),
                                                    ""
                                            );
                                        } else {
                                            Log.e("test ", " قبلا ثبت شده");
                                        }
                                    }

                                }
                            }
                            // The menu is opened whatever status the server reported
                            openMenu(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("JSONException error", e.toString());
                        } catch (Exception e) {
                            Log.d("catch error", e.toString());
                        }
                        // Runs after both the success and the failure paths, so the database
                        // opened above is closed in either case.
                        db.close();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("volleyError ", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<String, String>();
                params.put("auth", TokenGenerator.hourlyToken());
                // driverId is read when Volley builds the body, so the value set by the login
                // callback is the one sent.
                params.put("driverid", driverId + "");
                return params;
            }
        };

        // Each call creates its own request queue rather than reusing the queue field.
        RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Second step of the chain: replaces the local categories, services and payment types with the
     * server's catalogue, then marks the driver as logged in and starts syncOrders. The URL comes
     * from MenuActivity.baseUrl; the baseUrl parameter is not read.
     */
    public void fetchGoods(final Context context, final String baseUrl) {
        // the instance opened at login is closed before it is replaced
        db.close();
        db = new DataAccess(context);

        String BASE_URL = MenuActivity.baseUrl + "stuff";
        final ProgressDialog progress = ProgressDialog.show(context, "",
                "در حال دریافت کالا");

        Request<String> getGoods = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            String status = json.getString("status");
                            String message = json.getString("message");

                            if (status.equals("1")) {
                                db.open();
                                // The three tables are emptied before refilling, so each
                                // successful response replaces the whole catalogue rather than
                                // merging into it.
                                db.clearTable("tblcategory");
                                db.clearTable("tblkhadamat");
                                db.clearTable("tblpardakht");

                                // Expected shape: data.stuff is a list of categories, each with a
                                // "sub" list whose entries carry a "service" list; data.pay is the
                                // list of payment types.
                                JSONObject data = json.optJSONObject("data");
                                JSONArray stuff = data.optJSONArray("stuff");
                                for (int i = 0; i < stuff.length(); i++) {
                                    JSONObject category = stuff.optJSONObject(i);
                                    // Categories are tagged with the adminId taken from the login
                                    // profile.
                                    db.insertCategory(
                                            adminId,
                                            category.getString("id"),
                                            category.getString("title")
                                    );

                                    JSONArray sub = category.optJSONArray("sub");
                                    for (int s = 0; s < sub.length(); s++) {
                                        JSONObject subObj = sub.optJSONObject(s);
                                        JSONArray ser = subObj.optJSONArray("service");

                                        for (int k = 0; k < ser.length(); k++) {
                                            JSONObject serObj = ser.optJSONObject(k);
                                            // Sub-groups get no rows of their own; each service
                                            // row carries its parent category id and the sub-group
                                            // title instead.
                                            db.insertKhadamat(
                                                    serObj.getString("id"),
                                                    category.getString("id"),
                                                    subObj.getString("title"),
                                                    serObj.getString("title"),
                                                    serObj.getString("price"),
                                                    "",
                                                    Integer.parseInt(serObj.getString("type"))
                                            );
                                        }
                                    }
                                }

                                JSONArray pay = data.optJSONArray("pay");
                                for (int k = 0; k < pay.length(); k++) {
                                    JSONObject payObj = pay.optJSONObject(k);
                                    db.insertPayment(
                                            payObj.getInt("id"),
                                            payObj.getString("title"),
                                            "",
                                            ""
                                    );
                                }
                                // Closed here because syncOrders opens the same handle again in
                                // its own callback.
                                db.close();

                                // The login flag is set only after the catalogue is stored, so a
                                // failed catalogue download leaves the driver not logged in.
                                prefs.putBoolean(context, "LOGIN", true);
                                // Stored under the key as spelled; readers must use the same
                                // spelling.
                                prefs.putString(context, "DESCRIOTION", data.getString("description"));
                                // Orders are synced only after a successful catalogue response; on
                                // failure the menu is never opened.
                                syncOrders(context);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("catch error", e.toString());

                        } catch (Exception e) {
                            Log.d("catch error", e.toString());
                        }
                        // Dismissed after the catches so a parse failure does not leave the dialog
                        // on screen.
                        progress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Log.d("volleyError ", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new Hashtable<String, String>();
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("driverid", driverId + "");
                Log.e("params", "driverid=" + params.get("driverid"));
                return params;
            }
        };

        // Overwrites the queue created by the constructor.
        queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        getGoods.setShouldCache(false);
        queue.add(getGoods);
    }
}
