// Stand-in for the aggregation host's ToastUtil (outside code, not served by any registry).
package com.soul.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
