/*
 * Passes debug messages to android.util.Log only while AppConfig.DEBUG is true.
 */
package master.app.libcleaner.utils;

import android.util.Log;

import master.app.libcleaner.config.AppConfig;

public class Logger {
	public static void d(String tag, String msg) {
		if (AppConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
