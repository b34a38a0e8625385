/*
 * Abstract filesystem device that only fixes deviceType for its subclasses.
 */
package app.device;

public abstract class FileSystemDevice extends PosBase {
	public FileSystemDevice() {
		// Type 12 selects the filesystem permission and the service binder.
		deviceType = 12;
	}
}
