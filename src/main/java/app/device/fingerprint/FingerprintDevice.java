/*
 * Abstract fingerprint device whose constructor sets the inherited device type to 17.
 */
package app.device.fingerprint;

import app.device.PosBase;

public abstract class FingerprintDevice extends PosBase {
	public FingerprintDevice() {
		deviceType = 17;
	}
}
