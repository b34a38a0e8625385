/*
 * Tests that DeviceManagerProvider, once bound to the device service, hands out a contactless
 * reader and a printer, keeps the reader it gave, and fetches a new one after the service
 * connection drops and returns. Each test installs the service in setUp and waits in connected()
 * until the provider reports a connection. tearDown nulls the static instance fields of the
 * provider and of app.device.impl.DeviceManager, so the next test binds again from nothing.
 */
package app.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.device.impl.ContactlessCardImpl;
import app.device.impl.PrinterAdapter;
import app.device.reader.ContactlessCardDevice;
import device.DeviceService;
import device.Printer;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each setUp; tests read what the service recorded, such as registered package names
     * and close counts.
     */
    private DeviceService service;

    @Before
    public void setUp() {
        service = DeviceService.install();
    }

    @After
    public void tearDown() throws Exception {
        // Both singletons must be cleared; a stale one would carry one test's connection into the
        // next.
        for (Class<?> type : new Class<?>[]{DeviceManagerProvider.class, app.device.impl.DeviceManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds; the manager registers on its own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; the condition is checked before each idle, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling delivers queued main-thread callbacks such as the connection events; the
            // sleep gives the manager's own thread time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private DeviceManagerProvider connected() throws InterruptedException {
        DeviceManagerProvider provider = DeviceManagerProvider.getInstance(app);
        await(provider::isConnected);
        return provider;
    }

    @Test
    public void handsOutTheContactlessReaderAndThePrinterOfTheDeviceService() throws Exception {
        DeviceManagerProvider provider = connected();

        ContactlessCardDevice reader = provider.getPrimaryDevice();
        assertTrue(reader instanceof ContactlessCardImpl);
        assertTrue(provider.getSecondaryDevice() instanceof PrinterAdapter);
        // Asking twice gives the same object, so the reader is cached, and getInstance returns the
        // same provider for the process.
        assertSame(reader, provider.getPrimaryDevice());
        assertSame(provider, DeviceManagerProvider.getInstance(app));
        // The service records each package that registered with it, showing the manager registered
        // this app.
        assertTrue(service.registered.contains(app.getPackageName()));

        assertEquals(Printer.READY, provider.getSecondaryDevice().getStatus());
        // Closing through the reader reaches the service's contactless device exactly once.
        reader.close();
        assertEquals(1, service.contactless.closeCalls);
    }

    @Test
    public void aTerminalWithoutContactlessReaderGivesNoReader() throws Exception {
        DeviceManagerProvider provider = connected();
        // The property is changed after connecting, yet the reader is refused, so it is consulted
        // when the reader is requested; with only 1 and 2 listed the reader is null while the
        // printer is still given.
        ShadowSystemProperties.override("cpos.supported.devices", "1,2");

        assertNull(provider.getPrimaryDevice());
        assertNotNull(provider.getSecondaryDevice());
    }

    @Test
    public void afterTheServiceRestartsTheReaderIsFetchedAgain() throws Exception {
        DeviceManagerProvider provider = connected();
        ContactlessCardDevice before = provider.getPrimaryDevice();

        // Iterating over a copy keeps the loop independent of any change the callbacks make to the
        // bound connections.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(DeviceService.COMPONENT);
        }
        // Waiting for the disconnected state first makes sure the next wait sees a new connection,
        // not the old one still standing.
        await(() -> !provider.isConnected());
        await(provider::isConnected);

        ContactlessCardDevice after = provider.getPrimaryDevice();
        assertNotNull(after);
        // A different object shows the cached reader was dropped on disconnect and fetched again
        // from the new binding.
        assertNotSame(before, after);
    }
}
