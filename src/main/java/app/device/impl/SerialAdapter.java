package app.device.impl;

import app.pos.adapter.device.aidl.BinderService;
import app.pos.adapter.base10.PosBase10;

public class SerialAdapter extends PosBase10{
    private BinderService serviceBinder;

    public SerialAdapter(DeviceManager holder) {
        // deviceType is already 10, because PosBase10's constructor runs before this body.
        serviceBinder = BinderService.Stub.asInterface(holder.getCposBinder(deviceType));
    }
}
