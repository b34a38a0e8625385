/*
 * Abstract Device base setting deviceType to 16, the type CashImpl binds with.
 */
package app.sdk.device.api;

public abstract class CashBase extends Device {

    public CashBase() {
        deviceType = 16;
    }
}
