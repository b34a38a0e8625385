/*
 * Adapts a card reader service reached over Binder to the MsrBase reading API, using a
 * magnetic-stripe reader or an IC card reader depending on the device type chosen at construction.
 * Every operation branches on deviceType == 1 to pick the matching stub. getStatus opens the
 * device and registers a notifier that sets magReady; readBlock and readAsync fetch data; close
 * shuts the device and sets closed.
 */
package app.sdk.device.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import app.pos.sdk.device.aidl.ICardReader;
import app.pos.sdk.device.aidl.IMReaderListener;
import app.pos.sdk.device.aidl.IMReaderWithNotify;
import app.pos.sdk.device.aidl.IMStripeCardNotify;
import app.pos.sdk.device.aidl.IMStripeCardReader;
import app.device.core.DataCallback;
import app.device.core.MsrBase;

public class MagCardReader extends MsrBase {
	private String tag = "CPos"+MagCardReader.class.getSimpleName()+"-SDK:";
	private IMStripeCardReader magReader;
	private ICardReader icReader;
    private MagNotifier notifier = null;
	private volatile boolean magReady;
    private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Type 1 binds the stripe-reader interface; any other value binds the IC reader, leaving the
	 * other field null.
	 */
	public MagCardReader(DeviceServiceManager holder, int deviceType) {
		this.deviceType = deviceType;
		IBinder b = holder.getDeviceBinder(deviceType);
		if(deviceType == 1){
			magReader = IMStripeCardReader.Stub.asInterface(b);
		}else{
			icReader = ICardReader.Stub.asInterface(b);
		}
		notifier = new MagNotifier();
	}

	@Override
	public int close(){
		try {
			closed = true;
			Log.e(tag, "mIMStripeCardReader:"+ magReader);
			if(deviceType == 1)
				return magReader.close();
			return icReader.close();
		} catch (Exception e) {
			Log.e(tag, "close failed "+e.getMessage());
			return -1;
		}
	}

	@Override
	public byte[] readBlock(int timeout){
		try{
			int result = 0;
			// The service fills up to this 256-byte buffer and returns the byte count; a count of
			// 19 yields a 19-byte copy, while zero, a negative code or any exception yields null.
			byte[] data = new byte[256];
			if(deviceType == 1)
				result = magReader.read(timeout, data);
			else
				result = icReader.read(timeout, data);
			if(result <= 0) return null;
			byte[] bdata = new byte[result];
			System.arraycopy(data, 0, bdata, 0, result);
			return bdata;
		}catch(Exception e){
		}
		return null;
	}

	@Override
	public void readAsync(int timeout, final DataCallback callback){
		if(deviceType == 1 ? magReader == null : icReader == null)
			return;
		try {
			if(deviceType == 1) {
				magReader.readAsync(timeout, new IMReaderListener.Stub() {
					@Override
					public void onRead(final int ret) throws RemoteException {
						// Binder results are reposted to the main looper so successful reads reach
						// the callback on the main thread; the RemoteException path below calls it
						// directly with -1.
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(ret);
							}
						});
					}
				});
			}else{
				icReader.readAsync(timeout, new IMReaderListener.Stub() {
					@Override
					public void onRead(final int ret) throws RemoteException {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onResult(ret);
							}
						});
					}
				});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			callback.onResult(-1);
		}
	}

	@Override
	public int getStatus(){
	    try {
            // Opens the device and clears closed; the IC path wraps the shared notifier so both
            // device types end in magStripeCardNotify setting magReady. Failures return -1.
            closed = false;
            if(deviceType == 1)
				return magReader.open(notifier);
            else
				return icReader.open(new IMReaderWithNotify.Stub() {
					@Override
					public int onNotify() throws RemoteException {
						notifier.magStripeCardNotify();
						return 0;
					}
				});
        } catch (Exception e){
            Log.e(tag, "open failed "+e.getMessage());
            return -1;
        }
	}

	private class MagNotifier extends IMStripeCardNotify.Stub{
		@Override
		public int magStripeCardNotify() throws RemoteException{
		    Log.e(tag, "magStripeCardNotify");
            magReady = true;
		    return 0;
		}
	}
}
