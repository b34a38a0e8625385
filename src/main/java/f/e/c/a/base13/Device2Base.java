package f.e.c.a.base13;

import app.pos.sdk.device.AbstractDevice;

/**
 * Fixes deviceType to 2 and requires subclasses to implement open().
 */
public abstract class Device2Base extends AbstractDevice {
    public Device2Base() {
        this.deviceType = 2;
    }

	public abstract int open();
}
