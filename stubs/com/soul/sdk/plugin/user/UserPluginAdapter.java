// Stand-in for the aggregation host's UserPluginAdapter (outside code, not served by any registry): base of a user plug-in.
package com.soul.sdk.plugin.user;

import android.app.Activity;

import java.util.Map;

public abstract class UserPluginAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void login(Activity pActivity, Map<String, String> customParams);

    public abstract void submitExtraData(UserExtraData pExtraData);

    /** By default the plug-in has no exit screen: the listener gets the params at once. */
    public void exit(Activity pActivity, Map<String, String> customParams, IExitListener pExitListener) {
        pExitListener.onExit(customParams);
    }
}
