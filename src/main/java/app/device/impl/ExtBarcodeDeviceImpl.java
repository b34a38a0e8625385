/*
 * External barcode device that keeps the remote barcode service that DeviceManager returns for its
 * own type field, 24.
 */
package app.device.impl;

import android.os.Handler;
import android.os.Looper;

import app.device.BarcodeDevice;
import app.device.aidl.IBarcodeService;

public class ExtBarcodeDeviceImpl extends BarcodeDevice.External {
	private IBarcodeService service;
	private int deviceType = 24;

	public ExtBarcodeDeviceImpl(DeviceManager manager) {
		new Handler(Looper.getMainLooper());
		service = IBarcodeService.Stub.asInterface(manager.getCposBinder(this.deviceType));
	}

}
