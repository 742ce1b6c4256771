/*
 * Wraps Android logging behind a static debug switch, so every method does nothing until isDebug
 * is true. Building an instance sets the switch and the tag for all callers at once, since both
 * are static.
 */
package com.belrazo.cloudgroupware.Util;

import android.content.Context;
import android.util.Log;

/**
 * Logger.class
 */
public class CustomLog {
    static String TAG = "ezSnsMobile";
    public static boolean isDebug = false;

    public CustomLog(boolean isDebug, Context context) {
        CustomLog.isDebug = isDebug;
        TAG = context.getClass().getName();
    }

    public static void i(String format, Object... args) {
        if (isDebug) {
            // Index 1 of a fresh stack trace is the frame that called this method, so the log
            // names the caller's class, method and line.
            StackTraceElement stk = new Throwable().getStackTrace()[1];
            Log.i(TAG, "at " + stk.toString());
            // Formatting runs only in these varargs overloads. A one-argument call such as
            // d("50%") resolves to d(String) and is logged as it is, while d("50%", x) would throw
            // on the bad pattern.
            String msg = String.format(format, args);
            Log.i(TAG, msg);
        }
    }

    public static void d(String format, Object... args) {
        if (isDebug) {
            StackTraceElement stk = new Throwable().getStackTrace()[1];
            Log.d(TAG, "at " + stk.toString());
            String msg = String.format(format, args);
            Log.d(TAG, msg);
        }
    }

    public static void e(String format, Object... args) {
        if (isDebug) {
            StackTraceElement stk = new Throwable().getStackTrace()[1];
            Log.e(TAG, "at " + stk.toString());
            String msg = String.format(format, args);
            Log.e(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            StackTraceElement stk = new Throwable().getStackTrace()[1];
            Log.e(TAG, msg);
            Log.e(TAG, "at " + stk.toString());
        }
    }

    public static void e(Exception e) {
        if (isDebug) {
            e.printStackTrace();
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            StackTraceElement stk = new Throwable().getStackTrace()[1];
            Log.i(TAG, msg);
            Log.i(TAG, "at " + stk.toString());
        }
    }
}
