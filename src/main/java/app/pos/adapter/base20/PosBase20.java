package app.pos.adapter.base20;

import app.device.PosBase;

public abstract class PosBase20 extends PosBase {
    public PosBase20() {
        // Runs before subclass constructors, which fetch their binder by this value.
        deviceType = 20;
    }
}
