/*
 * Adds a verbose-level method that writes straight to android.util.Log under the given tag.
 */
package app.log;

import android.util.Log;

import app.sdk.common.log.Logger;

/**
 * Log facade of the device library: Logger's error/warn/info/debug, plus verbose.
 */
public class LogUtil extends Logger {

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}
}
