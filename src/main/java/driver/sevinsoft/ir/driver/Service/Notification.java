/*
 * An unbound, started service with two jobs, both running on the main thread. Location: onCreate
 * seeds the static latitude and longitude from the GPS and network last-known fixes, then listens
 * on both providers. Polling: a Runnable on a main-looper Handler posts get_status12 with the
 * hourly token and driver id, then reschedules itself. Order ids in the answer that are neither in
 * tblmoshtari nor in toldOrders are counted into one notification. onDestroy undoes all three: the
 * poll, the location updates and the Volley queue.
 */
package driver.sevinsoft.ir.driver.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.database.AppDatabaseHelper;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;

/**
 * Runs while the NOTIFICATION setting is on. It keeps the driver's last position in latitude /
 * longitude, and every minute asks the server (get_status12) for this driver's orders: orders not
 * yet in the local tblmoshtari are told with a notification that opens the referral list
 * (MenuActivity with extra strID = 2), synced first (login = "OK") so that it holds them.
 */
public class Notification extends Service {

    /**
     * Static so screens in the same process can read the last position without binding. Both stay
     * 0 until a first fix arrives.
     */
    public static double latitude, longitude;
    /**
     * The signed-in driver: set at sign-in, 0 after sign-out.
     */
    public static int driverId;

    /**
     * One minute. It is timed from when checkOrders queued the request, not from when the answer
     * arrives.
     */
    private static final long POLL_INTERVAL = 60 * 1000L;
    private static final String CHANNEL_ID = "orders";
    private static final int NOTICE_ID = 1;

    /**
     * Main looper: the poll, the Volley responses and the location callbacks all run on the main
     * thread, so toldOrders is only touched from that thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Orders already told, so each new order is told once.
    private final Set<Integer> toldOrders = new HashSet<>();
    private LocationManager locationManager;
    private RequestQueue queue;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the coordinates are kept; the fix's time, speed and accuracy are dropped.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkOrders();
            // Reschedules after every run, whether or not a request was sent, so polling continues
            // until onDestroy removes the callback.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // After a restart of the process the sign-in is only in the preferences.
        if (driverId == 0) {
            driverId = new PrefsHelper().getInt(this, "IDUSER");
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is tried on its own, so one failure does not stop the other. A missing
        // provider throws IllegalArgumentException and a missing permission throws
        // SecurityException.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    locationListener.onLocationChanged(last);
                }
                // Asks for updates every 10000 ms with no minimum distance. They arrive on the
                // calling thread's looper, which is the main one here.
                locationManager.requestLocationUpdates(provider, 10000, 0, locationListener);
            } catch (SecurityException | IllegalArgumentException e) {
                Log.d("Notification", "no location from " + provider + ": " + e);
            }
        }
        queue = Volley.newRequestQueue(this);
        // The first poll runs as soon as the main thread is free, not after a minute.
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: when the system kills the process it recreates the service, whose onCreate
        // restarts both location and polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        locationManager.removeUpdates(locationListener);
        // Stops Volley's dispatchers so no further requests go out after the service ends.
        queue.stop();
        super.onDestroy();
    }

    private void checkOrders() {
        String baseUrl = new PrefsHelper().getString(this, "URL_RSET");
        // No request while signed out (driverId 0) or before a server URL has been saved.
        if (driverId == 0 || baseUrl.equals("")) {
            return;
        }
        // Copied now because Volley calls getParams later, on its network thread, by which time a
        // sign-out may have set driverId to 0.
        final int driver = driverId;
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "get_status12",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // Only status "1" is read. Another status, a missing key or bad JSON
                            // is logged and dropped, and the next poll tries again.
                            if (res.getString("status").equals("1")) {
                                tellNewOrders(res.optJSONArray("data"));
                            }
                        } catch (Exception e) {
                            Log.d("Notification", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Notification", "" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                // Computed when Volley builds the body, so a request queued just before the hour
                // still carries the current hour's token.
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("driverid", Integer.toString(driver));
                return params;
            }
        };
        // Caching is off, so every poll reaches the server instead of reusing an earlier answer.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void tellNewOrders(JSONArray orders) throws Exception {
        int count = 0;
        SQLiteDatabase db = new AppDatabaseHelper(this).getReadableDatabase();
        try {
            // A null data array counts as no orders. Example: ids 7, 8 and 9, with 8 already in
            // tblmoshtari and 7 counted last minute, give count 1 for id 9.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                int id = orders.getJSONObject(i).getInt("id");
                if (!toldOrders.contains(id) && DatabaseUtils.queryNumEntries(db, "tblmoshtari",
                        "id_moshtari=?", new String[]{Integer.toString(id)}) == 0) {
                    // Marked at once, so an order that is still not synced a minute later is not
                    // counted again. The set lasts only as long as this service instance.
                    toldOrders.add(id);
                    count++;
                }
            }
        } finally {
            // The finally block closes the database even when a malformed order throws out of the
            // loop.
            db.close();
        }
        if (count == 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating an id that already exists keeps the existing
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "سفارش ها",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, MenuActivity.class);
        open.putExtra("strID", 2);
        open.putExtra("login", "OK");
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP closes any
        // screens above an existing MenuActivity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT keeps a single PendingIntent whose extras are
        // refreshed each time. FLAG_IMMUTABLE is mandatory from API 31.
        PendingIntent pending = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        android.app.Notification notice = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("سفارش جدید")
                .setContentText(count + " سفارش جدید به شما ارجاع شد")
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // The fixed id makes each new batch replace the previous notification. Its text shows the
        // newest count only, not a running sum.
        manager.notify(NOTICE_ID, notice);
    }
}
