/*
 * Client for the remote id card service, made by DeviceServiceManager for type 8. The constructor
 * turns the binder for deviceType into a proxy, and close forwards the call to it.
 */
package app.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

import app.sdk.device.api.aidl.IIdCardService;
import app.device.core.IdCardBase;

/**
 * Uses IdCardBase, so its deviceType is 8, which matches the id card case in DeviceServiceManager.
 */
public class IdCardImpl extends IdCardBase {


    private IIdCardService service = null;
    private static final String TAG = "CPos" + IdCardImpl.class.getSimpleName();

    public IdCardImpl(DeviceServiceManager cposService) {
        super();
        Executors.newFixedThreadPool(1);
        new Handler(Looper.getMainLooper());
        // The binder lookup runs while getDevices holds the manager's lock, with service already
        // checked as non-null.
        service = IIdCardService.Stub.asInterface(cposService.getDeviceBinder(deviceType));
    }

    @Override
    public int close() {
        int result = -1;
        try {
            return this.service.close();
        } catch (Exception e) {
        }
        // Reached only when the remote close throws; result still holds its starting value of -1.
        return result;
    }

}
