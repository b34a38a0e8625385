/*
 * Type 20 base inheriting getState, getStatus and errorString unchanged.
 */
package app.pos.sdk.device;

/**
 * Fixes deviceType to 20 before any subclass constructor body runs.
 */
public abstract class SecondaryDisplayBase extends AbstractDevice {
    public SecondaryDisplayBase() {
        this.deviceType = 20;
    }
}
