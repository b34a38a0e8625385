/*
 * Shows an order's location on a map, and lets a driver with the right access set a new point and
 * send it to the server. onViewCreated creates the MapView, which hands the map to onMapReady.
 * onMapReady places the camera on ShewFactorActivity's saved point, the tracker's position or a
 * fixed default, and installs the tap handler. A tap stores latitude and longitude and shows
 * fabGps; pressing that button calls fetchData, which posts the point with the driver and order
 * ids and shows the server's message. Destroy, low-memory and resume are forwarded to the MapView.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.sevinsoft.ir.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Service.GpsTracker;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Shared by fetchData, its getParams and both response listeners; each request replaces it.
     */
    private ProgressDialog progressDialog;
    MapView mapView;
    GoogleMap googleMap;
    FloatingActionButton fabMap, fabGps;

    /**
     * Only longitude starts at 0.0; latitude stays null until a map tap sets both.
     */
    Double latitude,longitude=0.0;
    private View rootView;
    private RequestQueue requestQueue;

    /**
     * Camera used when neither a saved order point nor a non-zero tracker position is available.
     */
    private static final CameraPosition defaultCameraPosition;

    static {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(32.423556, 53.684785));
        builder.zoom(4.479f);
        builder.bearing(0.0f);
        builder.tilt(0.0f);
        defaultCameraPosition = builder.build();
    }

    /**
     * The dialog can only be closed with its one button; for two fixed messages, that button also
     * finishes the host activity.
     */
    private void showDialog(final String msg) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("راننده گرامی :");
        dialog.setMessage(msg);
        dialog.setCancelable(false);

        dialog.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, "متوجه شدم", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("ارسال با موفقیت انجام شد".equals(msg) || "این سفارش پیش از این ثبت شده".equals(msg))
                    getActivity().finish();


            }
        });
        dialog.show();
    }
    /**
     * The url argument is a path under MenuActivity.baseUrl, for example "location.php" from
     * fabGps.
     */
    public void fetchData(String url) {
        long timeInSeconds = System.currentTimeMillis() / 1000;
        url = MenuActivity.baseUrl+url;

        Log.d("url", url.toString());

        progressDialog = ProgressDialog.show(getActivity(), "", "در حال دریافت ...");
        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Response hand", response.toString());

                            // Expects an object with string fields status and message; a missing
                            // field or invalid JSON lands in a catch and no dialog is shown.
                            JSONObject data = new JSONObject(response.toString());

                            String status = data.getString("status");
                            String msg = data.getString("message");

                            // Status "1" also hides fabGps until another tap shows it; "2" only
                            // shows the message; any other status shows nothing.
                            if (status.equals("1")) {
                                fabGps.setVisibility(View.GONE);
                                showDialog(msg);
                            } else if (status.equals("2")) {

                                showDialog(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.d("catch error", e.toString());

                        }
                        // Runs after both catches too, so the progress dialog closes whether or
                        // not parsing succeeded.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Log.d("volleyError ", volleyError.toString());

                    }
                }) {
            // Volley calls this when it builds the request body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                progressDialog.show();

                // driverid comes from the stored IDUSER, idorder from
                // ShewFactorActivity.customerId, and lat and Lng from the last map tap.
                int user = new PrefsHelper().getInt(getActivity(), "IDUSER");
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("driverid", "" + user);
                params.put("idorder", "" + ShewFactorActivity.customerId);
                params.put("lat", "" + latitude);
                params.put("Lng", "" + longitude);
                // the auth token is kept out of the log
                Map<String, String> logged = new Hashtable<String, String>(params);
                logged.remove("auth");
                Log.e("txt", logged.toString());

                return params;
            }
        };

        // The queue is created on the first send and reused by every later one.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this.getActivity());
        request.setShouldCache(false);

        // add it to the RequestQueue
        requestQueue.add(request);
    }

    @SuppressLint({"MissingPermission", "RestrictedApi"})
    @Override
    public void onMapReady(GoogleMap googleMaps) {
        googleMap=googleMaps;

        // Enabling the my-location layer throws when location permission is missing, so failures
        // here are ignored and the map works without it.
        try {
            googleMap.setMyLocationEnabled(true);
            googleMap.setTrafficEnabled(true);
        } catch (Exception e) {
        }
        try {
            // The style is read from res/raw/style_map; a false return means the style did not
            // parse, while a missing resource throws.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_map));
            if(!success) {
                Log.e("setMapStyle", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("setMapStyle", "Can't find style. Error: ", e);
        }

        // A saved order point gets a marker at zoom 17; null or a latitude of exactly 0.0 counts
        // as no point.
        if(ShewFactorActivity.lastLatitude!=null&&ShewFactorActivity.lastLatitude!=0.0 ) {
        try {
            LatLng position = new LatLng(ShewFactorActivity.lastLatitude, ShewFactorActivity.lastLongitude);
            googleMap.addMarker(new MarkerOptions().position(position).title("مکان").icon(BitmapDescriptorFactory.fromResource(R.drawable.location2)));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        } catch (Resources.NotFoundException e) {
            Log.e("setMapStyle", "Can't find style. Error: ", e);
        }
        }else {
            // Without a saved point the external-map button has nothing to open, so it is hidden.
            fabMap.setVisibility(View.GONE);
            GpsTracker gpsTracker = new GpsTracker(getActivity());

            try {
                // A fresh tracker is asked once; if either coordinate is 0, the fixed default
                // camera is used instead.
                if (gpsTracker.getLatitude()!=0&&gpsTracker.getLongitude()!=0) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 15));
                }else{
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(defaultCameraPosition));
                }
            } catch (Exception e) {
            }
        }
        try {
            PrefsHelper prefsHelper = new PrefsHelper();
            // ACCESS is a comma-separated list read once here, so later changes are not seen by
            // this map. For example, "a,order_change_location" splits into two entries and matches
            // the second exactly.
            final String[] accessList = prefsHelper.getString(getActivity(), "ACCESS").split(",");

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                @SuppressLint({"RestrictedApi"})
                public void onMapClick(LatLng latLng) {
                    // Without that access a tap does nothing. With it, the map is cleared so only
                    // the latest tapped marker shows, which also removes the saved order marker.
                    if (ArrayUtils.contains(accessList, "order_change_location")) {
                        fabGps.setVisibility(View.VISIBLE);
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(latLng).title("مکان").icon(BitmapDescriptorFactory.fromResource(R.drawable.location2)));
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                    }
                }
            });
        } catch (Exception e2) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(e2.toString());
            Log.e("Eroor", sb.toString());

        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_maps, container, false);


        // Asks for fine accuracy at low power with cost allowed; the true flag limits the choice
        // to enabled providers.
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        //Getting the current location
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria, true);
        try {
            // Permissions are requested only when neither fine nor coarse location is granted; the
            // result comes back with request code 10.
            if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET

                };
                requestPermissions(
                        PERMISSIONS,
                        10
                );
            } else {
                locationManager.getLastKnownLocation(provider);
            }

        } catch (Exception e) {
        }
        // Both buttons are found here, before onViewCreated starts the map, so onMapReady and the
        // tap handler can use them.
        fabMap = rootView.findViewById(R.id.fab_map);
        fabGps = rootView.findViewById(R.id.fab_adress_gps);

        fabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds geo:A,B?q=A,B from the saved order point, so an external map app opens
                // with that point as the query.
                String uri = "geo:"+ShewFactorActivity.lastLatitude+","+ShewFactorActivity.lastLongitude+"?q="+ShewFactorActivity.lastLatitude+","+ShewFactorActivity.lastLongitude;
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri)));

            }
        });
        fabGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchData("location.php");
            }
        });


        return rootView;
    }





    /**
     * The MapView needs the host's lifecycle calls passed on; onDestroy, onLowMemory and onResume
     * are forwarded here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.mapview);
        if (mapView != null) {
            // The MapView gets no saved state, is resumed at once, and calls onMapReady later
            // through getMapAsync.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);

        }
    }
}
