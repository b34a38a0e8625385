/*
 * Common state and default behaviour for device objects: open and close only toggle the closed
 * flag, getStatus reports 242 instead of the reader state while closed, and errorText turns
 * service return codes into log text.
 */
package app.device;

/**
 * Base of every device object that app.device.impl.DeviceManager hands out. Each subclass sets
 * deviceType in its constructor; it selects the permission and the device service's binder.
 */
public abstract class PosBase {
	/**
	 * Device type names for log lines, indexed by type 0..24.
	 */
	public static String[] deviceTypeNames = {"CONTACTLESS_CARD", "MSR", "PRINTER", "SMARTCARD",
			"TYPE_4", "PIN", "TYPE_6", "TYPE_7", "IDCARD", "LED", "SERIAL", "NET", "FILESYSTEM",
			"PASSBOOKPRINTER", "EXTERNALCARD", "TYPE_15", "CASH", "FINGERPRINT", "BARCODE",
			"CASH_BASE", "DISPLAY", "TYPE_21", "BEEP", "PIN_23", "EXTERNAL_BARCODE"};

	/**
	 * Set once by each subclass constructor and also used as the index into deviceTypeNames, e.g.
	 * 18 gives "BARCODE" and 24 gives "EXTERNAL_BARCODE".
	 */
	protected int deviceType;
	/**
	 * Reader state: 240 while a card detection runs, 242 when closed.
	 */
	protected int state;
	protected int status;
	protected boolean closed;
	protected boolean detecting;

	/**
	 * Devices without a close call of their own are only marked closed.
	 */
	public int close() {
		closed = true;
		return 0;
	}

	public int open() {
		closed = false;
		return 0;
	}

	/**
	 * 242 once closed, otherwise the reader state.
	 */
	public int getStatus() {
		// Closed takes precedence over any reader state, so a closed reader that was detecting
		// (240) reports 242.
		return closed ? 242 : state;
	}

	/**
	 * Text for a return code of the device service, for log lines.
	 */
	public static String errorText(int code) {
		switch (code) {
		case 0:
			return "success";
		case -1:
			return "failed (" + code + ")";
		case 240:
			return "service call failed (" + code + ")";
		case 242:
			return "device closed (" + code + ")";
		default:
			return "error " + code;
		}
	}
}
