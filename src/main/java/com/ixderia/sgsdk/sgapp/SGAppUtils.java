package com.ixderia.sgsdk.sgapp;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the game's activity that the SDK was initialised with.
 */
public class SGAppUtils {

    private static Activity appContext;

    public static void setAppContext(Activity activity) {
        appContext = activity;
    }

    /** The activity given to setAppContext. */
    public static Context getAppContext() {
        return appContext;
    }
}
