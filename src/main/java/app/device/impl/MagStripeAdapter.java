/*
 * Wraps a card reader reached through a binder from DeviceManager, choosing between two remote
 * interfaces by device type. The constructor binds and opens the chosen service and registers a
 * CardNotifier, whose callback records a swipe in a shared volatile flag. close marks the device
 * closed and then closes whichever service was bound.
 */
package app.device.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.pos.adapter.device.aidl.MagStripeCallback;
import app.pos.adapter.device.aidl.MagStripeStub;
import app.pos.adapter.device.aidl.SmartReaderService;
import app.device.reader.MsrDevice;

public class MagStripeAdapter extends MsrDevice{

    private String tag = "CPos"+MagStripeAdapter.class.getSimpleName()+"-SDK:";
    private MagStripeStub magReader;
    private SmartReaderService smartReader;
    private Handler handler;

    /**
     * Volatile because CardNotifier writes it from the remote callback thread while other threads
     * read it.
     */
    private volatile boolean cardSwiped;

    public MagStripeAdapter(DeviceManager holder,int deviceType) {
        handler = new Handler(Looper.getMainLooper());
        this.deviceType = deviceType;
        IBinder binder = holder.getCposBinder(deviceType);
        // device type 1 is served by the magnetic stripe reader, any other by the smart reader
        if(deviceType == 1) {
            magReader = MagStripeStub.Stub.asInterface(binder);
        }else {
            smartReader = SmartReaderService.Stub.asInterface(binder);
        }
        CardNotifier notifier = new CardNotifier();
        // If opening fails the error is only logged, so the object is still constructed and later
        // calls go to the same bound service.
        try {
            if(deviceType == 1) {
                magReader.open(notifier);
            }else {
                smartReader.open(notifier);
            }
        }catch (Exception e){
            Log.e(tag,"open failed "+e.getMessage());
        }
    }

    @Override
    public int close() {
        try {
            // closed and status are set before the remote call, so the device counts as closed
            // even when close throws and -1 is returned.
            closed = true;
            status = 242;
            Log.e(tag,"mIMStripeCardReader:"+magReader);
            if(deviceType == 1) {
                return magReader.close();
            }else {
                return smartReader.close();
            }

        }catch (Exception e){
            Log.e(tag,"close failed "+e.getMessage());
        }
        return -1;
    }

    private class CardNotifier extends MagStripeCallback.Stub {
        @Override
        public int cardNotify() {
            Log.e(tag,"magStripeCardNotify");
            cardSwiped = true;
            return 0;
        }
    }

}
