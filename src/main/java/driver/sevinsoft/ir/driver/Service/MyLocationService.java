/*
 * A started service that registers a passive-provider location listener when it is created and
 * keeps the newest fix inside that listener. onCreate must get the LocationManager through
 * initLocationManager before it requests updates. onDestroy unregisters every entry of listeners.
 * onStartCommand returns START_STICKY, so a recreated service runs onCreate and registers again.
 */
package driver.sevinsoft.ir.driver.Service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class MyLocationService extends Service {

	private LocationManager locationManager = null;

	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; returning null means clients can only start the service.
		return null;
	}

	@Override
	public void onCreate() {		
		Log.e("MyLocationService", "onCreate");
		initLocationManager();
		
		
		try {    		
    		// The passive provider delivers fixes that other requests produce; updates here are
    		// throttled to LOCATION_INTERVAL ms and LOCATION_DISTANCE metres.
    		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MyLocationService.LOCATION_INTERVAL, MyLocationService.LOCATION_DISTANCE, listeners[0]);
    	} catch (java.lang.SecurityException ex) {
            // Without location permission the request throws SecurityException; it is logged and
            // the service keeps running with no updates.
            Log.i("MyLocationService", "fail to request location update, ignore", ex);
    	} catch (IllegalArgumentException ex) {
            // IllegalArgumentException is thrown when the named provider does not exist on the
            // device.
            Log.d("MyLocationService", "network provider does not exist, " + ex.getMessage());
    	}
		
		
	}

	@Override
	public void onDestroy() {
		Log.e("MyLocationService", "onDestroy");
		super.onDestroy();
		if (locationManager != null) {
			for (int i = 0; i < listeners.length; i++) {
				try {
					// removeUpdates needs a location permission, so it is checked first; with
					// neither fine nor coarse granted the method returns at this point.
					if (ContextCompat.checkSelfPermission(MyLocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
							ContextCompat.checkSelfPermission(MyLocationService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						return;
					
					locationManager.removeUpdates(listeners[i]);
				} catch (Exception ex) {
					// A failure to remove one listener is logged so the loop goes on to the next.
					Log.i("MyLocationService", "fail to remove location listener, ignore", ex);
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("MyLocationService", "onStartCommand");
		super.onStartCommand(intent, flags, startId);
		
		// START_STICKY asks the system to recreate the service after its process is killed,
		// calling onStartCommand with a null intent.
		return START_STICKY;
	}
	
	private void initLocationManager() {
        Log.e("MyLocationService", "initializeLocationManager - LOCATION_INTERVAL: " + LOCATION_INTERVAL + " LOCATION_DISTANCE: " + LOCATION_DISTANCE);
        // Reuses an existing manager, so repeated calls fetch the system service only once.
        if (locationManager == null)
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        
    }
	
	// region Defines
	
	private class PassiveLocationListener implements LocationListener {

        /**
         * Starts as an empty Location tagged with the provider name and is updated in place with
         * each new fix.
         */
        Location lastLocation;
        PassiveLocationListener(String provider) {
            Log.e("MyLocationService", "LocationListener " + provider);
            lastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e("MyLocationService", "onLocationChanged: " + location);
            // set copies the fields of the new fix into the held Location instead of keeping a
            // reference to it.
            lastLocation.set(location);
        } 

        @Override
        public void onProviderDisabled(String provider) {
            Log.e("MyLocationService", "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e("MyLocationService", "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("MyLocationService", "onStatusChanged: " + provider);
        }
    }
	
	// endregion
	
	// region Members
	private static final int LOCATION_INTERVAL = 1000;
	private static final float LOCATION_DISTANCE = 10f;
	
	/**
	 * onCreate registers only index 0, while onDestroy removes every entry.
	 */
	PassiveLocationListener[] listeners = new PassiveLocationListener[] {
			new PassiveLocationListener(LocationManager.PASSIVE_PROVIDER),

    };
	// endregion
}
