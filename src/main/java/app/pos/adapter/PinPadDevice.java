/*
 * Base class for PIN pad devices; its constructor sets deviceType to 5.
 */
package app.pos.adapter;

import app.device.PosBase;

public abstract class PinPadDevice extends PosBase {
    public PinPadDevice() {
        // Runs before subclass constructor bodies start.
        deviceType = 5;
    }
}
