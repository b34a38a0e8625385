/*
 * Abstract cash device whose constructor sets the inherited device type to 16.
 */
package app.device.cash;

import app.device.PosBase;

public abstract class CashDevice extends PosBase {
	public CashDevice() {
		deviceType = 16;
	}
}
