package f.e.c.a.base5;

import app.pos.sdk.device.AbstractDevice;

/**
 * Fixes deviceType to 5 before any subclass constructor body runs.
 */
public abstract class Device5Base extends AbstractDevice {
    public Device5Base() {
        this.deviceType = 5;
    }
}
