/*
 * Bridges a remote smart card service to per-slot clients. The constructor binds the service and
 * registers SmartCardListener. Its notifications look up the SlotClient for the slot in the
 * clients map, turn the event into a status, and let the client post a listener event on the main
 * thread. close releases every client, empties the map and terminates the service. The adapter's
 * monitor guards the map, while each client's own monitor wakes threads waiting on that client's
 * status.
 */
package app.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.device.PosBase;
import app.pos.adapter.device.aidl.SmartCardCallback;
import app.pos.adapter.device.aidl.SmartCardService;
import app.device.reader.SmartCardDevice;
import app.device.reader.UnsupportedDevice;

import java.util.HashMap;
import java.util.Iterator;

public class SmartCardAdapter extends SmartCardDevice {

    private String tag = "CPos"+SmartCardAdapter.class.getSimpleName();
    private SmartCardService smartService;
    private Handler handler;

    public SmartCardAdapter(DeviceManager holder) {
        handler = new Handler(Looper.getMainLooper());
        smartService = SmartCardService.Stub.asInterface(holder.getCposBinder(deviceType));
        SmartCardListener listener = new SmartCardListener();
        // The map is created before init registers the listener, so a notification that arrives
        // during init finds an empty map rather than null.
        clients = new HashMap<>();
        try {
            smartService.init(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeSlot(int cardSlot, boolean restart) {

        synchronized (this) {
            try {
                smartService.closeSlot(cardSlot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Boxes the slot to an Integer key and returns null when no client holds that slot.
     */
    private SlotClient findClient(int card_slot) {
        return clients.get(card_slot);
    }

    private void terminateIfIdle() {
        // The service is terminated only once no client remains; in close the map has just been
        // cleared, so it always proceeds there.
        if (!clients.isEmpty()){
            return;
        }
        try {
            int ret = smartService.terminate();
            if (0!=ret){
                Log.e(tag,"terminate error:"+PosBase.errorText(ret));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag,"init error:"+e.getMessage());
        }
    }

    private HashMap<Integer, SlotClient> clients;

    @Override
    public int close() {
        Log.e(tag,"close");
        synchronized (this) {
            Iterator<SlotClient> all = clients.values().iterator();
            while (all.hasNext()) all.next().release();
            clients.clear();
            terminateIfIdle();
            status = 1;
        }
        return 0;
    }

    private class SlotClient {
        int cardSlot;
        int slot;
        SmartCardDevice.SmartCardListener listener;
        int status;
        SmartCardAdapter adapter = SmartCardAdapter.this;
        UnsupportedDevice unsupported;

        public int setStatus(int newStatus) {
            // The comparison is made before assigning, so the listener hears only about real
            // changes, while waiters are woken on every call.
            final boolean changed = newStatus != status;
            status = newStatus;
            synchronized (this) {
                notifyAll();
            }
            if (changed && null != listener) try {
                adapter.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads the status field when it runs, not newStatus, so if
                        // the status changes again first, the later value is reported.
                        Log.d(adapter.tag,"mStatus-->"+status);
                        // status 4 (inserted) is reported as event 1, status 5 (removed) as event 2
                        if (status == 4)
                            listener.onEvent(slot, 1);
                        if (status == 5)
                            listener.onEvent(slot, 2);
                    }
                });
            } catch (Exception x) {
            }
            return 0;
        }

        public void release() {
            // A client in status 2 passes true as closeSlot's restart argument.
            boolean remove = (status == 2);
            adapter.closeSlot(cardSlot, remove);
            cardSlot = -1;
            slot = -1;
            listener = null;
            status = 1;
            adapter.closed = true;
            if (unsupported != null) unsupported.unsupported();
            synchronized (this) { notifyAll(); }
        }

    }

    private class SmartCardListener extends SmartCardCallback.Stub {
        @Override
        public int onNotify(int slot, int event) {
            Log.e(tag,String.format("SmartCard Notify:%d,%d",slot,event));
            synchronized(SmartCardAdapter.this) {
                // Unknown slots, and events other than 0 or 1, are ignored and still return 0. For
                // example, event 0 on slot 1 sets that client to 4, which setStatus posts as event
                // 1.
                SlotClient client = findClient(slot);
                if (null == client) {
                    Log.e(tag,"no client opened slot "+slot);
                    return 0;
                }
                int status;
                // event 0: card inserted, event 1: card removed
                if (event == 0) {
                    Log.w(tag,"card "+slot+" is inserted");
                    status = 4;
                }
                else if (event == 1) {
                    Log.w(tag,"card "+slot+" is removed");
                    status = 5;
                }
                else return 0;
                client.setStatus(status);
            }
            return 0;
        }
    }
}
