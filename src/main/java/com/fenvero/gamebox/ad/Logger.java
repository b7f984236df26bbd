/*
 * Passes a tag and message to Android's info or debug log.
 */
package com.fenvero.gamebox.ad;

import android.util.Log;

public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
