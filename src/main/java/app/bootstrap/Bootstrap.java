/*
 * Binds the device library at most once per process, using double-checked locking on a volatile
 * flag so that concurrent first calls bind only once.
 */
package app.bootstrap;

import android.content.Context;

import app.sdk.common.DeviceManager;

/**
 * Starts the terminal's device library for the SDKs, once per process.
 */
public final class Bootstrap {
    private static volatile boolean started;

    private Bootstrap() {
    }

    /**
     * Binds the device service through DeviceManager; later calls do nothing.
     */
    public static void init(Context context) {
        if (started) {
            return;
        }
        synchronized (Bootstrap.class) {
            // Checked again under the lock, so a thread that waited while another bound does not
            // call getInstance a second time.
            if (!started) {
                DeviceManager.getInstance(context);
                started = true;
            }
        }
    }
}
