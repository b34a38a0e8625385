/*
 * Sets deviceType to 20 before any subclass constructor body runs.
 */
package app.pos.adapter;

import app.device.PosBase;

public abstract class SecondaryDisplayDevice extends PosBase {
    public SecondaryDisplayDevice() {
        deviceType = 20;
    }
}
