/*
 * Abstract Device base setting deviceType to 24, the type createDevice maps to BarcodeScannerImpl.
 */
package app.device.scanner;

import app.sdk.device.api.Device;

public abstract class BarcodeReaderBase extends Device {

    public BarcodeReaderBase() {
        deviceType = 24;
    }
}
