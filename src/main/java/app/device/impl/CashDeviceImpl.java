/*
 * Cash device bound when constructed to the remote service for type 16, which CashDevice's
 * constructor sets before this body runs. close forwards to that service and turns any exception
 * into -1.
 */
package app.device.impl;

import app.device.aidl.ICashService;
import app.device.cash.CashDevice;

public class CashDeviceImpl extends CashDevice{
     private ICashService service;

	private String tag="CPos"+CashDeviceImpl.class.getSimpleName();
	public CashDeviceImpl(DeviceManager manager) {
		service = ICashService.Stub.asInterface(manager.getCposBinder(deviceType));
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
