// Stand-in for the aggregation host's UserProxy (outside code, not served by any registry): calls the user plug-in that SGProxy created.
package com.soul.sdk.plugin.user;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class UserProxy {
    private static final UserProxy instance = new UserProxy();
    private UserPluginAdapter mPlugin;

    public static UserProxy getInstance() {
        return instance;
    }

    public void setPlugin(UserPluginAdapter pPlugin) {
        mPlugin = pPlugin;
    }

    public void login(Activity pActivity) {
        mPlugin.login(pActivity, new HashMap<String, String>());
    }

    public void exit(Activity pActivity, Map<String, String> customParams, IExitListener pExitListener) {
        mPlugin.exit(pActivity, customParams, pExitListener);
    }
}
