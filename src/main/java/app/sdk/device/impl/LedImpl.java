/*
 * Created for type 9; the constructor turns the binder for deviceType into an ILedService proxy.
 */
package app.sdk.device.impl;

import app.sdk.device.api.aidl.ILedService;
import app.pos.sdk.device.LedBase;

public class LedImpl extends LedBase {

	private ILedService service;

	public LedImpl(DeviceServiceManager cposservice) {
		service = ILedService.Stub.asInterface(cposservice
				.getDeviceBinder(deviceType));
	}
}
