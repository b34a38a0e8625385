/*
 * Adapts PinPadBase to an ISamReader binder selected by the type passed to the constructor. close
 * marks the device closed and forwards to the service under the instance lock, returning -1 on any
 * exception.
 */
package app.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;

import app.pos.sdk.device.aidl.ISamReader;
import app.pos.sdk.device.PinPadBase;

public class PinPadImpl extends PinPadBase {
    private String tag = "CPos"+PinPadImpl.class.getSimpleName();
    private Handler handler = new Handler(Looper.getMainLooper());
    private ISamReader reader = null;

    public PinPadImpl(DeviceServiceManager holder, int type){
        // Looks up the binder by the type passed in (5 or 23), not by the inherited deviceType of 5.
        reader = ISamReader.Stub.asInterface(holder.getDeviceBinder(type));
    }

    @Override
    public int close(){
        // Holds this instance's lock, so close is serialized with any other code synchronized on
        // the device.
        synchronized (this) {
            try {
                // closed is set before the remote call, so the device counts as closed even when
                // the call throws and -1 is returned.
                closed = true;
                // Any exception here, including a NullPointerException from a null reader, is
                // caught and becomes -1.
                return reader.close();
            } catch (Exception e) {
				return -1;
            }
        }
    }
}
