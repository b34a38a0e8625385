package app.pos.adapter.base10;

import app.device.PosBase;

public abstract class PosBase10 extends PosBase {
    public PosBase10() {
        // Runs before subclass constructors, which fetch their binder by this value.
        deviceType = 10;
    }
}
