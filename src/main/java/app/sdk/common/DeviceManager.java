/*
 * Keeps one DeviceManager per process, which owns a DeviceServiceManager and starts binding it
 * from the constructor. The InitListener callback keeps ready in step with the reported service
 * state, and isReady exposes it. Each getter asks the manager for devices of one fixed type number
 * and returns the first, cast to the class the caller expects.
 */
package app.sdk.common;

import android.content.Context;

import app.device.core.MsrBase;
import app.sdk.device.impl.DeviceServiceManager;
import app.device.scanner.BarcodeReaderBase;
import app.sdk.device.api.Device;
import app.sdk.device.api.DeviceManagerBase;
import app.pos.sdk.device.PrinterBase;

/**
 * Process-wide access to the terminal's devices: binds the device service once through
 * DeviceServiceManager and hands out the devices the hybrid SDK reads.
 */
public class DeviceManager {
    /**
     * volatile so that double-checked locking in getInstance never exposes a half-built instance
     * to another thread.
     */
    private static volatile DeviceManager instance;
    private final DeviceServiceManager manager;
    /**
     * Written by the listener and read by isReady; volatile makes the latest state visible to
     * readers on other threads.
     */
    private volatile boolean ready;

    private DeviceManager(Context context) {
        manager = new DeviceServiceManager(context);
        manager.init(new DeviceManagerBase.InitListener() {
            @Override
            public void onResult(int state) {
                // 0: connected; 1: disconnected (the manager binds again); 2: incompatible
                ready = state == 0;
            }
        });
    }

    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                // Checked again under the lock so that two threads passing the first check create
                // only one instance. The application context is stored so that a passed Activity
                // is not held for the life of the process. The context argument of later calls is
                // ignored.
                if (instance == null)
                    instance = new DeviceManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    private Device firstDevice(int type) {
        Device[] devices = manager.getDevices(type);
        // Both null and an empty array give null; when there are several devices of a type, only
        // the first is returned.
        return devices == null || devices.length == 0 ? null : devices[0];
    }

    /**
     * The magnetic stripe reader (type 1).
     */
    public MsrBase getDevice() {
        // A null from firstDevice passes the cast; a device of another class would throw
        // ClassCastException.
        return (MsrBase) firstDevice(1);
    }

    /**
     * The external barcode reader (type 24).
     */
    public BarcodeReaderBase getBarcodeReader() {
        return (BarcodeReaderBase) firstDevice(24);
    }

    /**
     * The device whose state the reader monitor reports (type 2).
     */
    public PrinterBase getStatusDevice() {
        return (PrinterBase) firstDevice(2);
    }
}
