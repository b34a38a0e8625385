/*
 * Client for the remote contactless card service, made by DeviceServiceManager for type 0. The
 * constructor turns the binder for deviceType into a proxy, and close forwards the call to that
 * proxy.
 */
package app.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;

import app.sdk.device.api.aidl.IContactlessService;
import app.device.core.ContactlessCardBase;

public class ContactlessImpl extends ContactlessCardBase {

    private IContactlessService deviceProxy;
    private static final String TAG = "CPos" + ContactlessImpl.class.getSimpleName();

    public ContactlessImpl(DeviceServiceManager objservice) {
        super();
        new Handler(Looper.getMainLooper());
        // deviceType is 0 at this point because the ContactlessCardBase constructor ran first
        // through super().
        deviceProxy = IContactlessService.Stub.asInterface(objservice.getDeviceBinder(deviceType));
    }

    /**
     * Like the other devices here, this returns -1 when the remote call throws.
     */
    @Override
    public int close(){
        try {
            return deviceProxy.close();
        } catch (Exception e) {
        }
        return -1;
    }
}
