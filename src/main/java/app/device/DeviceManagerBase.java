/*
 * Abstract contract for the device manager: subclasses implement connect, which reports status
 * through the callback, and getDeviceByType; the base never sets connected itself.
 */
package app.device;

/**
 * Base of app.device.impl.DeviceManager: connects to the terminal's device service and hands out
 * the devices of a type.
 */
public abstract class DeviceManagerBase {

	/**
	 * Connection status: 0 connected, 1 disconnected, 2 connected but unusable.
	 */
	public interface ConnectionCallback {
		int onConnectionStatus(int status);
	}

	/**
	 * Fixed here, so every subclass reports the same version.
	 */
	private static final String SDK_VERSION = "1.0.0";

	protected boolean connected;

	/**
	 * Version of this SDK, "major.minor.patch", compared with the service's version on connect.
	 */
	public String getSdkVersion() {
		return SDK_VERSION;
	}

	public abstract int connect(ConnectionCallback callback);

	public abstract PosBase[] getDeviceByType(int deviceType);
}
