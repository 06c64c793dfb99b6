package de.fenrovex.mediapp.util;

import android.util.Log;

/**
 * Writes log lines to android.util.Log, tagged with the simple name of the given class.
 */
public class LogHelper {

	/**
	 * Logs at debug level. A null message is logged as "null".
	 */
	public static void logD(Class<?> logClass, String message) {
		Log.d(logClass.getSimpleName(), String.valueOf(message));
	}

	/**
	 * Logs at error level. A null message is logged as "null".
	 */
	public static void logE(Class<?> logClass, String message) {
		Log.e(logClass.getSimpleName(), String.valueOf(message));
	}
}
