/*
 * Type 2 base; its open, like getState, returns an int code.
 */
package app.pos.sdk.device;

/**
 * Fixes deviceType to 2 and requires subclasses to implement open().
 */
public abstract class PrinterBase extends AbstractDevice {
    public PrinterBase() {
        this.deviceType = 2;
    }

	public abstract int open();
}
