/*
 * Adapts SecondaryDisplayBase to an ISecondaryDisplay binder looked up by the inherited
 * deviceType. The constructor logs the binder and wraps it, and close forwards to the service.
 */
package app.sdk.device.impl;

import android.os.RemoteException;
import android.util.Log;

import app.pos.sdk.device.aidl.ISecondaryDisplay;
import app.pos.sdk.device.SecondaryDisplayBase;

public class SecondaryDisplayImpl extends SecondaryDisplayBase {
	private ISecondaryDisplay display;

	public SecondaryDisplayImpl(DeviceServiceManager holder) {
		super();
		// This lookup serves only the log message; the next line fetches the binder again to wrap
		// it.
		Log.e("SecondaryDisplayImpl","holder.getDeviceBinderByType(mType)-->"+holder.getDeviceBinder(deviceType));
		display = ISecondaryDisplay.Stub.asInterface(holder.getDeviceBinder(deviceType));
	}

	@Override
	public int close(){
		// -1 comes back only when close throws RemoteException. Other exceptions propagate to the
		// caller.
		int result = -1;
		try {
			// A null display throws NullPointerException here, which the RemoteException catch
			// does not handle.
			return display.close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
}
