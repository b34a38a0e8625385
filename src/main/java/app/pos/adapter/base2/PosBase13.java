package app.pos.adapter.base2;

import app.device.PosBase;

public abstract class PosBase13 extends PosBase {
    public PosBase13() {
        // Runs before subclass constructors, which fetch their binder by this value.
        deviceType = 13;
    }
}
