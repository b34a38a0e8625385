/*
 * Abstract beep device whose constructor sets the inherited device type to 22.
 */
package app.device.beep;

import app.device.PosBase;

public abstract class BeepDevice extends PosBase {
	public BeepDevice() {
		deviceType = 22;
	}
}
