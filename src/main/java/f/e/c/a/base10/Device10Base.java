package f.e.c.a.base10;

import app.pos.sdk.device.AbstractDevice;

/**
 * Fixes deviceType to 10 before any subclass constructor body runs.
 */
public abstract class Device10Base extends AbstractDevice {
    public Device10Base() {
        this.deviceType = 10;
    }
}
