/*
 * Base class for ID card devices; its constructor sets the shared deviceType field to 8.
 */
package app.device.core;

import app.sdk.device.api.Device;

/**
 * Device type 8 must match the case used by DeviceServiceManager; IdCardImpl builds on this class.
 */
public abstract class IdCardBase extends Device {

    public IdCardBase() {
        deviceType = 8;
    }

}
