package app.device.impl2;

import android.os.IBinder;

import app.pos.sdk.device.aidl.IStatusService;
import f.e.c.a.base13.Device13Base;

public class PassbookPrinterImpl extends Device13Base {
	private String tag = "CPos"+PassbookPrinterImpl.class.getSimpleName();
	private IStatusService reader = null;

	public PassbookPrinterImpl(DeviceServiceManager holder) {
		// deviceType is already 13 here, because the Device13Base constructor runs first.
		IBinder b = holder.getDeviceBinder(deviceType);
		reader = IStatusService.Stub.asInterface(b);
	}

	@Override
	public int close(){
		try {
			return reader.release();
		} catch (Exception e) {
			return -1;
		}
	}
}
