/*
 * Base class for serial devices; its only job is setting deviceType to 10.
 */
package app.pos.adapter;

import app.device.PosBase;

public abstract class SerialDevice extends PosBase {
    public SerialDevice() {
        // Runs before subclass constructors, which fetch their binder by this value.
        deviceType = 10;
    }
}
