/*
 * Checks that MapActivity, with the map classes shadowed, moves the map camera to the position
 * given to SignedInMenu.gpsFix at zoom 10 and applies a style. The FakeMap behind the fragment
 * records the camera and style so the test can read them.
 */
package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.SignedInMenu;
import maps.FakeMap;
import maps.ShadowMapView;
import maps.ShadowSupportMapFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMapView.class, ShadowSupportMapFragment.class})
public class MapActivityTest {

    /** MapActivity opens its map, styled and centred on the device's position. */
    @Test
    public void mapOpensCentredOnThePosition() {
        SignedInMenu.gpsFix(32.6546, 51.668, 0, 5);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Idling runs the work the activity posted, so the camera move is done before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        FakeMap map = ShadowSupportMapFragment.fakeMapOf(
                (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
        // The 1e-9 tolerance means the position must reach the camera unaltered; the zoom is
        // compared exactly.
        assertEquals(32.6546, map.camera().target.latitude, 1e-9);
        assertEquals(51.668, map.camera().target.longitude, 1e-9);
        assertEquals(10f, map.camera().zoom, 0f);
        assertNotNull(map.style());
    }
}
