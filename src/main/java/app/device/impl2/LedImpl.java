package app.device.impl2;

import app.sdk.device.api.aidl.ILedService;
import f.e.c.a.base9.Device9Base;

public class LedImpl extends Device9Base {

	private ILedService service;

	/**
	 * deviceType is read after the superclass constructor has run.
	 */
	public LedImpl(DeviceServiceManager cposservice) {
		service = ILedService.Stub.asInterface(cposservice
				.getDeviceBinder(deviceType));
	}
}
