/*
 * unsupported() always fails, because throw null raises a NullPointerException.
 */
package app.device.reader;

public class UnsupportedDevice {

    public void unsupported() {
        throw null;
    }
}
