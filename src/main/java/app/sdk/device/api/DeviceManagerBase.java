/*
 * Abstract contract for a device manager. Subclasses implement init, which reports the service
 * state through InitListener, and getDevices, which returns the devices of one type. The base
 * supplies only the SDK version string and a connected flag.
 */
package app.sdk.device.api;

/**
 * Base of app.sdk.device.impl.DeviceServiceManager: binds the terminal's device service and hands
 * out the devices of a type.
 */
public abstract class DeviceManagerBase {

    /**
     * Service state: 0 connected, 1 disconnected, 2 connected but not compatible.
     */
    public interface InitListener {
        void onResult(int state);
    }

    private static final String SDK_VERSION = "1.0.0";

    /**
     * Only declared here; nothing in this class writes it.
     */
    protected boolean connected;

    public DeviceManagerBase() {
    }

    /**
     * Version of this SDK, "major.minor.patch", compared with the service's version on connect.
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Returns an int of its own, separate from the state later passed to the listener.
     */
    public abstract int init(InitListener listener);

    public abstract Device[] getDevices(int deviceType);
}
