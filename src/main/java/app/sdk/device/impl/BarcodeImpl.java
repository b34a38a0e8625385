package app.sdk.device.impl;

import android.os.RemoteException;

import app.sdk.device.api.aidl.IBarcodeService;
import app.device.scanner.BarcodeBase;

public class BarcodeImpl extends BarcodeBase {

	/**
	 * Repeats the 18 that the BarcodeBase constructor already set, so both values must be changed
	 * together.
	 */
	private int DEVICETYPE = 18;
	/**
	 * Stays null when the binder lookup returned null.
	 */
	private IBarcodeService service;

	/**
	 * @param cposservice from which the remote methods can be invoked, which are
	 *            implemented by the device service
	 */
	public BarcodeImpl(DeviceServiceManager cposservice) {
		// asInterface is an AIDL generated API facility in Android;
		// it returns the remote interface if successful.
		// contact the server to get the IBinder of device with the type of DEVICETYPE
		service = IBarcodeService.Stub.asInterface(cposservice
				.getDeviceBinder(DEVICETYPE));
	}



	/**
	 * Returns -1 when the remote call throws RemoteException; the service's own result is passed
	 * through otherwise.
	 */
	@Override
	public int close() {
		try {
			return service.close();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

};
