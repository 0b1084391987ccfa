// Stand-in for the billing SDK's SGLog (outside code, not served by any registry).
package com.soulsdk.third.util;

import android.util.Log;

public class SGLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
