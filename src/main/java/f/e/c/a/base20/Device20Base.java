package f.e.c.a.base20;

import app.pos.sdk.device.AbstractDevice;

/**
 * Fixes deviceType to 20 before any subclass constructor body runs.
 */
public abstract class Device20Base extends AbstractDevice {
    public Device20Base() {
        this.deviceType = 20;
    }
}
