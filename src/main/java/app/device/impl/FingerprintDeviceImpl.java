/*
 * Fingerprint device bound when constructed to the remote service for type 17, which
 * FingerprintDevice's constructor sets. close forwards to that service and turns any exception
 * into -1.
 */
package app.device.impl;

import app.device.aidl.IFingerprintService;
import app.device.fingerprint.FingerprintDevice;

public class FingerprintDeviceImpl extends FingerprintDevice {
	private IFingerprintService service;
    private String tag = "CPos"
			+ FingerprintDeviceImpl.class.getSimpleName();

	public FingerprintDeviceImpl(DeviceManager manager) {
		service = IFingerprintService.Stub.asInterface(manager.getCposBinder(deviceType));
	}

	@Override
	public int close(){
		try {
			return service.close();
		} catch (Exception e) {
			return -1;
		}
		
	}

}
