/*
 * Client for the remote cash service: the constructor turns the type-16 binder from
 * DeviceServiceManager into a proxy, and close forwards to it.
 */
package app.sdk.device.impl;

import app.sdk.device.api.aidl.ICashService;
import app.sdk.device.api.CashBase;

public class CashImpl extends CashBase {

    private ICashService service = null;
    private static final String TAG = "CPos" + CashImpl.class.getSimpleName();
    public CashImpl(DeviceServiceManager cposService) {
        super();
        // deviceType is already 16 here because CashBase set it during super().
        service = ICashService.Stub.asInterface(cposService.getDeviceBinder(deviceType));
    }

    @Override
    public int close() {
        try {
            return service.close();
        } catch (Exception e) {

        }
        // Any exception from the remote close ends here as -1.
        return -1;
    }

}
