package f.e.c.b.base11;

import app.pos.sdk.device.AbstractDevice;

/**
 * Fixes deviceType to 11 before any subclass constructor body runs.
 */
abstract public class Device11Base extends AbstractDevice {
    public Device11Base() {
        this.deviceType = 11;
    }
}
