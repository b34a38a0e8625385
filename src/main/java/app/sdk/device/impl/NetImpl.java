/*
 * Adapts NetBase to an INetService binder that is wrapped once in the constructor. close forwards
 * to the service and logs both the call and its outcome at error level.
 */
package app.sdk.device.impl;

import android.util.Log;

import app.pos.sdk.device.aidl.INetService;
import app.pos.sdk.device.NetBase;

/**
 * Uses the binder at type 11. close returns the service's netClose result, or -1 if the call
 * throws.
 */
public class NetImpl extends NetBase {
	private String tag = "CPos"+NetImpl.class.getSimpleName();
	private INetService netReader;

	public NetImpl(DeviceServiceManager holder){
		// The binder is looked up only once, so closing later uses whatever service was bound at
		// construction.
		netReader = INetService.Stub.asInterface(holder.getDeviceBinder(11));
	}

	@Override
	public int close(){
		// The catch takes any Exception, so a null netReader also leaves result at -1 instead of
		// throwing.
		int result = -1;
		Log.e(tag, "netClose");
		try {
			result = netReader.netClose();
			Log.e(tag, "netClose result:"+result);
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

}
