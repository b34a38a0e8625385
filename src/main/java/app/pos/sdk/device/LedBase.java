/*
 * Type 9 base; state, status and error text come unchanged from AbstractDevice.
 */
package app.pos.sdk.device;

/**
 * Fixes deviceType to 9. Subclass constructors can read it, since this constructor runs first.
 */
public abstract class LedBase extends AbstractDevice {
    public LedBase() {
        this.deviceType = 9;
    }
}
