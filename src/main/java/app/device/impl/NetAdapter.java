/*
 * Network device that forwards close to the remote network service, logs the call and its result,
 * and returns the result.
 */
package app.device.impl;

import android.util.Log;

import app.pos.adapter.NetDevice;
import app.pos.adapter.device.aidl.NetService;

public class NetAdapter extends NetDevice {
    private NetService netService ;
    private String tag = "CPos"+NetAdapter.class.getSimpleName();
    public NetAdapter(DeviceManager holder) {
        // Uses the literal 11, which is the same value NetDevice puts in deviceType.
        netService = NetService.Stub.asInterface(holder.getCposBinder(11));
    }

    @Override
    public int close() {
        // Logs at error level on every call, not only when the call fails.
        Log.e(tag,"netClose");
        int ret = -1;
        try {
            // If netService is null because no binder came back at construction, this call also
            // lands in the catch.
            ret = netService.close();
            Log.e(tag,"netClose result:"+ret);
        }catch (Exception e){
            e.printStackTrace();
        }

    // Stays -1 when the remote call throws.
    return ret;
    }
}
