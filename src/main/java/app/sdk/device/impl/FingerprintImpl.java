/*
 * Client for the remote fingerprint service, made by DeviceServiceManager for type 17. The
 * constructor builds a proxy from the binder, and close forwards to it.
 */
package app.sdk.device.impl;

import app.sdk.device.api.aidl.IFingerprintService;
import app.sdk.device.api.FingerprintBase;

public class FingerprintImpl extends FingerprintBase {

    private IFingerprintService ifService = null;
    private static final String TAG = "CPos" + FingerprintImpl.class.getSimpleName();

    public FingerprintImpl(DeviceServiceManager cposService) {
        super();
        // deviceType is 17 here because FingerprintBase set it during super().
        ifService = IFingerprintService.Stub.asInterface(cposService.getDeviceBinder(deviceType));
    }

    @Override
    public int close() {
        try {
            return ifService.close();
        } catch (Exception e) {
        }
        // Any exception from the remote close ends here as -1.
        return -1;
    }

}
