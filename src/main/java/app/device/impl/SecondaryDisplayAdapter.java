/*
 * Binds the display service from DeviceManager using deviceType 20, which SecondaryDisplayDevice
 * sets before this constructor body runs. close passes through the remote result, or returns -1 if
 * the call throws RemoteException.
 */
package app.device.impl;

import android.os.RemoteException;
import android.util.Log;

import app.pos.adapter.device.aidl.DisplayService;
import app.pos.adapter.SecondaryDisplayDevice;

public class SecondaryDisplayAdapter extends SecondaryDisplayDevice {
    private DisplayService display;

    public SecondaryDisplayAdapter(DeviceManager holder) {
        Log.e("SecondaryDisplayImpl", "holder.getDeviceBinderByType(mType)-->" + holder.getCposBinder(deviceType));
        display = DisplayService.Stub.asInterface(holder.getCposBinder(deviceType));
    }

    @Override
    public int close() {
        try {
            return display.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
