/*
 * Empty abstract base type with no fields, constructors or methods.
 */
package app.device.base;

public abstract class AbstractDevice {
}
