/*
 * Type 10 base inheriting AbstractDevice's closed-flag state reporting.
 */
package app.pos.sdk.device;

/**
 * Fixes deviceType to 10 before any subclass constructor body runs.
 */
public abstract class SerialBase extends AbstractDevice {
    public SerialBase() {
        this.deviceType = 10;
    }
}
