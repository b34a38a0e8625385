/*
 * STAND-IN for Google Play services' map renderer (an outside thing; not part of the app): a Robolectric shadow
 * of the real com.google.android.gms.maps.MapView whose getMapAsync hands onMapReady a real GoogleMap over a
 * recording delegate (FakeMap), posted to the main looper as the real map's callback would be; a MapRenderView
 * takes the place of the "needs Google Play services" notice and draws the markers.
 * Enable it with @Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class}); read the map with
 * ShadowMapView.fakeMapOf(mapView) or FakeMap.last().
 */
package maps;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {

    @RealObject
    private MapView mapView;

    private FakeMap map;

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the real MapView, which throws IllegalStateException when getMapAsync is called
        // off the main thread, no thread check is made here.
        if (callback == null) throw new NullPointerException("callback must not be null.");
        final FakeMap m = fakeMap();
        new Handler(Looper.getMainLooper()).post(() -> {
            show(mapView, m);
            callback.onMapReady(m.googleMap());
        });
    }

    /** This view's map (made on first use). */
    public FakeMap fakeMap() {
        if (map == null) map = new FakeMap();
        return map;
    }

    /** Puts the map's renderer in place of what the view holds (the "needs Google Play services" notice). */
    static void show(ViewGroup into, FakeMap m) {
        if (into == null) return;
        for (int i = 0; i < into.getChildCount(); i++) {
            if (into.getChildAt(i) instanceof MapRenderView) return;
        }
        into.removeAllViews();
        into.addView(new MapRenderView(into.getContext(), m),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static FakeMap fakeMapOf(MapView view) {
        return ((ShadowMapView) Shadow.extract(view)).fakeMap();
    }

    @Resetter
    public static void reset() {
        FakeMap.reset();
    }
}
