/*
 * Debug logging under one tag, active only while debugEnabled is true; every method is a no-op
 * when it is false.
 */
package app.bridge;

import android.util.Log;

public class Logger {
	static String logTag = "ezSnsMobile";
	public static boolean debugEnabled;

	public static void logInfo(String msg){
		if(debugEnabled) {
			Log.d(logTag, msg);
		}
	}

	public static void logException(Exception e) {
		if(debugEnabled) {
			e.printStackTrace();
		}
	}

	public static void logError(String msg) {
		if(debugEnabled) {
			// Index 0 of a fresh Throwable's trace is this method, so index 1 is the caller whose
			// location gets logged.
			StackTraceElement[] ste = new Throwable().getStackTrace();
			Log.e(logTag, msg);
			Log.e(logTag, "at " + ste[1].toString());
		}
	}

	public static void logDebug(String msg) {
		if(debugEnabled) {
			StackTraceElement[] ste = new Throwable().getStackTrace();
			Log.i(logTag, msg);
			Log.i(logTag, "at " + ste[1].toString());
		}
	}
}
