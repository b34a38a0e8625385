package app.device.cash2;

import app.sdk.device.api.Device;

public abstract class CashBaseExt extends Device {

    /**
     * Device type 19 must match DeviceServiceManager's permission and creation cases.
     */
    public CashBaseExt() {
        deviceType = 19;
    }

}
