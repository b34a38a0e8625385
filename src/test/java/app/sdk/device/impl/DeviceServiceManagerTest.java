/*
 * Tests DeviceServiceManager directly: init returns 0 at once and later reports a state code to
 * its listener from its own thread, after which getDevices hands out device wrappers by type
 * number. A service reporting a newer version than the SDK supports makes the reported state 2
 * instead of 0.
 */
package app.sdk.device.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sdk.device.api.Device;
import device.DeviceService;
import device.Printer;
import driver.sevinsoft.ir.driver.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bindsTheDeviceServiceAndHandsOutDevicesByType() throws Exception {
        DeviceService service = DeviceService.install();
        // A thread-safe list, since the manager adds states from its own thread while the test
        // thread reads them.
        List<Integer> states = new CopyOnWriteArrayList<>();
        DeviceServiceManager manager = new DeviceServiceManager(app);

        // The return value of init and the first reported state are separate results; the state is
        // read only after the list fills.
        assertEquals(0, manager.init(states::add));
        SignedIn.waitFor(() -> !states.isEmpty()); // the manager reports on its own thread
        assertEquals(0, (int) states.get(0));
        assertTrue(service.registered.contains(app.getPackageName()));

        // Type 1 gives a MagCardReader, type 2 a PrinterImpl and type 3 a SmartCardReader; asking
        // for a type again returns the same instance.
        Device[] readers = manager.getDevices(1);
        assertTrue(readers[0] instanceof MagCardReader);
        assertSame(readers[0], manager.getDevices(1)[0]);

        Device printer = manager.getDevices(2)[0];
        assertTrue(printer instanceof PrinterImpl);
        assertEquals(Printer.READY, ((PrinterImpl) printer).getState());

        // the smart card reader registers its card notifier with the service
        assertTrue(manager.getDevices(3)[0] instanceof SmartCardReader);
        assertNotNull(service.plain.get(3).cardNotify);
    }

    @Test
    public void aServiceNewerThanTheSdkIsReportedIncompatible() throws Exception {
        // Only the reported version differs from the first test, and that alone turns the state
        // into 2.
        DeviceService.install().version = "1.1.0";
        List<Integer> states = new CopyOnWriteArrayList<>();
        new DeviceServiceManager(app).init(states::add);
        SignedIn.waitFor(() -> !states.isEmpty()); // the manager reports on its own thread
        assertEquals(2, (int) states.get(0));
    }
}
