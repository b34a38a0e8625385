/*
 * Built-in barcode device that fetches the type-18 binder from DeviceManager when constructed and
 * forwards close to it. A RemoteException is printed and reported as -1.
 */
package app.device.impl;

import android.os.RemoteException;

import app.device.BarcodeDevice;
import app.device.aidl.IBarcodeService;

public class BarcodeDeviceImpl extends BarcodeDevice.Builtin {
	private IBarcodeService service;
	private int deviceType = 18;

	public BarcodeDeviceImpl(DeviceManager manager) {
		service = IBarcodeService.Stub.asInterface(manager.getCposBinder(
				18));

	}

	@Override
	public int close() {
		try {
			return service.close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
