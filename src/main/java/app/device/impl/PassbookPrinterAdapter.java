/*
 * Passbook printer device that forwards close to the remote service fetched under its device type
 * and returns that service's status.
 */
package app.device.impl;

import app.pos.adapter.device.aidl.ReaderService;
import app.pos.adapter.PassbookPrinterDevice;

public class PassbookPrinterAdapter extends PassbookPrinterDevice {
    private String tag = "CPos"+PassbookPrinterAdapter.class.getSimpleName();
    private ReaderService service = null;
    public PassbookPrinterAdapter(DeviceManager holder) {
        // deviceType is already 13, because PassbookPrinterDevice's constructor runs before this body.
        service = ReaderService.Stub.asInterface(holder.getCposBinder(deviceType));
    }

    @Override
    public int close() {
        try {
            // If no binder came back at construction, service is null and this line throws, which
            // also yields -1.
            return service.close();
        }catch (Exception e){
            // Any exception from the service call becomes -1.
            return -1;
        }
    }
}
