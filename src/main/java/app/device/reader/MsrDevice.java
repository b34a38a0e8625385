/*
 * Abstract device whose constructor sets the inherited device type to 1.
 */
package app.device.reader;

import app.device.PosBase;

public abstract class MsrDevice extends PosBase {
	public MsrDevice() {
		deviceType = 1;
	}
}
