/*
 * Wraps the binder that the service manager returns for this device type in an IBinderService
 * proxy when the object is constructed.
 */
package app.sdk.device.impl;

import android.os.IBinder;

import app.pos.sdk.device.aidl.IBinderService;
import app.pos.sdk.device.SerialBase;

public class SerialImpl extends SerialBase {
	private IBinderService service;

	public SerialImpl(DeviceServiceManager holder) {
		// deviceType is already 10 from SerialBase when the binder is looked up.
		IBinder b = holder.getDeviceBinder(deviceType);
		service = IBinderService.Stub.asInterface(b);
	}
}
