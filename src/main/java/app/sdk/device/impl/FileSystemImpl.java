package app.sdk.device.impl;

import android.util.Log;

import app.sdk.device.api.FileSystemBase;
import app.sdk.device.api.aidl.IFileSystemService;

/**
 * deviceType comes from FileSystemBase and is set before the constructor body runs.
 */
public class FileSystemImpl extends FileSystemBase {


    private IFileSystemService service;

    /**
     * @param cposservice
     *            from which the remote methods can be invoked, which are
     *            implemented by the device service
     */
    public FileSystemImpl(DeviceServiceManager cposservice) {
        // Must run first so deviceType is set before it is logged and used for the binder lookup.
        super();
        Log.e("mType",deviceType+"");

        // asInterface is an AIDL generated API facility in Android;
        // it returns the remote interface if successful.
        // contact the server to get the IBinder of device with the type of
        // deviceType
        service = IFileSystemService.Stub.asInterface(cposservice
                .getDeviceBinder(deviceType));

    }

}
