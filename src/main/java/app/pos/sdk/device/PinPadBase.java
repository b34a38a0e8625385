/*
 * Type 5 base, inheriting getState and getStatus without change.
 */
package app.pos.sdk.device;

/**
 * Fixes deviceType to 5 before any subclass constructor body runs.
 */
public abstract class PinPadBase extends AbstractDevice {
    public PinPadBase() {
        this.deviceType = 5;
    }
}
