/*
 * Abstract Device base whose constructor sets deviceType to 0 after super().
 */
package app.device.core;

import app.sdk.device.api.Device;

public abstract class ContactlessCardBase extends Device {

    public ContactlessCardBase() {

        super();
        deviceType = 0;
    }


}
