/*
 * Adapts PrinterBase to an IChipReader binder looked up by the inherited deviceType. open, close
 * and getState forward to the service and turn exceptions into fixed codes. The inherited closed
 * flag ties them together: close sets it, open clears it, and getState answers from it without a
 * remote call while it is set.
 */
package app.sdk.device.impl;

import android.os.IBinder;

import app.pos.sdk.device.aidl.IChipReader;
import app.pos.sdk.device.PrinterBase;

public class PrinterImpl extends PrinterBase {
	private String tag = "CPos"+PrinterImpl.class.getSimpleName();
	private IChipReader reader = null;

	public PrinterImpl(DeviceServiceManager holder) {
		// deviceType is already 2 here, set by the PrinterBase constructor before this body runs.
		IBinder b = holder.getDeviceBinder(deviceType);
		reader = IChipReader.Stub.asInterface(b);
	}

	@Override
	public int close(){
        try {
            // Set before the remote call, so getState stops querying the service even if close
            // throws and returns -1.
            closed = true;
            return reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

	@Override
	public int getState() {
		// While closed, this reports 242 without calling the service. 240 is returned only when
		// the service call throws.
		if(closed) return 242;
		try {
			// This is reached only while closed is false, that is, after construction or after
			// open.
			return reader.getState();
		} catch (Exception e) { // 过程中binder挂了
			e.printStackTrace();
			return 240;
		}
	}

	@Override
	public int open() {
        try {
            // closed is cleared before the call, so getState queries the service again even if
            // open fails.
            closed = false;
            // open returns the service's result unchanged; only an exception becomes -1.
            return reader.open();
        } catch (Exception e) { // 过程中binder挂了
            e.printStackTrace();
            return -1;
        }
	}
}
