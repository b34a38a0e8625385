/*
 * Abstract Device base setting deviceType to 18, the type createDevice maps to BarcodeImpl.
 */
package app.device.scanner;

import app.sdk.device.api.Device;

public abstract class BarcodeBase extends Device {

	public BarcodeBase() {
		deviceType = 18;
	}
}
