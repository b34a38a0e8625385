package app.pos.adapter.base5;

import app.device.PosBase;

public abstract class PosBase5 extends PosBase {
    public PosBase5() {
        // Runs before subclass constructor bodies start.
        deviceType = 5;
    }
}
