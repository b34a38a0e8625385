/*
 * Shows customers from the local tblmoshtari table as markers on a Google map. onCreateView
 * inflates the layout, creates the DataAccess handle and asks for location permission when neither
 * fine nor coarse location is granted; onViewCreated then runs the MapView's onCreate and onResume
 * and requests the map asynchronously. onMapReady enables the my-location layer and traffic,
 * applies the raw style, places the camera and then calls loadCustomerMarkers for statuses 2 and
 * 8. The map, db and floating button are fields set along that path, so loadCustomerMarkers relies
 * on onCreateView and onMapReady having run first.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.content.ContextCompat;

import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.Service.GpsTracker;
import driver.sevinsoft.ir.driver.database.DataAccess;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomerMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Hidden in onMapReady and shown again when a marker is tapped, at which point it gets a click
     * listener for that marker.
     */
    private FloatingActionButton mapFab;
    /**
     * Fallback camera at zoom 4.479 with no bearing or tilt, used by onMapReady when there is no
     * stored latitude and no nonzero GPS fix.
     */
    private static final CameraPosition defaultPosition = new CameraPosition.Builder().target(new LatLng(32.423556, 53.684785)).zoom(4.479f).bearing(0).tilt(0).build();
    /**
     * Created in onCreateView, then opened and closed around each loadCustomerMarkers pass.
     */
    private DataAccess db;
    GoogleMap map;
    MapView mapView;
    private View rootView;


    @Override
    @SuppressLint("MissingPermission")
    @TargetApi(23)
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_maps_all, container, false);

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        db = new DataAccess(getActivity());
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // The true flag limits the choice to enabled providers, preferring fine accuracy and low
        // power.
        String provider = locationManager.getBestProvider(criteria, true);

        try {
            // Permission is requested only when both fine and coarse location are denied; if
            // either is granted, the last known location is read instead.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET},
                        10);
            } else {

                locationManager.getLastKnownLocation(provider);

            }
        } catch (Exception e) {

        }


        mapFab = rootView.findViewById(R.id.fab_map);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.mapview);
        if (mapView != null) {
            // The MapView is driven by hand: onCreate with no saved state, then onResume, before
            // getMapAsync delivers the map to onMapReady on this fragment.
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
            // setMyLocationEnabled throws a SecurityException without location permission; the
            // catch lets the style, camera and markers still load.
            map.setMyLocationEnabled(true);
            map.setTrafficEnabled(true);
        } catch (Exception e) {
        }


        try {
            // setMapStyle returns false when the style JSON cannot be parsed, while a missing raw
            // resource throws instead and is logged by the catch.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_map));

            if (!success) {
                Log.e("setMapStyle", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("setMapStyle", "Can't find style. Error: ", e);
        }


        // The camera is placed here only when ShewFactorActivity has no stored latitude, null or
        // 0; otherwise this step is skipped.
        if ((ShewFactorActivity.lastLatitude == null) || (ShewFactorActivity.lastLatitude == 0)) {

            GpsTracker myLocation = new GpsTracker(getActivity());
            try {
                // A reading of 0.0 on either axis counts as no fix, so the camera falls back to
                // defaultPosition; a real fix is shown at zoom 15.
                if (myLocation.getLatitude() != 0.0 && myLocation.getLongitude() != 0.0) {
                    LatLng pNew = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(pNew, 15));
                } else {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPosition));
                }
            } catch (Exception e) {
            }


        }

        try {

            // The button stays hidden until a marker is tapped.
            mapFab.setVisibility(View.GONE);

            // The two passes run in this order, each opening and closing the database. With a fix
            // the second pass moves the camera again; it replaces the first pass's marker click
            // listener.
            loadCustomerMarkers(2);
            loadCustomerMarkers(8);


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


    /**
     * Adds one marker per tblmoshtari row with this orderStatus, reading columns 1 and 3 for the
     * title, 9 and 10 for the position, and 6 for the snippet. Statuses 2 and 8 get their own
     * icons, and every other status gets location2.
     */
    public void loadCustomerMarkers(int orderStatus) {

        // The db must be open before the count and the cell reads; because the catch below
        // swallows loop errors, the close at the end still runs after one.
        db.open();

        // The count is the loop bound, and each getOrderedCell call uses the same table and status
        // with a row index j from 0 to count - 1.
        int countCustomerGPS = db.countByStatus("tblmoshtari",orderStatus);


        try {

            GpsTracker myLocation = new GpsTracker(getActivity());

            // As in onMapReady, a zero coordinate is no fix: the camera then stays where
            // onMapReady put it.
            LatLng center = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            for (int j = 0; j < countCustomerGPS; j++) {


                String customerId = db.getOrderedCell(j,1,"tblmoshtari",orderStatus);
                String customerName= db.getOrderedCell(j,3,"tblmoshtari",orderStatus);
                String latitude = db.getOrderedCell(j,9,"tblmoshtari",orderStatus);
                String longitude = db.getOrderedCell(j,10,"tblmoshtari",orderStatus);
                String address = db.getOrderedCell(j,6,"tblmoshtari",orderStatus);


                // An empty value, "0.0" or "0" counts as having no location, as in the lists: that
                // row gets no marker and the later rows still do.
                if (latitude == null || latitude.equals("") || latitude.equals("0.0") || latitude.equals("0")) continue;
                // A latitude or longitude that does not parse, or a null longitude, throws here,
                // and the outer catch ends the pass at that row.
                Log.e("gps", Double.parseDouble(latitude)+" "+ Double.parseDouble(longitude) + "");

                LatLng position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                // The title is the customer name, a space, then the id, for example a name with id
                // 17 gives "name 17"; the address is the snippet.
                if (orderStatus == 2) {
                    map.addMarker(new MarkerOptions().position(position).title(customerName + " " + customerId).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location3)).snippet(address));
                }
                else if (orderStatus == 8){
                    map.addMarker(new MarkerOptions().position(position).title(customerName + " " + customerId)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location4)).snippet(address));
                }
                else {
                    map.addMarker(new MarkerOptions().position(position).title(customerName + " " + customerId)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.location2)).snippet(address));
                }

            }

            if (center.latitude != 0.0 && center.longitude != 0.0)
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 12));

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public boolean onMarkerClick(Marker marker) {



                    // Each tap re-binds the button's click listener, so the button opens the most
                    // recently tapped marker.
                    mapFab.setVisibility(View.VISIBLE);

                    // Opens the selected marker's position in an external map app
                    mapFab.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The position appears twice, as centre and as query, for example
                            // geo:35.7,51.4?q=35.7,51.4.
                            String uri = "geo:"+ marker.getPosition().latitude+","+marker.getPosition().longitude+"?q="+marker.getPosition().latitude+","+marker.getPosition().longitude;
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));

                        }
                    });



                    // Returning false keeps the map's default click handling of centring on the
                    // marker and opening its info window.
                    return false;
                }
            });

        } catch (Exception e) {
        }

        db.close();

    }

}
