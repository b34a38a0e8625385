/*
 * STAND-IN for the POS terminal's device service (package com.szzt.sdk.device.server, service
 * DeviceManagerService), for Robolectric runs only; not the real service. install() makes the package present,
 * grants the app the CLOUDPOS_* permissions the terminal grants it, and hands this binder to the app's
 * bindService for the service's component. It answers both copies of the device library
 * (app.device.impl.DeviceManager and app.sdk.device.impl.DeviceServiceManager) and hands out one plain binder per
 * device type: the printer (type 2), the contactless reader (type 0), the magnetic stripe reader (types 1 and
 * 14) and a close-only device for every other type. Its version is settable (version).
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceService extends LocalBinder
        implements app.device.aidl.IDeviceManagerService, app.sdk.device.api.aidl.IDeviceManagerService {

    public static final String PACKAGE = "com.szzt.sdk.device.server";
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, PACKAGE + ".DeviceManagerService");

    /** The permissions the device library checks, as the terminal grants them to the app. */
    public static final String[] PERMISSIONS = {
            "android.permission.CLOUDPOS_CONTACTLESS_CARD", "android.permission.CLOUDPOS_MSR",
            "android.permission.CLOUDPOS_PRINTER", "android.permission.CLOUDPOS_SMARTCARD",
            "android.permission.CLOUDPOS_PIN_GET_PIN_BLOCK", "android.permission.CLOUDPOS_IDCARD",
            "android.permission.CLOUDPOS_LED", "android.permission.CLOUDPOS_SERIAL", "android.permission.CLOUDPOS_NET",
            "android.permission.CLOUDPOS_FILESYSTEM", "android.permission.CLOUDPOS_PASSBOOKPRINTER",
            "android.permission.CLOUDPOS_EXTERNALCARD", "android.permission.CLOUDPOS_CASH",
            "android.permission.CLOUDPOS_FINGERPRINT", "android.permission.CLOUDPOS_BARCODE",
            "android.permission.CLOUDPOS_CASH_BASE", "android.permission.CLOUDPOS_DISPLAY",
            "android.permission.CLOUDPOS_BEEP"};

    public final Printer printer = new Printer();
    public final ContactlessReader contactless = new ContactlessReader();
    public final MagStripeReader magStripe = new MagStripeReader();
    /** The close-only devices, by type. */
    public final Map<Integer, PlainDevice> plain = new HashMap<>();
    /** Package names of the clients that registered, in order. */
    public final List<String> registered = new ArrayList<>();
    public volatile String version = "1.0.0";

    public DeviceService() {
        for (int type : new int[]{3, 5, 8, 9, 10, 11, 12, 13, 16, 17, 18, 19, 20, 22, 23, 24}) {
            plain.put(type, new PlainDevice(type));
        }
    }

    /**
     * A fresh service, installed on the terminal and bound to the app's next bindService for COMPONENT.
     */
    public static DeviceService install() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceService service = new DeviceService();

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = PACKAGE;
        serviceInfo.name = COMPONENT.getClassName();
        serviceInfo.exported = true;
        serviceInfo.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[]{serviceInfo};
        shadowOf(app.getPackageManager()).installPackage(info);

        grantPermissions(app);
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, service);
        return service;
    }

    private static void grantPermissions(Application app) {
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Set<String> requested = new LinkedHashSet<>();
        if (own.requestedPermissions != null) {
            requested.addAll(Arrays.asList(own.requestedPermissions));
        }
        requested.addAll(Arrays.asList(PERMISSIONS));
        own.requestedPermissions = requested.toArray(new String[0]);
        own.requestedPermissionsFlags = new int[own.requestedPermissions.length];
        Arrays.fill(own.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }

    /** The binder the service hands out for a device type, or null for a type it has no device for. */
    public IBinder deviceBinder(int deviceType) {
        switch (deviceType) {
            case 0:
                return contactless;
            case 1:
            case 14:
                return magStripe;
            case 2:
                return printer;
            default:
                return plain.get(deviceType);
        }
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void registerClient(app.device.aidl.IManagerCallback callback, String packageName) {
        synchronized (registered) {
            registered.add(packageName);
        }
    }

    @Override
    public void registerCallback(app.sdk.device.api.aidl.ICallback callback, String packageName) {
        synchronized (registered) {
            registered.add(packageName);
        }
    }

    @Override
    public IBinder getDevice(int deviceType) {
        return deviceBinder(deviceType);
    }

    @Override
    public IBinder getDeviceService(int deviceType) {
        return deviceBinder(deviceType);
    }
}
