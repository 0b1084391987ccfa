/*
 * Thin wrappers over android.util.Log. Messages go under the fixed tag SGLog, except the
 * two-argument d, which uses the object's simple class name as the tag.
 */
package com.ixderia.sgsdkproject.sgtool;

import android.util.Log;

public class SGLog {

    private static final String TAG = "SGLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /** Logs under the caller's class name. */
    public static void d(Object obj, String msg) {
        Log.d(obj.getClass().getSimpleName(), msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
