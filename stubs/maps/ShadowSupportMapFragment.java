/*
 * STAND-IN for Google Play services' map renderer (an outside thing; not part of the app): a Robolectric shadow
 * of the real com.google.android.gms.maps.SupportMapFragment whose getMapAsync hands onMapReady a real GoogleMap
 * over a recording delegate (FakeMap), posted to the main looper as the real map's callback would be; a
 * MapRenderView takes the place of the "needs Google Play services" notice and draws the markers.
 * Enable it with @Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class}); read the map with
 * ShadowSupportMapFragment.fakeMapOf(fragment) or FakeMap.last().
 */
package maps;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragment;

    private FakeMap map;

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the real SupportMapFragment, which throws IllegalStateException when getMapAsync
        // is called off the main thread, no thread check is made here.
        if (callback == null) throw new NullPointerException("callback must not be null.");
        final FakeMap m = fakeMap();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.getView() instanceof ViewGroup) ShadowMapView.show((ViewGroup) fragment.getView(), m);
            callback.onMapReady(m.googleMap());
        });
    }

    /** This fragment's map (made on first use). */
    public FakeMap fakeMap() {
        if (map == null) map = new FakeMap();
        return map;
    }

    public static FakeMap fakeMapOf(SupportMapFragment fragment) {
        return ((ShadowSupportMapFragment) Shadow.extract(fragment)).fakeMap();
    }

    @Resetter
    public static void reset() {
        FakeMap.reset();
    }
}
