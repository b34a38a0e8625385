/*
 * Tests MagneticCardReaderActivity through its static start, which takes a success callback and an
 * unavailable callback. The Intent that start fires is captured and used to build the activity.
 * With the device service up, an unusable swipe shows a retry dialog, and a good swipe yields the
 * masked PAN and the Base64 of the PAN before the activity finishes. Without the service, only the
 * unavailable callback fires.
 */
package com.lanmedor.sdk.hybrid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.sdk.R;
import app.sdk.common.DeviceManager;
import device.DeviceService;

@RunWith(RobolectricTestRunner.class)
public class MagneticCardReaderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends one entry, so the list shows which callback fired, in what order and
     * with what arguments.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the SDK statics, so DeviceManager and the detector start unbound; the second test
        // relies on no device service having been seen.
        FreshProcess.start();
        // the beeps are played from res/raw; Robolectric's MediaPlayer needs to be told they exist
        for (int sound : new int[]{R.raw.error_beep, R.raw.success_beep})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Robolectric records the started Intent instead of launching it, so the activity is built
     * from that Intent and set up here.
     */
    private ActivityController<MagneticCardReaderActivity> openReader() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MagneticCardReaderActivity.start(caller,
                args -> results.add("success " + args[0] + " " + args[1]),
                args -> results.add("unavailable"));
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(MagneticCardReaderActivity.class, started).setup();
    }

    @Test
    public void goodSwipeGivesTheMaskedAndEncodedPanAndABadOneOffersARetry() throws Exception {
        DeviceService service = DeviceService.install();
        // The POS type is detected first and then the test waits until DeviceManager is ready, so
        // the reader opens against a connected service.
        PosAppDetector.detectPosType(app);
        FreshProcess.waitFor(() -> DeviceManager.getInstance(app).isReady());
        ActivityController<MagneticCardReaderActivity> reader = openReader();

        // This swipe gives only the middle argument, without the leading ';' the later good swipe
        // has; the activity answers with the retry dialog and no callback.
        service.magStripe.swipe(null, "6037991234564321=2512101?", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry instanceof MessageDialog && retry.isShowing());
        assertEquals("لطفا دوباره کارت بکشید.", ((TextView) retry.findViewById(R.id.message_text)).getText().toString());
        assertEquals(0, results.size());

        // The retry dialog is closed through cancel_button before the second swipe is made.
        retry.findViewById(R.id.cancel_button).performClick();
        service.magStripe.swipe("%B6037991234564321^CARD/TEST^2512?", ";6037991234564321=2512101?", null);
        shadowOf(Looper.getMainLooper()).idle();

        // The second value handed back is the standard Base64 of the PAN's UTF-8 bytes.
        String encoded = Base64.getEncoder().encodeToString("6037991234564321".getBytes(StandardCharsets.UTF_8));
        // For 6037991234564321 the masked form keeps the first six and last four digits as
        // 603799-**-4321, and success finishes the activity.
        assertEquals(List.of("success 603799-**-4321 " + encoded), results);
        assertTrue(reader.get().isFinishing());
    }

    @Test
    public void withoutTheDeviceServiceTheReaderReportsUnavailable() {
        // No DeviceService is installed here, so opening the reader alone leads to the unavailable
        // callback, with no waiting.
        openReader();

        assertEquals(List.of("unavailable"), results);
    }
}
