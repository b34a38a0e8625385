package app.pos.adapter.base11;

import app.device.PosBase;

public abstract class PosBase11 extends PosBase {
    public PosBase11() {
        // Runs before subclass constructor bodies start.
        deviceType = 11;
    }
}
