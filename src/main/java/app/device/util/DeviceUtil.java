/*
 * Empty abstract class; DeviceServiceManager keeps a field of this type.
 */
package app.device.util;

public abstract class DeviceUtil {
}
