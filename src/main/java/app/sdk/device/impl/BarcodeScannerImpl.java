package app.sdk.device.impl;

import android.os.Handler;
import android.os.Looper;

import app.sdk.device.api.aidl.IBarcodeService;
import app.device.scanner.BarcodeReaderBase;

/**
 * Holds its own DEVICETYPE, which must agree with the 24 set by BarcodeReaderBase.
 */
public class BarcodeScannerImpl extends BarcodeReaderBase {

    private int DEVICETYPE = 24;
    private IBarcodeService service;

    /**
     * @param cposservice from which the remote methods can be invoked, which are
     *            implemented by the device service
     */
    public BarcodeScannerImpl(DeviceServiceManager cposservice) {
        // asInterface is an AIDL generated API facility in Android;
        // it returns the remote interface if successful.
        // contact the server to get the IBinder of device with the type of DEVICETYPE
        super();

        new Handler(Looper.getMainLooper());
        // Instance field initializers run after super() and before this line, so DEVICETYPE is
        // already 24 here.
        service = IBarcodeService.Stub.asInterface(cposservice.getDeviceBinder(DEVICETYPE));
    }


}
