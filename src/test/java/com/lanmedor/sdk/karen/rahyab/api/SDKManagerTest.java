/*
 * Tests the terminal SDKManager on Robolectric: startService runs the SDK's thread until it has
 * seen the device service. After that, receipts are rendered and printed, printer faults are shown
 * in a ChoiceDialog or handed to the done callback, and a contactless card is powered on and
 * exchanges APDUs. The SDK, the contactless reader and the device facade keep static fields, so
 * tearDown nulls them after every test; each test needs startService before using the printer or
 * card.
 */
package com.lanmedor.sdk.karen.rahyab.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.device.ui.ChoiceDialog;
import app.device.ui.DeviceManagerProvider;
import app.sevinsoft.ir.R;
import device.DeviceService;
import device.Printer;
import driver.sevinsoft.ir.driver.ReceiptView;

/**
 * Native graphics mode lets the printed receipt be decoded into a real bitmap with a measurable
 * width and height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SDKManagerTest {

    private DeviceService service;
    private Activity activity;
    /**
     * Callbacks append here so tests can check which ones ran and in what order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        service = DeviceService.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // the SDK and the device facade are process-wide singletons
        clear(SDKManager.class, "instance", "printerController", "deviceProvider", "cardReader");
        clear(ContactlessCardReader.class, "instance");
        clear(DeviceManagerProvider.class, "instance");
        clear(app.device.impl.DeviceManager.class, "instance");
    }

    /**
     * Each named field must exist on the type; getDeclaredField throws NoSuchFieldException
     * otherwise and tearDown fails.
     */
    private static void clear(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Starts the SDK and lets its thread wait for the device service, as PrintActivity does. */
    private void startService() throws Exception {
        SDKManager.startService(activity);
        Field field = SDKManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The SDK's instance field holds its worker Thread, which ends once it has seen the
        // service; joining in 20 ms slices while idling lets main-looper callbacks reach it.
        Thread thread = (Thread) field.get(null);
        long end = System.currentTimeMillis() + 20000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(20);
        }
        // A thread still alive after 20 seconds fails the test instead of letting later steps run
        // without a printer.
        assertFalse("the SDK never saw the device service", thread.isAlive());
    }

    private ReceiptView receipt() {
        // Every print test uses this same ReceiptView, built from an empty list and fixed values.
        return new ReceiptView(Collections.emptyList(), "customer", "1042", null, 480000, 20000, 0, 100000, null);
    }

    @Test
    public void receiptViewIsPrintedOnTheTerminalPrinterAndStopReleasesIt() throws Exception {
        startService();
        // Once the SDK thread has finished, getStatus reports the printer's status.
        assertEquals(Printer.READY, SDKManager.getStatus());

        SDKManager.showTerminalView(activity, receipt(), null, args -> calls.add("done"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("done"), calls);
        assertEquals(1, service.printer.printed.size());
        // The printer keeps each printed job as a file; decoding it shows an image 384 pixels wide
        // and of non-zero height.
        byte[] image = Files.readAllBytes(service.printer.printed.get(0).toPath());
        Bitmap printed = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(384, printed.getWidth());
        assertTrue(printed.getHeight() > 0);
        // The print job records its parameter 3 as 0.
        assertEquals(Integer.valueOf(0), service.printer.params.get(3));

        SDKManager.stopTerminal();
        assertEquals(1, service.printer.closeCalls);
    }

    @Test
    public void printerFaultShowsItsMessageAndConfirmPrintsAgain() throws Exception {
        startService();
        // Setting fault 0 before printing makes the first attempt fail, so its message is shown.
        service.printer.fault(0);

        SDKManager.showTerminalView(activity, receipt(), null, null);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChoiceDialog);
        assertTrue(dialog.isShowing());
        // case 0 of PrinterController: the printer is out of paper
        assertEquals("\u06a9\u0627\u063a\u0630 \u067e\u0631\u06cc\u0646\u062a\u0631 \u062a\u0645\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0631\u0648\u0644 \u062c\u062f\u06cc\u062f \u0642\u0631\u0627\u0631 \u062f\u0627\u062f\u0647 \u0648 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.",
                ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());

        service.printer.clearFault();
        ((Button) dialog.findViewById(R.id.cancel_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, service.printer.jobs);
        assertEquals(2, service.printer.printed.size());
    }

    @Test
    public void printerFaultWithoutAScreenEndsTheJobWithItsMessage() throws Exception {
        startService();
        service.printer.fault(0);

        // An application Context has no screen to show the dialog on, so the fault message goes to
        // the done callback as args[0].
        SDKManager.showTerminalView(activity.getApplicationContext(), receipt(), null, args -> calls.add("done " + args[0]));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("done \u06a9\u0627\u063a\u0630 \u067e\u0631\u06cc\u0646\u062a\u0631"));
    }

    @Test
    public void contactlessCardIsPoweredOnAndExchangesApdus() throws Exception {
        // The fourth array given to present, 04 A2 5B 19, is what getAtr later returns, not the 3B
        // 8F 80 01 array.
        service.contactless.present((byte) 1, (byte) 0, (byte) 0, new byte[]{0x04, (byte) 0xA2, 0x5B, 0x19},
                new byte[]{0x3B, (byte) 0x8F, (byte) 0x80, 0x01}, 0);
        // The queued bytes are handed back as the answer to the next APDU sent.
        service.contactless.respond(new byte[]{0x6F, 0x10, (byte) 0x90, 0x00});
        // before the SDK's thread has set up the reader there is no ATR yet
        assertEquals("", SDKManager.getAtr());
        startService();

        // Powering on calls started and then on; failed, with its reason in args[0], is not
        // reached here.
        SDKManager.powerOnCard(args -> calls.add("started"), args -> calls.add("on"), args -> calls.add("failed " + args[0]));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.util.Arrays.asList("started", "on"), calls);
        // getAtr writes each byte as two uppercase hex digits followed by a space, the last byte
        // included.
        assertEquals("04 A2 5B 19 ", SDKManager.getAtr());

        byte[] apdu = new byte[256];
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x00};
        System.arraycopy(select, 0, apdu, 0, select.length);
        // transmitApdu sends apdu from offset 0 for 5 bytes, writes the 4-byte answer over the
        // front of the same buffer and returns its length.
        assertEquals(4, SDKManager.transmitApdu(0, select.length, apdu));
        assertArrayEquals(select, service.contactless.sent.get(0));
        assertArrayEquals(new byte[]{0x6F, 0x10, (byte) 0x90, 0x00}, java.util.Arrays.copyOf(apdu, 4));

        // Disconnecting closes the contactless device exactly once.
        SDKManager.disconnectReader();
        assertEquals(1, service.contactless.closeCalls);
    }
}
