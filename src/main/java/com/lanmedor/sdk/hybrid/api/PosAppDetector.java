/*
 * Finds which supported POS application is installed and signed with the expected certificate. On
 * the first call it also starts a background thread that waits for the device manager and then
 * builds the shared helpers. detectPosType stores the DeviceManager in a static field that the
 * getters, ReaderMonitor and SdkInitializer read, so it must run before any of them.
 */
package com.lanmedor.sdk.hybrid.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import app.bootstrap.Bootstrap;
import app.pos.sdk.device.PrinterBase;
import app.device.core.MsrBase;
import app.device.scanner.BarcodeReaderBase;
import app.sdk.common.DeviceManager;
import app.sdk.common.Utils;

/**
 * Used to detect available installed Pos application.
 */

public class PosAppDetector extends Thread {

    /**
     * The field is volatile so the unlocked null check in detectPosType sees a fully built thread.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PosAppDetector instance;
    private static DeviceManager deviceManager;
    private static ChannelIdLoader channelLoader;
    private static SdkInitializer sdkInitializer;
    private static ReaderMonitor monitor;
    private static SingletonHolder instanceHolder;
    protected Context context;

    private PosAppDetector(Context context) {
        this.context = context;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * These getters need deviceManager, which is null until detectPosType has run.
     */
    static BarcodeReaderBase getBarcodeReader() {
        return deviceManager.getBarcodeReader();
    }

    static MsrBase getMagStripeReader() {
        return deviceManager.getDevice();
    }

    static PrinterBase getStatusSource() {
        return deviceManager.getStatusDevice();
    }

    /**
     * Returns -1 both before run has created the monitor and when ReaderMonitor has no usable
     * status source.
     */
    public static int getMonitorStatus() {
        return monitor != null ? monitor.getStatus() : -1;
    }

    /**
     * The fingerprint from Utils must equal this fixed string exactly, trailing newline included.
     */
    private static boolean isSignatureValid(String packagename, PackageManager packageManager) {
        String correctCertificateFingerprint = "DGzFlMf0HkrELUu/+malx6oVODcl0hOEOXdxN6+FSRY=\n";
        String initialCertificateFingerprint = Utils.getCertificateFingerprint(packagename, packageManager);
        return initialCertificateFingerprint.equals(correctCertificateFingerprint);
    }

    /**
     * Detects which supported POS application is installed and signed with the expected certificate.
     *
     * @param context context used to access the package manager
     * @return the detected POS type, or UNKNOWN
     */
    public static PosType detectPosType(Context context) {

        // deviceManager is refreshed on every call, but the thread keeps the context from the first
        // call.
        deviceManager = DeviceManager.getInstance(context);
        if (instance == null) {

            // The outer check skips the lock once the thread exists. The inner check stops two
            // first callers from each starting a thread.
            synchronized (PosAppDetector.class) {

                if (instance == null) {
                    instance = new PosAppDetector(context);
                    instance.start();
                }
            }
        }

        // Bootstrap.init runs on every call. A failure is printed and detection still goes ahead.
        try {
            Bootstrap.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageManager packageManager = context.getPackageManager();

        // Packages are checked in this fixed order, and the first one that is both installed and
        // correctly signed decides the result.
        if (isPackageInstalled("com.lanmedor.payonepos", packageManager) && isSignatureValid("com.lanmedor.payonepos", packageManager))
            return PosType.FANAVA;
        if (isPackageInstalled("com.lanmedor.rahpos.irankish", packageManager) && isSignatureValid("com.lanmedor.rahpos.irankish", packageManager))
            return PosType.IKC;
        if (isPackageInstalled("com.lanmedor.sepIkcc", packageManager) && isSignatureValid("com.lanmedor.sepIkcc", packageManager))
            return PosType.SEP_IKCC;


        if (isPackageInstalled("com.lanmedor.parsian", packageManager) && isSignatureValid("com.lanmedor.parsian", packageManager))
            return PosType.PEC;
        if (isPackageInstalled("com.lanmedor.mehrana", packageManager) && isSignatureValid("com.lanmedor.mehrana", packageManager))
            return PosType.PEC_MEHRANA;

        if (isPackageInstalled("com.lanmedor.rahpos.navaco", packageManager) && isSignatureValid("com.lanmedor.rahpos.navaco", packageManager))
            return PosType.NAVACO;
        if (isPackageInstalled("com.lanmedor.sep", packageManager) && isSignatureValid("com.lanmedor.sep", packageManager))
            return PosType.SEP;
        if (isPackageInstalled("com.lanmedor.rahyab.sepehr", packageManager) && isSignatureValid("com.lanmedor.rahyab.sepehr", packageManager))
            return PosType.SEPEHR;


        return PosType.UNKNOWN;
    }

    @Override
    public void run() {
        super.run();
        // Polls every 200 ms until the device manager is ready, because the helpers below read
        // devices from it. An interrupt is printed and polling continues.
        while (!deviceManager.isReady()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Each helper is created only while still null. ReaderMonitor must follow the wait because
        // its constructor reads the status device.
        if (monitor == null)
            monitor = new ReaderMonitor();
        if (instanceHolder == null)
            instanceHolder = SingletonHolder.getInstance();
        // If the channel list is empty this throws and ends the thread, so sdkInitializer is never
        // created.
        if (channelLoader == null)
            channelLoader = new ChannelIdLoader(context);
        if (sdkInitializer == null)
            sdkInitializer = new SdkInitializer();
    }


}
