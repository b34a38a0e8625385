/*
 * File-system device that logs its inherited device type and keeps the remote service that
 * DeviceManager returns for that type.
 */
package app.device.impl;

import android.util.Log;

import app.device.FileSystemDevice;
import app.device.aidl.IFileSystemService;

public class FileSystemDeviceImpl extends FileSystemDevice {
	private IFileSystemService service;

	public FileSystemDeviceImpl(DeviceManager manager) {
		Log.e("mType", deviceType + "");

		service = IFileSystemService.Stub
				.asInterface(manager.getCposBinder(deviceType));
	}

}
