/*
 * Abstract Device base setting deviceType to 17, the type FingerprintImpl binds with.
 */
package app.sdk.device.api;

public abstract class FingerprintBase extends Device{

    public FingerprintBase() {
        deviceType = 17;
    }
}
