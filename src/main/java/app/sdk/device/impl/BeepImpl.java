package app.sdk.device.impl;

import app.sdk.device.api.aidl.IBeepService;
import app.sdk.device.api.BeepBase;

/**
 * By the time the constructor body runs, BeepBase has already set deviceType to 22, so the binder
 * lookup uses that type.
 */
public class BeepImpl extends BeepBase {

    private IBeepService service;

    /**
     * @param cposservice from which the remote methods can be invoked, which are
     *            implemented by the device service
     */
    public BeepImpl(DeviceServiceManager cposservice) {
        // asInterface is an AIDL generated API facility in Android;
        // it returns the remote interface if successful.
        // contact the server to get the IBinder of device with the type of deviceType
        service = IBeepService.Stub.asInterface(cposservice.getDeviceBinder(deviceType));
    }


}
