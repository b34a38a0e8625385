package app.pos.adapter.base9;

import app.device.PosBase;

public abstract class PosBase9 extends PosBase {
    public PosBase9() {
        // Runs before subclass constructors, which fetch their binder by this value.
        deviceType = 9;
    }
}
