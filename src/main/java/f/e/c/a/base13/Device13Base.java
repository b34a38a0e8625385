package f.e.c.a.base13;

import app.pos.sdk.device.AbstractDevice;

/**
 * Fixes deviceType to 13 before any subclass constructor body runs.
 */
public abstract class Device13Base extends AbstractDevice {
    public Device13Base() {
        this.deviceType = 13;
    }
}
