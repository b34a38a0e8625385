/*
 * The constructor sets deviceType to 11 for every subclass.
 */
package app.pos.adapter;

import app.device.PosBase;

public abstract class NetDevice extends PosBase {
    public NetDevice() {
        deviceType = 11;
    }
}
