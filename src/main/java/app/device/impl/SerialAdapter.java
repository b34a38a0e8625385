/*
 * Serial device that wraps the binder DeviceManager returns for its device type in a BinderService
 * handle; that interface declares no calls.
 */
package app.device.impl;

import app.pos.adapter.device.aidl.BinderService;
import app.pos.adapter.SerialDevice;

public class SerialAdapter extends SerialDevice{
    private BinderService serviceBinder;

    public SerialAdapter(DeviceManager holder) {
        // deviceType is already 10, because SerialDevice's constructor runs before this body.
        serviceBinder = BinderService.Stub.asInterface(holder.getCposBinder(deviceType));
    }
}
