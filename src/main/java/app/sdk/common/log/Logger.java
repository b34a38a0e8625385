/*
 * Static wrappers that pass tag and message unchanged to android.util.Log at error, warn, info and
 * debug levels, so callers need no direct Log dependency.
 */
package app.sdk.common.log;

import android.util.Log;

/**
 * Log facade of the device library; writes to android.util.Log.
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
