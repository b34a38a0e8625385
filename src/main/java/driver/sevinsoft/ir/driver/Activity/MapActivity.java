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
        GoogleMap.b,
        GoogleMap.c_3,
        GoogleMap.a,
        OnMapReadyCallback {
    private GoogleMap map;
    private SupportMapFragment mapFragment;

    private static final CameraPosition defaultCamera;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map);
        SupportMapFragment supportMapFragment = (SupportMapFragment) t().c(R.id.map);
        this.mapFragment = supportMapFragment;
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        try {
            boolean styled = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_map));
            if (!styled) {
                Log.e("setMapStyle", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("setMapStyle", "Can't find style. Error: ", e);
        }

        try {
            googleMap.g(this);
            googleMap.h(this);
            googleMap.f(this);

            // center on the current location if known, otherwise on the default view
            GpsTracker gpsTracker = new GpsTracker(MapActivity.this);
            if (!(gpsTracker.getLatitude() == 0) && !(gpsTracker.getLongitude() == 0)) {
                googleMap.c(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 10.0f));
            } else {
                googleMap.c(CameraUpdateFactory.newCameraPosition(defaultCamera));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void u(LatLng latLng) {
    }

    @Override
    public void y(LatLng latLng) {

    }

    @Override
    public void A() {

    }

    static {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(32.423556, 53.684785));
        builder.e(4.479f);
        builder.a(0.0f);
        builder.d(0.0f);
        defaultCamera = builder.build();
    }
}
