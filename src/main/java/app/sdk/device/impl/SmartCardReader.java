/*
 * Drives a smart card service over Binder, keeping one SlotClient per slot number. CardNotifier
 * maps the service's insert and remove events onto the slot's client status, and SlotClient wakes
 * waiters and reports changes on the main thread. close releases every client, empties the map and
 * only then terminates the service, holding the reader's monitor as the notifier does.
 */
package app.sdk.device.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import app.pos.sdk.device.AbstractDevice;
import app.pos.sdk.device.aidl.ISmartCardNotify;
import app.pos.sdk.device.aidl.ISmartCardService;
import app.device.core.DeviceStub;
import app.device.core.ReaderBase;
import app.log.LogUtil;

import java.util.HashMap;

public class SmartCardReader extends ReaderBase {
	private ISmartCardService cardService;
	private String tag = "CPos"+SmartCardReader.class.getSimpleName();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by slot number; findClient returns null for a slot nobody opened.
	 */
	private HashMap<Integer, SlotClient> clients;

	private class SlotClient {
		int slotIndex;
		int status;
		ReaderBase.EventListener callback;
		DeviceStub pendingTask;
		int slot;
		SmartCardReader owner = SmartCardReader.this;

		public void release() {
		    boolean reset = status == 2;
			// Closes the slot through the service, then resets the client to slot -1 and status 1
			// and marks the reader closed.
			owner.releaseSlot(slotIndex, reset);
			slotIndex = -1;
			slot = -1;
			callback = null;
			status = 1;
			owner.closed = true;
			if(pendingTask != null) {
				pendingTask.unsupported();
				throw null;
			}
			synchronized (this) {
				notifyAll();
			}
		}

		public int setStatus(int status) {
            // Waiters are notified on every call, but the listener event is posted only on a
            // change. The posted task reads status when it runs, so a quick insert then remove may
            // report the later state; only 4 (event 1) and 5 (event 2) produce callbacks.
            boolean needPost = status != this.status;
            this.status = status;
            synchronized (this) {
                notifyAll();
            }
			if(needPost && this.callback != null){
				try {
					this.owner.handler.post(new Runnable() {
						@Override
						public void run() {
                            LogUtil.debug(owner.tag, "mStatus-->"+SlotClient.this.status);
							if(SlotClient.this.status == 4)
								callback.onEvent(slot, 1);
							if(SlotClient.this.status == 5)
								callback.onEvent(slot, 2);
						}
					});
				}catch(Exception e){
                }
			}
			return 0;
		}
	}

	public SmartCardReader(DeviceServiceManager holder) {
		// deviceType is not set here, so the binder is looked up with the value inherited from
		// ReaderBase; a failed init is only printed.
		IBinder b = holder.getDeviceBinder(deviceType);
		cardService = ISmartCardService.Stub.asInterface(b);
		CardNotifier notifier = new CardNotifier();
		this.clients = new HashMap<Integer, SlotClient>();
		try {
			cardService.init(notifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseSlot(int slot, boolean reset){
		synchronized (this) {
			try {
			    cardService.closeSlot(slot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private SlotClient findClient(int slot){
		return clients.get(slot);
	}

	private void terminate(){
		// Returns without terminating while any client remains, which is why close clears the map
		// first.
		if(!clients.isEmpty()) return;
		try {
			int result = cardService.terminate();
			if(result != 0)
			Log.e(tag, "terminate error:"+ AbstractDevice.errorString(result));
		}catch(Exception e){
			e.printStackTrace();
            Log.e(tag, "init error:"+e.getMessage());
		}
	}

	/**
	 * 关闭读卡器
	 */
	@Override
	public int close(){
        Log.e(tag, "close");
        synchronized (this) {
            for(SlotClient slot : clients.values()){
                slot.release();
            }
            clients.clear();
            terminate();
			return 0;
        }
    }

	private class CardNotifier extends ISmartCardNotify.Stub {
		@Override
		public int onCardEvent(int slot, int status) throws RemoteException {
			Log.e(tag, String.format("SmartCard Notify:%d,%d", slot, status));
			synchronized (SmartCardReader.this) {
				SlotClient client = findClient(slot);
				if(client == null){
					Log.e(tag, "no client opened slot " + slot);
					return 0;
				}
				// Service status 0 (inserted) becomes client status 4 and 1 (removed) becomes 5;
				// any other status is ignored.
				if (status == 0) {
					Log.w(tag, "card " + slot + " is inserted");
					client.setStatus(4);
				} else if (status == 1) {
					Log.w(tag, "card " + slot + " is removed");
					client.setStatus(5);
				}
			}
			return 0;
		}
	}

}
