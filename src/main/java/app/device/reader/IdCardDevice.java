/*
 * Abstract device whose constructor sets the inherited device type to 8.
 */
package app.device.reader;

import app.device.PosBase;

public abstract class IdCardDevice extends PosBase {
	public IdCardDevice() {
		deviceType = 8;
	}
}
