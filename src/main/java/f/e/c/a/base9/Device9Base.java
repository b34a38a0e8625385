package f.e.c.a.base9;

import app.pos.sdk.device.AbstractDevice;

/**
 * Fixes deviceType to 9. Subclass constructors can read it, since this constructor runs first.
 */
public abstract class Device9Base extends AbstractDevice {
    public Device9Base() {
        this.deviceType = 9;
    }
}
