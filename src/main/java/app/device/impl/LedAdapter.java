/*
 * LED device that wraps the binder DeviceManager returns for its device type in a PinPadService
 * handle.
 */
package app.device.impl;

import app.pos.adapter.device.aidl.PinPadService;
import app.pos.adapter.LedDevice;

public class LedAdapter extends LedDevice{
    private PinPadService led;

    public LedAdapter(DeviceManager holder) {
        // deviceType is already 9 here, because LedDevice's constructor runs before this body.
        led = PinPadService.Stub.asInterface(holder.getCposBinder(deviceType));
    }
}
