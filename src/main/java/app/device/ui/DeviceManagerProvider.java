/*
 * Holds one lazily created DeviceManagerImpl and declares the accessors callers use for the card
 * device, the print device and the connection state.
 */
package app.device.ui;

import android.content.Context;

import app.device.reader.ContactlessCardDevice;
import app.pos.adapter.PrintBase;

public abstract class DeviceManagerProvider {
    private static DeviceManagerProvider instance;

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static DeviceManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManagerImpl(context);
        }

        return instance;
    }

    public abstract ContactlessCardDevice getPrimaryDevice();
    public abstract PrintBase getSecondaryDevice();

    public abstract boolean isConnected();
}
