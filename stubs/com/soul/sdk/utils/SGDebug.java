// Stand-in for the aggregation host's SGDebug (outside code, not served by any registry): debug logging.
package com.soul.sdk.utils;

import android.util.Log;

public class SGDebug {
    private static final String TAG = "SGDebug";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(Object obj, String msg) {
        Log.d(TAG, obj.getClass().getSimpleName() + ": " + msg);
    }

    public static void v(Object obj, String msg) {
        Log.v(TAG, obj.getClass().getSimpleName() + ": " + msg);
    }
}
