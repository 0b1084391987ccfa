/*
 * Asks ConnectivityManager for the active network. Answers true only when one exists and is
 * connected; with no active network it answers false.
 */
package com.ixderia.sgsdkproject.sgtool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UNetworkUtils {

    /** Whether the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
