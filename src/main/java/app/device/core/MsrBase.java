/*
 * Abstract base for the magnetic stripe reader. It sets deviceType to 1 and leaves blocking reads,
 * callback reads and the status query to subclasses.
 */
package app.device.core;

import app.sdk.device.api.Device;

public abstract class MsrBase extends Device {

	public MsrBase() {
		deviceType = 1;
	}

	/**
	 * Result is delivered later through the callback rather than returned.
	 */
	public abstract void readAsync(int mode, DataCallback callback);

	public abstract int getStatus();

	public abstract byte[] readBlock(int mode);

	/**
	 * Ends reading by closing the reader; getStatus opens it again for the next read.
	 */
	public void stop() {
		close();
	}
}
