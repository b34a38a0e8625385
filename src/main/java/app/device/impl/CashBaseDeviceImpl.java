/*
 * Cash-base device holding the remote service that DeviceManager returns for type 19, which
 * CashBaseDevice's constructor set.
 */
package app.device.impl;

import app.device.aidl.ICashBaseService;
import app.device.cash.CashBaseDevice;

public class CashBaseDeviceImpl extends CashBaseDevice {
	private ICashBaseService service;
	public CashBaseDeviceImpl(DeviceManager manager) {
		service = ICashBaseService.Stub.asInterface(manager.getCposBinder(deviceType));
	}
}
