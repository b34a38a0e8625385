/*
 * Gives every file-system device object type 12 through its only constructor.
 */
package app.sdk.device.api;

/**
 * Device type 12 must match DeviceServiceManager's permission and creation cases.
 */
public abstract class FileSystemBase extends Device {

    public FileSystemBase() {
        deviceType = 12;
    }
}
