/*
 * Supplies state, status and error-text helpers to the device bases, driven by the inherited
 * closed flag.
 */
package app.pos.sdk.device;

import app.device.PosBase;
import app.sdk.device.api.Device;

/**
 * Device with a state query, the base of the printer, PIN pad, LED, serial, net, passbook printer and
 * second display bases.
 */
public abstract class AbstractDevice extends Device {

    /**
     * 242 once closed; devices with a state query of their own override it.
     */
    public int getState() {
        // Example: with closed true this returns 242, and with closed false it returns 0.
        return closed ? 242 : 0;
    }

    /**
     * A device without a status query of its own reports its state.
     */
    public int getStatus() {
        // Dispatches to getState, so a subclass that overrides only getState changes getStatus
        // too.
        return getState();
    }

    /**
     * Text for a return code of the device service, for log lines.
     */
    public static String errorString(int code) {
        return PosBase.errorText(code);
    }
}
