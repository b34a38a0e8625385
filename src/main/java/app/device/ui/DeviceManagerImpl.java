/*
 * Wraps the device manager singleton, tracks its connection state through a callback, and lazily
 * looks up and caches a contactless card device and a print device. The constructor starts the
 * connection, then blocks its thread for one second, which gives the callback time to report a
 * state before callers ask for devices. Each getter returns its cached object, or queries the
 * manager only while connected and returns null otherwise.
 */
package app.device.ui;

import android.content.Context;

import app.log.LogUtil;
import app.device.PosBase;
import app.device.impl.DeviceManager;
import app.device.reader.ContactlessCardDevice;
import app.pos.adapter.PrintBase;

public class DeviceManagerImpl extends DeviceManagerProvider {
    private String tag = DeviceManagerImpl.class.getSimpleName();
    private DeviceManager deviceManager;

    private ContactlessCardDevice primaryDevice;
    private PrintBase secondaryDevice;

    /**
     * Written by the connection callback and read by the getters; it starts false, so the getters
     * return null until state 0 arrives.
     */
    private boolean connected = false;

    DeviceManagerImpl(Context context) {
        deviceManager = DeviceManager.getInstance(context);
        registerConnectionListener();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LogUtil.debug(tag, "Get device manager failed:" + e.getMessage());
        }
    }

    private void registerConnectionListener() {
        deviceManager.connect(new DeviceManager.ConnectionCallback() {
            @Override
            public int onConnectionStatus(int state) {
                // State 0 marks the manager connected and 1 marks it disconnected; other states
                // change nothing. On disconnect the cached devices are dropped and connect is
                // called again with a fresh listener.
                if (state == 0) {
                    LogUtil.info(tag, "Device manager connected");
                    connected = true;
                } else if (state == 1) {
                    LogUtil.info(tag, "Device manager disconnected");
                    connected = false;
                    primaryDevice = null;
                    secondaryDevice = null;
                    registerConnectionListener();
                }

                return 0;
            }
        });
    }

    @Override
    public ContactlessCardDevice getPrimaryDevice() {
        if (primaryDevice == null) {
            if (connected) {
                if (deviceManager != null) {
                    // Only the first entry of the returned array is used, cast to the card type; a
                    // null array or null first entry leaves the cache null, so the next call
                    // queries again.
                    PosBase[] posBases = deviceManager.getDeviceByType(0);
                    if (posBases != null && posBases[0] != null) {
                        primaryDevice = (ContactlessCardDevice) posBases[0];
                    } else {
                        LogUtil.error(tag, "Get device by type failed");
                    }
                }
            } else {
                LogUtil.error(tag, "Device manager is not connect");
            }
        }

        return primaryDevice;
    }

    @Override
    public PrintBase getSecondaryDevice() {
        if (secondaryDevice == null) {
            if (connected) {
                if (deviceManager != null) {
                    // Same lookup as the primary device, with type 2 and a cast to the print type.
                    PosBase[] posBases = deviceManager.getDeviceByType(2);
                    if (posBases != null && posBases[0] != null) {
                        secondaryDevice = (PrintBase) posBases[0];
                    } else {
                        LogUtil.error(tag, "Get device by type failed");
                    }
                }
            } else {
                LogUtil.error(tag, "Device manager is not connect");
            }
        }

        return secondaryDevice;
    }

    @Override
    public boolean isConnected() {
        LogUtil.debug(tag, "isConnected=" + connected);
        return connected;
    }
}
