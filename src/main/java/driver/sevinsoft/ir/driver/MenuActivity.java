/*
 * Runs the driver's main screen: a navigation drawer whose items swap a platform fragment into
 * fragment2 or start another activity, with static pageIndex recording the choice for Back and
 * onResume. syncStatus mirrors the driver's assigned customers, payments and invoice lines from
 * the server into the local database, then shows CustomerListFragment; loadFactor stores the
 * records for one code, as after a QR scan, then opens ShewFactorActivity. onCreate reads server
 * address, login and access list from preferences, redirects when address or login is missing,
 * reveals permitted drawer items, and starts services and an UpdateLoop that calls syncStatus on a
 * timer. Shared state lives in public static fields.
 */
package driver.sevinsoft.ir.driver;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.sevinsoft.ir.R;

import com.google.android.material.navigation.NavigationView;

import driver.sevinsoft.ir.driver.Activity.ActivityUserCode;
import driver.sevinsoft.ir.driver.Activity.GoToStatusService;
import driver.sevinsoft.ir.driver.Activity.SettingsActivity;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.Fragement.AdminFragment;
import driver.sevinsoft.ir.driver.Fragement.AttendanceFragment;
import driver.sevinsoft.ir.driver.Fragement.CustomerListFragment;
import driver.sevinsoft.ir.driver.Fragement.CustomerListFragment2;
import driver.sevinsoft.ir.driver.Fragement.CustomerMapFragment;
import driver.sevinsoft.ir.driver.Fragement.FactorListFragment2;
import driver.sevinsoft.ir.driver.Fragement.OrderSearchFragment;
import driver.sevinsoft.ir.driver.Fragement.SettingsFragment;
import driver.sevinsoft.ir.driver.LiveAudio.Send;
import driver.sevinsoft.ir.driver.Service.MyLocationService;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.DeviceInfo;
import driver.sevinsoft.ir.driver.util.ExitDialog;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it outlasts any one instance; loadFactor sets it to null just before opening
     * ShewFactorActivity, and nothing else in this class assigns it.
     */
    public static Bitmap pendingBitmap;
    /**
     * Static so showFragment can set titles through it; onCreate assigns it before any sync or
     * fragment change, and a showFragment call before that assignment would dereference null.
     */
    public static Toolbar toolbar;
    /**
     * driverId comes from pref IDUSER only on the logged-in path of onCreate, is sent by
     * syncStatus and is stored in each customer row syncStatus inserts. customerId starts from
     * pref IDMOSHTARI and loadFactor overwrites it with the id of the last record it stores. Both
     * are saved to and restored from the instance state bundle.
     */
    public static int driverId, customerId;
    /**
     * baseUrl is pref URL_RSET with endpoint names appended directly, as in baseUrl +
     * "get_status12", so it must end with its own separator; an empty value means no server is
     * set, which makes onCreate open ActivityUserCode and syncStatus return at once. corpHost is
     * pref CORPETWHASH_URL, used to strip scanned link prefixes.
     */
    public static String baseUrl = "", corpHost = "";
    /**
     * siteUrl is the company site ("http://" + pref CORPETWHASH_URL), set in onCreate; the order
     * links are siteUrl + "/u/" + qr. defaultCardText prefills Nfc's card-text field.
     */
    public static String siteUrl = "", defaultCardText = "";
    /**
     * startUpdate is pref start_update and makes onCreate sync at once; posEnabled is pref pos and
     * is the only gate on the action_viset menu branch.
     */
    public static boolean startUpdate, posEnabled;
    /**
     * Primitive copies taken once when this class initializes; later changes to Notification's
     * fields do not reach these. Inside syncStatus and loadFactor, local strings of the same names
     * shadow them.
     */
    public static double latitude = Notification.latitude, longitude = Notification.longitude;
    /**
     * Filled in onCreate by splitting pref ACCESS on commas; each recognised entry reveals drawer
     * items, so "dashbord_referrals,share" reveals nav_slideshow and nav_share. Unknown entries
     * are ignored.
     */
    public static String[] accessList = new String[0];
    /**
     * Held in a field, unlike syncStatus's local dialog; loadFactor replaces it on every call, and
     * its callbacks and getParams read the field when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate, opened and closed inside each response handler rather than held open;
     * loadFactor swaps in a fresh instance per record.
     */
    private DataAccess db;
    /**
     * Replaced by a new queue on every loadFactor call; syncStatus builds its own local queue
     * instead.
     */
    private RequestQueue requestQueue;
    private PrefsHelper prefs;
    /**
     * Static page marker, starting at 2 so the first Back or resume rebuilds CustomerListFragment.
     * The drawer sets 0 OrderSearchFragment, 1 CustomerListFragment2, 2 CustomerListFragment, 3
     * SettingsActivity, 4 Send, 5 AttendanceFragment, 6 logout, 7 CustomerMapFragment, 8
     * FactorListFragment2 or GoToStatusService, 10 AdminFragment; onBackPressed and onResume act
     * only on 1, 2 and 10. Being static, it survives activity recreation within the process.
     */
    public static int pageIndex = 2;

    /**
     * finish() removes this screen so Back from the login screen does not return to it; used by
     * onCreate and onResume when pref LOGIN is false.
     */
    private void goToLogin() {
        startActivity(new Intent(MenuActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Location is requested, with request code 10, only on API 23 and above and only when neither
     * fine nor coarse location is granted; holding either one skips the request. Any exception
     * from these checks or requests is swallowed so onCreate carries on.
     */
    private void requestAppPermissions() {
        try {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                //Do permission Check
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.INTERNET
                        }, 10);

            }
            // Camera and storage are requested separately, both with request code 0.
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this.getApplication(),
                    Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA,},
                        0
                );
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this.getApplication(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                        0
                );
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a non-cancelable dialog, so it can only be closed through its single neutral button;
     * used for the server's message when loadFactor gets a status other than 1 and for the
     * last-reports summary.
     */
    private void showMessageDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this).create();
        alertDialog.setTitle("راننده گرامی :");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "متوجه شدم",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Posts the hourly auth token and driverid to get_status12 and, on status "1", rewrites the
     * local customer table from the reply before showing CustomerListFragment. With an empty
     * baseUrl it logs and returns before any dialog or request, so nothing else changes.
     */
    public void syncStatus() {

        if (baseUrl.equals("")) {
            Log.e("error :", "not code tbatol");
            return;
        }

        String url = MenuActivity.baseUrl + "get_status12";
        // Dismissed in both the success and the error callback. Each sync keeps its own dialog, so
        // two syncs at once (start_update with the sign-in's sync, or the timer) close both.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "در حال بارگذاری اطلاعات", "لطفا شکیبا باشید");

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("Response", response.toString());
                    JSONObject res = new JSONObject(response.toString());
                    String status = res.getString("status");
                    // Both keys are read before the status test, so a reply without message throws
                    // JSONException and stores nothing, yet the list is still shown below.
                    String message = res.getString("message");

                    // Any status other than "1" is ignored here; the message is not shown, unlike
                    // in loadFactor.
                    if (status.equals("1")) {

                        JSONArray resultPostArray = res.optJSONArray("data");

                        // Rows in states 2 and 8 are dropped before the upsert, so such customers
                        // absent from the reply vanish locally, and those present come back
                        // through insertCustomer. A reply without a data array makes
                        // resultPostArray null; the length call then throws after the deletions,
                        // and the generic catch handles it.
                        db.open();
                        db.deleteWhere("tblmoshtari", "id_vaziyat_moshtari", "2");
                        db.deleteWhere("tblmoshtari", "id_vaziyat_moshtari", "8");

                        for (int j = 0; j < resultPostArray.length(); j++) {

                            JSONObject Moshtari = resultPostArray.optJSONObject(j);

                            String latitude = Moshtari.getString("latitude");
                            String longitude = Moshtari.getString("longitude");
                            String versand = Moshtari.getString("versand");
                            // A versand of "-1" becomes a service cost of "0", any other value is
                            // kept: "-1" gives "0", "350" gives "350". service_edit_moshtari below
                            // still receives the raw value, -1 included.
                            String serviceCost = "0";

                            if (!versand.equals("-1")) {
                                serviceCost = Moshtari.getString("versand");
                            }

                            ContentValues values = new ContentValues();
                            values.put("cart_moshtari", Moshtari.getString("cart"));
                            values.put("name_moshtari", Moshtari.getString("name"));
                            values.put("tel_moshtari", Moshtari.getString("tel"));
                            values.put("mobail_moshtari", Moshtari.getString("mobile"));
                            values.put("adress_moshtari", Moshtari.getString("address"));
                            values.put("tozihat_moshtari", Moshtari.getString("note"));
                            values.put("service_edit_moshtari", Moshtari.getString("versand"));
                            values.put("gps_a_moshtari", latitude);
                            values.put("gps_b_moshtari", longitude);
                            values.put("id_vaziyat_moshtari", Moshtari.getString("status"));
                            values.put("service_moshtari", serviceCost);

                            String kod = "" + Moshtari.getInt("id") + "";

                            // Upsert by server id: the update touches rows with matching
                            // id_moshtari, and only when it changes none is the full record
                            // inserted, tagged with driverId. For id 42 with no local row,
                            // updateRows returns 0 and insertCustomer runs; with a row present
                            // only the listed columns change.
                            String where = "id_moshtari = '" + kod + "'";


                            int updated = db.updateRows("tblmoshtari", values, where);
                            if (updated == 0) {
                                db.insertCustomer(Moshtari.getInt("id"), Moshtari.getString("cart"),
                                        Moshtari.getString("name"), Moshtari.getString("date"),
                                        "0", Moshtari.getString("address"),
                                        Moshtari.getString("tel"), Moshtari.getString("mobile"),
                                        latitude, longitude, Moshtari.getString("note"),
                                        Moshtari.getInt("status"), 1, driverId, 1, serviceCost,
                                        Moshtari.getInt("versand"), Moshtari.getInt("price"),
                                        "", 0, Moshtari.getInt("idmoshtari"),
                                        Moshtari.getInt("idmanagers"),
                                        Moshtari.getString("qr"),
                                        Moshtari.getInt("arrange"),
                                        Moshtari.getInt("type")
                                );
                            }

                            // Every pay entry is passed to insertPay on each sync with no
                            // existence check here. Each entry must have numeric id, payid and
                            // date, since getInt throws otherwise, and a JSONException ends
                            // processing of all remaining customers; a missing pay array gives
                            // null and the length call throws.
                            JSONArray payArray = Moshtari.optJSONArray("pay");

                            for (int i = 0; i < payArray.length(); i++) {
                                JSONObject valuePay = payArray.optJSONObject(i);
                                int id_pay = valuePay.getInt("id");
                                int versandpay = valuePay.getInt("payid");
                                String pricepay = valuePay.getString("price");
                                int datepay = valuePay.getInt("date");
                                db.insertPay(valuePay.getInt("id"), Moshtari.getString("id"),
                                        valuePay.getString("payid"),
                                        valuePay.getString("price"),
                                        valuePay.getString("date"), "0", "0");
                            }

                            JSONArray factorArray = Moshtari.optJSONArray("detail");

                            for (int i = 0; i < factorArray.length(); i++) {

                                JSONObject valueFactor = factorArray.optJSONObject(i);
                                String service = valueFactor.getString("serviceid");
                                String area = valueFactor.getString("area");
                                String count = valueFactor.getString("count");
                                String details = valueFactor.getString("details");
                                String date = valueFactor.getString("date");

                                long storedLines = db.countWhere("tblfactor", "id_servier_factor='"
                                        + valueFactor.getInt("id") + "'");
                                if (storedLines == 0) {
                                    db.insertFactorWithService(Moshtari.getInt("id"),
                                            valueFactor.getInt("serviceid"),
                                            valueFactor.getLong("area"),
                                            valueFactor.getLong("count"),
                                            valueFactor.getString("details"),
                                            1,
                                            valueFactor.getInt("id"),
                                            valueFactor.getInt("price"),
                                            valueFactor.getString("date"),
                                            ""
                                    );
                                } else {
                                    Log.e("test ", " قبلا ثبت شده");
                                }
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("JSONException error", e.toString());
                } catch (Exception e) {
                    Log.d("catch error", e.toString());
                }
                // Runs after success and after a caught exception, closing the handle opened
                // above; customers handled before a failure stay written.
                db.close();
                progressDialog.dismiss();

                // Shown whatever the status or parse outcome; only a transport failure, in the
                // error listener, leaves the current fragment in place.
                showFragment(new CustomerListFragment(), "ارجاع شده");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("volleyError ", error.toString());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these as the POST body's form fields.
                Map<String, String> params = new Hashtable<>();

                params.put("auth", TokenGenerator.hourlyToken());
                params.put("driverid", Integer.toString(driverId));

                return params;
            }
        };
        // Add the request to the RequestQueue.
        RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        // A fresh queue is created per call and caching is off, so every sync reaches the server
        // instead of replaying an earlier reply.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Replaces whatever is in fragment2 without adding to the back stack, so Back is handled by
     * onBackPressed instead of popping fragments. These are platform fragments, not androidx ones.
     * State loss is allowed, so a sync that answers after the user left the screen does not throw.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showFragment(final Fragment fragment, String title) {

        toolbar.setTitle(title);
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment2, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Posts to baseUrl + page with the code as cart, stores every returned customer with its
     * payments and invoice lines, then opens ShewFactorActivity for the last one; any other status
     * shows the server's message. Called with page "qr" after a scan, which posts to baseUrl +
     * "qr?date=...".
     */
    public void loadFactor(String page, final String qr_text) {

        long unixTime = System.currentTimeMillis() / 1000L;
        // The current Unix time in seconds goes into the query string, so calls in different
        // seconds use different URLs.
        String url = MenuActivity.baseUrl + page + "?date=" + unixTime;
        Log.d("url", url.toString());

        progressDialog = ProgressDialog.show(this, "", "در حال دریافت ...");

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Response", response.toString());
                    JSONObject res = new JSONObject(response.toString());
                    String status = res.getString("status");
                    String message = res.getString("message");

                    if (status.equals("1")) {

                        JSONArray resultPostArray = res.optJSONArray("data");

                        // Unlike syncStatus nothing is deleted first; each record is only
                        // upserted.
                        for (int j = 0; j < resultPostArray.length(); j++) {

                            JSONObject Moshtari = resultPostArray.optJSONObject(j);
                            // Replaces the activity's db field for each customer, and syncStatus
                            // then uses whichever instance is current. The one replaced is closed.
                            db.close();
                            db = new DataAccess(getApplicationContext());

                            db.open();

                            String latitude = Moshtari.getString("latitude");
                            String longitude = Moshtari.getString("longitude");

                            ContentValues values = new ContentValues();
                            values.put("name_moshtari", Moshtari.getString("name"));
                            values.put("tel_moshtari", Moshtari.getString("tel"));
                            values.put("mobail_moshtari", Moshtari.getString("mobile"));
                            values.put("adress_moshtari", Moshtari.getString("address"));
                            values.put("tozihat_moshtari", Moshtari.getString("note"));
                            values.put("gps_a_moshtari", latitude);
                            values.put("gps_b_moshtari", longitude);
                            values.put("cart_moshtari", Moshtari.getString("cart"));
                            // status and discount are stored as integers here, and signature and
                            // discount are only written by this path, not by syncStatus.
                            values.put("id_vaziyat_moshtari", Moshtari.getInt("status"));
                            values.put("emza_moshtari", Moshtari.getString("signature"));
                            values.put("takhfif_moshtari", Moshtari.getInt("discount"));
                            // Overwritten per record, as is customerId below, so with records 10
                            // then 11 both end up holding record 11's values.
                            ShewFactorActivity.discount = Moshtari.getLong("discount");

                            Log.e("status", "" + Moshtari.getInt("status"));
                            Log.e("cart_moshtari", "" + Moshtari.getString("cart"));

                            String kod = "" + Moshtari.getInt("id") + "";

                            String where = "id_moshtari = '" + kod + "'";

                            customerId = Moshtari.getInt("id");

                            int updated = db.updateRows("tblmoshtari", values, where);
                            // Same rule as syncStatus: "-1" becomes "0", any other value is kept.
                            String versand = "0";
                            if (!Moshtari.getString("versand").equals("-1")) {
                                versand = Moshtari.getString("versand");
                            }

                            Log.e("versand", versand);

                            if (updated == 0) {
                                db.insertCustomer(
                                        Moshtari.getInt("id"),
                                        Moshtari.getString("cart"),
                                        Moshtari.getString("name"),
                                        Moshtari.getString("date"),
                                        Moshtari.getString("date_recv"),
                                        Moshtari.getString("address"),
                                        Moshtari.getString("tel"),
                                        Moshtari.getString("mobile"),
                                        latitude,
                                        longitude,
                                        Moshtari.getString("note"),
                                        Moshtari.getInt("status"),
                                        1,
                                        driverId,
                                        0,
                                        versand,
                                        Moshtari.getInt("versand"),
                                        Moshtari.getInt("price"),
                                        Moshtari.getString("signature"),
                                        Moshtari.getInt("discount"),
                                        Moshtari.getInt("idmoshtari"),
                                        Moshtari.getInt("idmanagers"),
                                        Moshtari.getString("qr"),
                                        Moshtari.getInt("arrange"),
                                        Moshtari.getInt("type")
                                );
                            }

                            JSONArray payArray = Moshtari.optJSONArray("pay");

                            for (int i = 0; i < payArray.length(); i++) {
                                JSONObject valuePay = payArray.optJSONObject(i);
                                int id_pay = valuePay.getInt("id");
                                int versandpay = valuePay.getInt("payid");
                                String pricepay = valuePay.getString("price");
                                int datepay = valuePay.getInt("date");
                                // Same pay handling as syncStatus: inserted without a check here,
                                // and a non-numeric id, payid or date throws and skips the
                                // remaining records and the screen change.
                                db.insertPay(
                                        valuePay.getInt("id"),
                                        Moshtari.getString("id"),
                                        valuePay.getString("payid"),
                                        valuePay.getString("price"),
                                        valuePay.getString("date"),
                                        "0",
                                        "0"
                                );
                            }

                            JSONArray factorArray = Moshtari.optJSONArray("detail");

                            for (int i = 0; i < factorArray.length(); i++) {
                                JSONObject valueFactor = factorArray.optJSONObject(i);
                                String service = valueFactor.getString("serviceid");
                                String area = valueFactor.getString("area");
                                String count = valueFactor.getString("count");
                                String details = valueFactor.getString("details");
                                String date = valueFactor.getString("date");

                                // Same deduplication by line id as in syncStatus.
                                long storedLines = db.countWhere(
                                        "tblfactor",
                                        "id_servier_factor='"
                                                + valueFactor.getInt("id")
                                                + "'");
                                if (storedLines == 0) {
                                    db.insertFactorWithService(Moshtari.getInt("id"),
                                            valueFactor.getInt("serviceid"),
                                            valueFactor.getLong("area"),
                                            valueFactor.getLong("count"),
                                            valueFactor.getString("details"),
                                            1,
                                            valueFactor.getInt("id"),
                                            valueFactor.getInt("price"),
                                            valueFactor.getString("date"),
                                            ""
                                    );
                                } else {
                                    Log.e("test ", " قبلا ثبت شده");
                                }
                            }
                        }

                        // Reached only when every record parsed. customerId is saved as IDMOSHTARI
                        // so onCreate can read it back after a restart; with an empty data array
                        // the loop does nothing, customerId keeps its old value, and
                        // ShewFactorActivity still opens.
                        db.close();
                        PrefsHelper prefs = new PrefsHelper();
                        prefs.putInt(MenuActivity.this, "IDMOSHTARI", MenuActivity.customerId);

                        pendingBitmap = null;
                        Intent intent = new Intent(MenuActivity.this, ShewFactorActivity.class);
                        startActivity(intent);
                    } else {
                        // The server's message is shown as is in the non-cancelable dialog.
                        showMessageDialog(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d("catch error", e.toString());
                }
                // Also closes the handle a failed record left open.
                db.close();
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("volleyError ", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                progressDialog.show();

                // The driver id comes from pref IDUSER here, not from the static driverId, so it
                // is 0 after logout.
                int driverid = (new PrefsHelper()).getInt(MenuActivity.this, "IDUSER");
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("driverid", driverid + "");
                // Hashtable refuses null values, so a null qr_text makes this put throw.
                params.put("cart", qr_text);

                params.put("app", DeviceInfo.getDeviceName());
                return params;
            }
        };
        // Add the request to the RequestQueue.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // fr stays null for the branches that start an activity, log out or exit, and then the
        // current fragment is left in place.
        String title = "";
        Fragment fr = null;
        Intent i;

        if (id == R.id.nav_camera) {

            pageIndex = 0;
            fr = new OrderSearchFragment();
            title = "جستجو";

        } else if (id == R.id.nav_gallery) {

            pageIndex = 1;
            fr = new CustomerListFragment2();
            title = "آماده تحویل";

        } else if (id == R.id.nav_slideshow) {

            pageIndex = 2;
            fr = new CustomerListFragment();
            title = "ارجاع شده";

        } else if (id == R.id.nav_manage) {

            // Settings opens as an activity; with pageIndex 3, onResume leaves the fragment
            // untouched and Back goes to the drawer or exit branch.
            pageIndex = 3;

            i = new Intent(this, SettingsActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_share) {

            pageIndex = 4;

            Intent intent = new Intent(this, Send.class);
            startActivity(intent);

        } else if (id == R.id.nav_attendance) {
            pageIndex = 5;
            fr = new AttendanceFragment();
            title = "حضور و غیاب";
        } else if (id == R.id.nav_search_shode) {
            // Shares pageIndex 8 with nav_status; neither value is acted on by onBackPressed or
            // onResume.
            pageIndex = 8;
            fr = new FactorListFragment2();
            title = "جستجو شده";
        } else if (id == R.id.nav_login) {

            // Logout clears the login flag, user id, name and Notification.driverId, and stops the
            // notification service. The login screen replaces this one.
            pageIndex = 6;

            prefs.putBoolean(this, "LOGIN", false);
            prefs.putInt(MenuActivity.this, "IDUSER", 0);
            Notification.driverId = 0;
            stopService(new Intent(this, Notification.class));
            prefs.putString(MenuActivity.this, "NAME", "");
            stopService(new Intent(this, Notification.class));

            i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.navigation_admin) {
            pageIndex = 10;
            title = "سرپرست";
            fr = new AdminFragment();
        } else if (id == R.id.nav_exit) {
            // Goes through onBackPressed with the current pageIndex, so on page 1, 2 or 10 this
            // rebuilds that list instead of offering exit, and only a later press reaches the
            // drawer and exit branch.
            onBackPressed();
        } else if (id == R.id.nav_map) {

            pageIndex = 7;

            fr = new CustomerMapFragment();
            title = "نقشه مشتریان";
        } else if (id == R.id.nav_status) {

            pageIndex = 8;

            i = new Intent(this, GoToStatusService.class);
            startActivity(i);
        }

        if (fr != null) {
            showFragment(fr, title);
        }

        // Runs for every item, including after logout has called finish().
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results go to super.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String message;
            // Null contents means the scan was cancelled: a toast is shown and no request is made.
            if (result.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                message = "انصراف از ثبت";
            } else {
                Log.d("MainActivity", "Scanned");
                String qr_text = result.getContents();
                qr_text = qr_text.replace("http://" + corpHost + "/q/", "");
                qr_text = qr_text.replace("http://" + corpHost + "/u/", "");
                qr_text = qr_text.replace("http://company.example/q/", "");

                loadFactor("qr", qr_text);

                message = "Scanned: " + qr_text;
            }
            // The toast appears as soon as the request is queued, before any reply arrives.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBackPressed() {

        // Back on page 1, 2 or 10 rebuilds that page's fragment, replacing whatever was shown over
        // it; on any other page it closes an open drawer or else shows the exit dialog. pageIndex
        // then drops to 0 in every case, so from the assigned list (2) one Back rebuilds the list
        // and a second reaches the drawer and exit branch.
        if (pageIndex == 1) {
            showFragment(new CustomerListFragment2(), "آماده تحویل");
        } else if (pageIndex == 2) {
            showFragment(new CustomerListFragment(), "ارجاع شده");
        } else if (pageIndex == 10) {
            showFragment(new AdminFragment(), "سرپرست");
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                ExitDialog ex = new ExitDialog();
                ex.showExitDialog(MenuActivity.this);
            }
        }
        pageIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prefs = new PrefsHelper();

        baseUrl = prefs.getString(this, "URL_RSET");
        posEnabled = prefs.getBoolean(this, "pos");
        // toolbar and db are assigned before anything below can call syncStatus or showFragment,
        // both of which use them.
        toolbar = findViewById(R.id.toolbar);
        db = new DataAccess(this);
        setSupportActionBar(toolbar);
        toolbar.setTitleMargin(-5, 0, 0, 0);

        customerId = prefs.getInt(this, "IDMOSHTARI");
        baseUrl = prefs.getString(this, "URL_RSET");
        corpHost = prefs.getString(this, "CORPETWHASH_URL");
        siteUrl = "http://" + corpHost;

        // Without a server address the code-entry screen opens, and without a login the login
        // screen opens. finish() does not return early, so the rest of onCreate still runs in both
        // cases, but no sync is started for the closing screen.
        if (baseUrl.equals("")) {
            startActivity(new Intent(this, ActivityUserCode.class));
            finish();
        } else if (!prefs.getBoolean(this, "LOGIN")) {
            goToLogin();
        } else {
            requestAppPermissions();
            // driverId is only read on the logged-in path; on the redirect paths it keeps whatever
            // static value it had.
            driverId = prefs.getInt(this, "IDUSER");
        }

        startUpdate = (new PrefsHelper()).getBoolean(this, "start_update");
        if (startUpdate && !isFinishing()) {
            syncStatus();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final android.view.View header = navigationView.getHeaderView(0);

        accessList = prefs.getString(this, "ACCESS").split(",");
        System.out.println(Arrays.toString(accessList));

        // Items are only made visible here, never hidden, and dashbord_show_order reveals two of
        // them; an empty ACCESS string splits into one empty entry that matches nothing.
        for (int i = 0; i < accessList.length; i++) {
            if (accessList[i].equals("dashbord_customer")) {
                navigationView.getMenu().findItem(R.id.navigation_admin).setVisible(true);
            } else if (accessList[i].equals("dashbord_show_order")) {
                navigationView.getMenu().findItem(R.id.nav_camera).setVisible(true);
                navigationView.getMenu().findItem(R.id.nav_search_shode).setVisible(true);
            } else if (accessList[i].equals("dashbord_show_delivery")) {
                navigationView.getMenu().findItem(R.id.nav_gallery).setVisible(true);
            } else if (accessList[i].equals("dashbord_referrals")) {
                navigationView.getMenu().findItem(R.id.nav_slideshow).setVisible(true);
            } else if (accessList[i].equals("manage")) {
                navigationView.getMenu().findItem(R.id.nav_manage).setVisible(true);
            } else if (accessList[i].equals("share")) {
                navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
            } else if (accessList[i].equals("dashbord_attendance")) {
                navigationView.getMenu().findItem(R.id.nav_attendance).setVisible(true);
            } else if (accessList[i].equals("dashbord_gurop_status_service")) {
                navigationView.getMenu().findItem(R.id.nav_status).setVisible(true);
            }
        }
        TextView titr = header.findViewById(R.id.titr_menu);
        TextView mobail = header.findViewById(R.id.mobail_menu);

        // The drawer header shows prefs NAME and MOBAIL; logout blanks NAME.
        titr.setText(prefs.getString(this, "NAME"));
        mobail.setText(prefs.getString(this, "MOBAIL"));

        // NOTIFICATION defaults to true, so the notification service runs unless the user turned
        // it off; otherwise it is stopped.
        if ((new PrefsHelper()).getBooleanDefaultTrue(this, "NOTIFICATION")) {
            Intent mServiceIntent = new Intent(this, Notification.class);
            startService(mServiceIntent);
        } else {
            stopService(new Intent(this, Notification.class));
        }

        // The location service is started on every onCreate, including the redirect paths.
        Intent myIntent = new Intent(this, MyLocationService.class);
        startService(myIntent);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // strID 2 opens CustomerListFragment directly; a login extra of "OK" triggers a sync,
            // whose reply shows the same list again.
            int page_id = extras.getInt("strID");
            if (page_id == 2) {
                showFragment(new CustomerListFragment(), "ارجاع شده");
            }
            String login = extras.getString("login");
            if ("OK".equals(login)) {
                syncStatus();
            }
        }

        // The no-argument Handler binds to onCreate's thread, the main thread, so UpdateLoop's
        // posts run where the activity's UI can be touched.
        final android.os.Handler handler = new android.os.Handler();

        // TIME_UPDATE is in minutes, and 0 disables auto-refresh. Each onCreate starts another
        // thread, which ends once its activity is destroyed.
        int interval = (new PrefsHelper()).getInt(this, "TIME_UPDATE");
        Thread updateThread = new Thread(new UpdateLoop(this, interval, handler));
        updateThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Only the settings item returns true here; the other handled items fall through to
            // super.
            showFragment(new SettingsFragment(), "تنظیمات");

            return true;
        } else if (id == R.id.action_daryafi_adress) {
            // Manual refresh: same sync as at start-up or on the timer.
            syncStatus();
        } else if (id == R.id.action_gozaresh_akhar) {
            // Joins the three stored last-report prefs, numbered 1 to 3 and separated by dashed
            // lines, into one dialog.
            String message = " 1- " + (new PrefsHelper()).getString(MenuActivity.this, "GOZARESH_AKHAR_1");
            message += "\n------------------------------\n 2- " + (new PrefsHelper()).getString(MenuActivity.this, "GOZARESH_AKHAR_2");
            message += "\n------------------------------\n 3-" + (new PrefsHelper()).getString(MenuActivity.this, "GOZARESH_AKHAR_3");
            showMessageDialog(message);
        } else if (id == R.id.action_viset && posEnabled) {
            com.lanmedor.sdk.hybrid.api.PosAppDetector.detectPosType(this);
            final int monitorStatus = com.lanmedor.sdk.hybrid.api.PosAppDetector.getMonitorStatus();
            if (monitorStatus == 1) {
                int KNTStatus = 0;
                Locale locale = Locale.ENGLISH;
                String normalized = String.format(locale, normalized = "تلفن مرکزی : 11112222-000", KNTStatus, KNTStatus);
                normalized = String.format(locale, "شهر نمونه خیابان نمونه", KNTStatus, KNTStatus);
                normalized = String.format(locale, "وب سایت : www.company.example", KNTStatus, KNTStatus);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        customerId = savedInstanceState.getInt("id_moshtari");
        // onRestoreInstanceState runs after onCreate and onStart, so these values replace the ones
        // onCreate read from prefs.
        driverId = savedInstanceState.getInt("id_user");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();

        // Each resume on page 1, 2 or 10 builds a fresh fragment, so returning from another
        // activity, such as ShewFactorActivity, reloads the list; plain commit() suffices because
        // state is not yet saved during onResume.
        if (pageIndex == 1) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment2, new CustomerListFragment2()).commit();
        } else if (pageIndex == 2) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment2, new CustomerListFragment()).commit();
        } else if (pageIndex == 10) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment2, new AdminFragment()).commit();
        }

        // Checked on every resume, so a logout done elsewhere sends the user to the login screen
        // on return.
        if (!prefs.getBoolean(this, "LOGIN")) {
            goToLogin();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putInt("id_moshtari", customerId);
        // Keys match those read back in onRestoreInstanceState.
        savedInstanceState.putInt("id_user", driverId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
