package app.device.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.PosBase;
import device.DeviceService;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The first status the manager reports; it reports on its own thread. */
    private static int firstStatus(List<Integer> states) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (states.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return states.get(0);
    }

    @Test
    public void eachDeviceTypeGetsItsDeviceAndClosingReachesIt() throws Exception {
        DeviceService service = DeviceService.install();
        List<Integer> states = new CopyOnWriteArrayList<>();
        DeviceManager manager = new DeviceManager(app);
        assertEquals(0, manager.connect(status -> {
            states.add(status);
            return 0;
        }));
        assertEquals(0, firstStatus(states));

        Object[][] expected = {{5, SlotCloseAdapter.class}, {8, ReaderCloseAdapter.class}, {9, PinPadAdapter.class},
                {10, ServiceAdapter.class}, {13, ReaderOpenAdapter.class}, {23, SlotCloseAdapter.class}};
        for (Object[] row : expected) {
            PosBase device = manager.getDeviceByType((Integer) row[0])[0];
            assertEquals("type " + row[0], row[1], device.getClass());
        }

        // the passbook printer's close closes it
        manager.getDeviceByType(13)[0].close();
        assertEquals(1, service.plain.get(13).closeCalls);
    }

    @Test
    public void aServiceNewerThanTheSdkIsReportedIncompatible() throws Exception {
        DeviceService.install().version = "1.1.0";
        List<Integer> states = new CopyOnWriteArrayList<>();
        new DeviceManager(app).connect(status -> {
            states.add(status);
            return 0;
        });
        assertEquals(2, firstStatus(states));
    }
}
