/*
 * Type 11 base adding nothing beyond AbstractDevice's closed-flag state.
 */
package app.pos.sdk.device;

/**
 * Fixes deviceType to 11 before any subclass constructor body runs.
 */
abstract public class NetBase extends AbstractDevice {
    public NetBase() {
        this.deviceType = 11;
    }
}
