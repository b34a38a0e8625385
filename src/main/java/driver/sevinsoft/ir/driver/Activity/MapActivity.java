/*
 * Shows a styled map that starts centred on the device's position when GpsTracker has one,
 * otherwise on a fixed default camera. onCreate asks the map fragment for the map asynchronously,
 * and onMapReady does all the setup once it arrives. The click, long-click and camera-idle
 * listeners are registered but have empty bodies.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import driver.sevinsoft.ir.driver.Service.GpsTracker;

public class MapActivity extends AppCompatActivity
        implements
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback {
    private GoogleMap map;
    private SupportMapFragment mapFragment;

    /**
     * Built once in the static block at the end of the class.
     */
    private static final CameraPosition defaultCamera;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        try {
            // setMapStyle returns false when the style cannot be parsed, and a missing resource
            // throws instead. Either way the map keeps its default style.
            boolean styled = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_map));
            if (!styled) {
                Log.e("setMapStyle", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("setMapStyle", "Can't find style. Error: ", e);
        }

        try {
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMapLongClickListener(this);
            googleMap.setOnCameraIdleListener(this);

            // center on the current location if known, otherwise on the default view
            GpsTracker gpsTracker = new GpsTracker(MapActivity.this);
            // A zero latitude or a zero longitude counts as no position. A latitude of 0 with any
            // longitude uses the default camera.
            if (!(gpsTracker.getLatitude() == 0) && !(gpsTracker.getLongitude() == 0)) {
                // Zoom 10 on the current position.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 10.0f));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(defaultCamera));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onCameraIdle() {

    }

    static {
        // Flat, north-up view: bearing and tilt are both zero.
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(32.423556, 53.684785));
        builder.zoom(4.479f);
        builder.bearing(0.0f);
        builder.tilt(0.0f);
        defaultCamera = builder.build();
    }
}
