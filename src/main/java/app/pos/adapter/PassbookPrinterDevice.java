/*
 * Base class for passbook printer devices; all it does is set deviceType to 13.
 */
package app.pos.adapter;

import app.device.PosBase;

public abstract class PassbookPrinterDevice extends PosBase {
    public PassbookPrinterDevice() {
        // Runs before subclass constructors, which fetch their binder by this value.
        deviceType = 13;
    }
}
