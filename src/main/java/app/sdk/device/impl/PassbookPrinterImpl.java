/*
 * Adapts PassbookPrinterBase to an IStatusService binder that is fetched once at construction.
 * close forwards to the service's release and maps any failure to -1.
 */
package app.sdk.device.impl;

import android.os.IBinder;

import app.pos.sdk.device.aidl.IStatusService;
import app.pos.sdk.device.PassbookPrinterBase;

public class PassbookPrinterImpl extends PassbookPrinterBase {
	private String tag = "CPos"+PassbookPrinterImpl.class.getSimpleName();
	private IStatusService reader = null;

	public PassbookPrinterImpl(DeviceServiceManager holder) {
		// deviceType is already 13 here, because the PassbookPrinterBase constructor runs first.
		IBinder b = holder.getDeviceBinder(deviceType);
		reader = IStatusService.Stub.asInterface(b);
	}

	@Override
	public int close(){
		try {
			// A null reader throws NullPointerException here, and the catch turns that into -1 as
			// well.
			return reader.release();
		} catch (Exception e) {
			return -1;
		}
	}
}
