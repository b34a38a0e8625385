/*
 * Base class for LED devices whose only job is fixing deviceType at 9.
 */
package app.pos.adapter;

import app.device.PosBase;

public abstract class LedDevice extends PosBase {
    public LedDevice() {
        // Runs before subclass constructors, which fetch their binder by this value.
        deviceType = 9;
    }
}
