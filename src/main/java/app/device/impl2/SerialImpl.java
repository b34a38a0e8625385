package app.device.impl2;

import android.os.IBinder;

import app.pos.sdk.device.aidl.IBinderService;
import f.e.c.a.base10.Device10Base;

public class SerialImpl extends Device10Base {
	private IBinderService service;

	public SerialImpl(DeviceServiceManager holder) {
		// deviceType is already 10 from Device10Base when the binder is looked up.
		IBinder b = holder.getDeviceBinder(deviceType);
		service = IBinderService.Stub.asInterface(b);
	}
}
