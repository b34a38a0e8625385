package app.device.cash2;

import app.sdk.device.api.Device;

public abstract class CashBase extends Device {

    /**
     * Device type 16 must match DeviceServiceManager's permission and creation cases.
     */
    public CashBase() {
        deviceType = 16;
    }
}
