package app.device.impl2;

import android.os.Handler;
import android.os.Looper;

import app.pos.sdk.device.aidl.ISamReader;
import f.e.c.a.base5.Device5Base;

public class SamDevice extends Device5Base {
    private String tag = "CPos"+SamDevice.class.getSimpleName();
    private Handler handler = new Handler(Looper.getMainLooper());
    private ISamReader reader = null;

    public SamDevice(DeviceServiceManager holder, int slotId){
        // The binder is looked up by slotId, so each SAM slot gets its own reader instance.
        reader = ISamReader.Stub.asInterface(holder.getDeviceBinder(slotId));
    }

    @Override
    public int close(){
        // Holds this instance's lock, so close is serialized with any other code synchronized on
        // the device.
        synchronized (this) {
            try {
                closed = true;
                return reader.close();
            } catch (Exception e) {
				return -1;
            }
        }
    }
}
