/*
 * Abstract cash-base device whose constructor sets the inherited device type to 19.
 */
package app.device.cash;

import app.device.PosBase;

public abstract class CashBaseDevice extends PosBase{
	public CashBaseDevice() {
		deviceType = 19;
	}
}
