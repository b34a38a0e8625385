/*
 * Beep device holding the remote service that DeviceManager returns for type 22, which
 * BeepDevice's constructor set.
 */
package app.device.impl;

import app.device.aidl.IBeepService;
import app.device.beep.BeepDevice;

public class BeepDeviceImpl extends BeepDevice{
	private IBeepService service;

	public BeepDeviceImpl(DeviceManager manager) {

		service = IBeepService.Stub.asInterface(manager.getCposBinder(deviceType));

	}


}
