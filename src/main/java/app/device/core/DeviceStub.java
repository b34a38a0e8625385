/*
 * Offers one method, unsupported, whose throw null ends every call with NullPointerException.
 */
package app.device.core;

public class DeviceStub {

    public void unsupported() {
        throw null;
    }


}
