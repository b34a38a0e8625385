/*
 * Binds the pin pad's slot service from DeviceManager by type. close holds the adapter's lock,
 * marks the device closed with status 242, then closes the remote service and maps any exception
 * to -1.
 */
package app.device.impl;

import android.os.Handler;
import android.os.Looper;

import app.pos.adapter.device.aidl.SlotService;
import app.pos.adapter.PinPadDevice;

public class PinPadAdapter extends PinPadDevice{
    private SlotService slotService;
    private Handler handler;
    private String tag = "CPos"+PinPadAdapter.class.getSimpleName();
    public PinPadAdapter(DeviceManager holder,int type) {
        handler = new Handler(Looper.getMainLooper());
        slotService = SlotService.Stub.asInterface(holder.getCposBinder(type));
    }

    @Override
    public int close() {
        synchronized (this) {
            try {
                closed = true;
                status = 242;
                return slotService.close();
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
