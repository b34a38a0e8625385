package app.device.fingerprint2;

import app.sdk.device.api.Device;

/**
 * Device type 17 must match DeviceServiceManager's permission and creation cases.
 */
public abstract class FingerprintBase extends Device{

    public FingerprintBase() {
        deviceType = 17;
    }
}
