/*
 * Tests PosAppDetector: a payment app that is installed but not signed with the pinned certificate
 * yields PosType.UNKNOWN. The monitor status stays -1 until the devices are up and then follows
 * the printer's status.
 */
package com.lanmedor.sdk.hybrid.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.DeviceService;
import payapps.PaymentApp;

@RunWith(RobolectricTestRunner.class)
public class PosAppDetectorTest {

    @Test
    public void findsNoPinnedPaymentAppAndReportsTheTerminalStatusOnceTheDevicesAreUp() throws Exception {
        FreshProcess.start();
        Application app = RuntimeEnvironment.getApplication();
        DeviceService service = DeviceService.install();
        // installed, but not signed with the certificate the detector pins
        new PaymentApp("com.lanmedor.rahpos.irankish", "com.lanmedor.rahpos.irankish.activities.CardPaymentActivity").install();

        assertEquals(PosType.UNKNOWN, PosAppDetector.detectPosType(app));
        // Detection returns before the device service has answered, so the status is still -1 at
        // this point.
        assertEquals(-1, PosAppDetector.getMonitorStatus());

        // The status leaves -1 only once the detector's device connection delivers a printer
        // state, here READY.
        FreshProcess.waitFor(() -> PosAppDetector.getMonitorStatus() != -1);
        assertEquals(device.Printer.READY, PosAppDetector.getMonitorStatus());
        service.printer.fault(5);
        // The fault code appears in getMonitorStatus at once, without idling the looper or
        // waiting.
        assertEquals(5, PosAppDetector.getMonitorStatus());
    }
}
