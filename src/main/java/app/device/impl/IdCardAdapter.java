/*
 * ID card device whose close goes to the remote reader service. That service is fetched from
 * DeviceManager by deviceType when the object is built.
 */
package app.device.impl;

import android.os.Handler;
import android.os.Looper;

import app.pos.adapter.device.aidl.MagStripeService;
import app.device.reader.IdCardDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps the remote reader service; only close is forwarded, and any failure is turned into a
 * return code instead of being thrown.
 */
public class IdCardAdapter extends IdCardDevice{

    private String tag = "CPos"+IdCardAdapter.class.getSimpleName();
    private ExecutorService executor;
    private Handler handler;
    private MagStripeService reader = null;

    public IdCardAdapter(DeviceManager holder) {
        executor = Executors.newFixedThreadPool(1);
        handler = new Handler(Looper.getMainLooper());
        // deviceType holds whatever IdCardDevice's constructor stored, because that constructor
        // runs before this body. A null binder makes asInterface return null, which leaves reader
        // null.
        reader = MagStripeService.Stub.asInterface(holder.getCposBinder(deviceType));
    }

    @Override
    public int close() {
        try {
            return reader.close();
        }catch (Exception e){
            // Every exception from the call ends up here as -1, including one caused by a null
            // reader.
            return -1;
        }
    }
}
