/*
 * Shows live driver positions from the server as markers on a Google map, refreshed every ten
 * seconds. onCreateView inflates the map layout and asks for location permission when neither fine
 * nor coarse location is granted, and onViewCreated runs the MapView's onCreate and onResume and
 * requests the map. onMapReady enables the my-location layer and traffic, styles the map, centres
 * the camera, calls loadGpsData once and starts a thread that posts loadGpsData to the main thread
 * while the fragment is added. loadGpsData sends a Volley POST and, on status "1", clears the map
 * and draws one marker per driver.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sevinsoft.ir.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.content.ContextCompat;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Service.GpsTracker;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.DeviceInfo;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GpsMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Fallback camera, centred on 32.423556, 53.684785, used when no nonzero GPS fix is
     * available.
     */
    private static final CameraPosition defaultPosition = new CameraPosition.Builder().target(new LatLng(32.423556, 53.684785)).zoom(4.479f).bearing(0).tilt(0).build();
    /**
     * Set in onMapReady; each successful loadGpsData response clears it and redraws the driver
     * markers.
     */
    GoogleMap map;
    MapView mapView;
    private View rootView;
    /**
     * Created on the first loadGpsData call and reused by every refresh after it.
     */
    private RequestQueue requestQueue;


    @Override
    @SuppressLint("MissingPermission")
    @TargetApi(23)
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_maps_all, container, false);

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        new DataAccess(getActivity());
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria, true);

        try {
            // Permission is requested only when both fine and coarse location are denied; if
            // either is granted, the last known location is read.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET},
                        10);
            } else {

                locationManager.getLastKnownLocation(provider);

            }
        } catch (Exception e) {

        }

        FloatingActionButton mapFab = rootView.findViewById(R.id.fab_map);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.mapview);
        if (mapView != null) {
            // The MapView gets onCreate with no saved state and onResume before getMapAsync hands
            // the map to onMapReady.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
        }
    }

    @Override
    @SuppressLint({"MissingPermission", "RestrictedApi"})
    public void onMapReady(GoogleMap googleMap) {
         map = googleMap;


        try {
            // Throws a SecurityException without location permission; the catch lets styling,
            // camera and polling still go ahead.
            map.setMyLocationEnabled(true);
            map.setTrafficEnabled(true);
        } catch (Exception e) {
        }


        try {
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_map));

            if (!success) {
                Log.e("setMapStyle", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
           Log.e("setMapStyle", "Can't find style. Error: ", e);
        }



            // The camera is placed on every onMapReady call, with 0.0 on either axis counting as
            // no fix and falling back to defaultPosition.
            GpsTracker myLocation = new GpsTracker(getActivity());
            try {
                if (myLocation.getLatitude() != 0.0 && myLocation.getLongitude() != 0.0) {
                    LatLng pNew = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pNew, 15));
                } else {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPosition));
                }
            } catch (Exception e) {
            }

        try {

            loadGpsData();

            // The Handler is created on the main thread inside onMapReady, so the posted
            // loadGpsData calls run there and may change the map.
            final Handler handler = new Handler();

            // Reload the driver positions every 10 seconds on the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // isAdded is checked before each sleep and again in the posted task, so after
                    // the fragment is detached the last posted reload is skipped and the thread
                    // leaves the loop after its current sleep; any exception, including an
                    // interrupt, is swallowed and the loop goes on.
                    while (isAdded())
                        try {
                            Thread.sleep(10000);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) loadGpsData();
                                }
                            });
                        } catch (Exception e) {
                        }
                }
            }).start();

        } catch (Resources.NotFoundException e) {
            Log.e("setMapStyle", "Can't find style. Error: ", e);
        }


    }


    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    public void loadGpsData() {



        String url = MenuActivity.baseUrl + "get_gps_driver";
        // Volley delivers onResponse and onErrorResponse on the main thread, which is why the map
        // can be changed directly inside them.
        Request<String> volleyString = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    GpsTracker myLocation = new GpsTracker(getActivity());

                    new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    Log.d("Response", response.toString());
                    JSONObject object = new JSONObject(response.toString());
                    // getString throws JSONException when status or message is missing; that is
                    // caught below before map.clear, so the old markers stay.
                    String status = object.getString("status");
                    object.getString("message");

                    // Any status other than "1" leaves the current markers in place.
                    if (status.equals("1")) {

                        // optJSONArray returns null when data is absent; drivers.length() then
                        // throws after map.clear, the general catch logs it, and the map is left
                        // empty.
                        JSONArray drivers = object.optJSONArray("data");

                        // Clearing first keeps markers from the previous refresh from piling up on
                        // each ten-second poll.
                        map.clear();
                        for (int j = 0; j < drivers.length(); j++) {
                            JSONObject oJSON = drivers.optJSONObject(j);

                            String id, name, latitude, longitude,time;


                            id = oJSON.getString("id");
                            name = oJSON.getString("name");
                            latitude = oJSON.getString("latitude");
                            longitude = oJSON.getString("longitude");
                            time = oJSON.getString("time");

                            // Only the longitude is tested: "0.0" or "0" skips the driver, while a
                            // zero latitude with a nonzero longitude still gets a marker.
                            if (oJSON.getString("longitude").equals("0.0") || oJSON.getString("longitude").equals("0")){

                            }else{

                                // A value that does not parse throws here and the general catch
                                // stops the loop, so drivers after that one get no marker in this
                                // round.
                                LatLng position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                // The snippet is a fixed label, the id and the server's time in
                                // parentheses, for example id 12 with time 10:05 ends in "12 (
                                // 10:05 )".
                                map.addMarker(new MarkerOptions().position(position).title(name).draggable(false)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location1)).snippet("کد پرسنلی : " + id + " ( " + time + " )"));
                            }

                        }
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (Exception e) {

                    Log.d("catch error", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.d("volleyError ", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Hashtable throws NullPointerException on a null value, so every value put here
                // must be non-null.
                Map<String, String> params = new Hashtable<String, String>();


                PrefsHelper prefs = new PrefsHelper();

                // IDADMIN is read as an int and sent as its decimal string.
                int IDAdmin = prefs.getInt(getActivity(), "IDADMIN");

                params.put("auth", TokenGenerator.hourlyToken());

                params.put("idmanagers",String.valueOf(IDAdmin));
                params.put("app", DeviceInfo.getDeviceName());

                // Only this copy, without the auth token, is logged; the map returned to Volley
                // still carries the token.
                Map<String, String> loggedParams = new Hashtable<String, String>(params);
                loggedParams.remove("auth");
                Log.d("params ", loggedParams.toString());
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Caching is off so each poll reaches the server instead of reusing an earlier response.
        volleyString.setShouldCache(false);
        requestQueue.add(volleyString);

    }

}
