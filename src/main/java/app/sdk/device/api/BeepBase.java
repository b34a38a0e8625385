/*
 * Abstract Device base setting deviceType to 22, which BeepImpl passes to getDeviceBinder.
 */
package app.sdk.device.api;

public abstract class BeepBase extends Device{
    public BeepBase() {
        deviceType = 22;
    }
}
