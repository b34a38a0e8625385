/*
 * Holds the type number and closed flag that every device object carries. DEVICE_NAMES holds the
 * same array object as PosBase.deviceTypeNames, not a copy, so a change through either name is
 * seen by both.
 */
package app.sdk.device.api;

import app.device.PosBase;

/**
 * Base of every device object that app.sdk.device.impl.DeviceServiceManager hands out. Each subclass
 * sets deviceType in its constructor; it selects the permission and the device service's binder.
 */
public abstract class Device {
    /**
     * Device type names for log lines, indexed by type 0..24.
     */
    public static String[] DEVICE_NAMES = PosBase.deviceTypeNames;

    /**
     * Stays 0 unless a subclass constructor sets it.
     */
    protected int deviceType;
    protected boolean closed;

    /**
     * Devices without a close call of their own are only marked closed.
     */
    public int close() {
        // Only sets the flag and always reports success with 0; subclasses with a real close call
        // override this.
        closed = true;
        return 0;
    }
}
