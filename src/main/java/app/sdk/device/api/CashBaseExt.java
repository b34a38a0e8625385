/*
 * Abstract Device base setting deviceType to 19, the type CashBaseImpl binds with.
 */
package app.sdk.device.api;

public abstract class CashBaseExt extends Device {

    public CashBaseExt() {
        deviceType = 19;
    }

}
