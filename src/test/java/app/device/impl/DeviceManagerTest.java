/*
 * Robolectric tests of DeviceManager against a DeviceService installed for each test. connect
 * reports its status through the callback from another thread, and the version the service reports
 * decides that status.
 */
package app.device.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.PosBase;
import device.DeviceService;
import driver.sevinsoft.ir.driver.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachDeviceTypeGetsItsDeviceAndClosingReachesIt() throws Exception {
        DeviceService service = DeviceService.install();
        // A thread-safe list, because the callback writes from the manager's thread while the test
        // thread polls it.
        List<Integer> states = new CopyOnWriteArrayList<>();
        DeviceManager manager = new DeviceManager(app);
        // connect itself returns 0 at once; the connection status comes later through the
        // callback.
        assertEquals(0, manager.connect(status -> {
            states.add(status);
            return 0;
        }));
        SignedIn.waitFor(() -> !states.isEmpty()); // the manager reports on its own thread
        assertEquals(0, (int) states.get(0));

        // Pairs of device type and expected adapter class; types 5 and 23 both give a
        // PinPadAdapter.
        Object[][] expected = {{5, PinPadAdapter.class}, {8, IdCardAdapter.class}, {9, LedAdapter.class},
                {10, SerialAdapter.class}, {13, PassbookPrinterAdapter.class}, {23, PinPadAdapter.class}};
        for (Object[] row : expected) {
            // Only the first device returned for each type is checked.
            PosBase device = manager.getDeviceByType((Integer) row[0])[0];
            assertEquals("type " + row[0], row[1], device.getClass());
        }

        // the passbook printer's close closes it
        manager.getDeviceByType(13)[0].close();
        // The fake service counts close calls per type; exactly one shows the adapter forwarded
        // close once.
        assertEquals(1, service.plain.get(13).closeCalls);
    }

    @Test
    public void aServiceNewerThanTheSdkIsReportedIncompatible() throws Exception {
        // Only the version the service reports changes here, and the manager answers it with
        // status 2.
        DeviceService.install().version = "1.1.0";
        List<Integer> states = new CopyOnWriteArrayList<>();
        new DeviceManager(app).connect(status -> {
            states.add(status);
            return 0;
        });
        SignedIn.waitFor(() -> !states.isEmpty()); // the manager reports on its own thread
        assertEquals(2, (int) states.get(0));
    }
}
