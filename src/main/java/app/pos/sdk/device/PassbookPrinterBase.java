/*
 * Type 13 base; getState still returns 242 when closed, else 0.
 */
package app.pos.sdk.device;

/**
 * Fixes deviceType to 13 before any subclass constructor body runs.
 */
public abstract class PassbookPrinterBase extends AbstractDevice {
    public PassbookPrinterBase() {
        this.deviceType = 13;
    }
}
