package app.device.impl;

import app.pos.adapter.device.aidl.PinPadService;
import app.pos.adapter.base9.PosBase9;

public class LedAdapter extends PosBase9{
    private PinPadService led;

    public LedAdapter(DeviceManager holder) {
        // deviceType is already 9 here, because PosBase9's constructor runs before this body.
        led = PinPadService.Stub.asInterface(holder.getCposBinder(deviceType));
    }
}
