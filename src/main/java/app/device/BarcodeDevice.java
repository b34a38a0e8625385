/*
 * Two abstract reader kinds that differ only in the device type each constructor stores in the
 * inherited deviceType field.
 */
package app.device;

/**
 * Barcode readers: the built-in one (type 18) and an external one (type 24).
 */
public abstract class BarcodeDevice extends PosBase {

	public abstract static class Builtin extends BarcodeDevice {
		public Builtin() {
			deviceType = 18;
		}
	}

	public abstract static class External extends BarcodeDevice {
		public External() {
			deviceType = 24;
		}
	}
}
