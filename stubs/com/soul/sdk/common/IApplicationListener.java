// Stand-in for the aggregation host's IApplicationListener (outside code, not served by any registry).
package com.soul.sdk.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
    void onProxyAttachBaseContext(Application pApplication, Context base);
    void onProxyCreate(Application pApplication);
    void onProxyConfigurationChanged(Application pApplication, Configuration newConfig);
    void onProxyTerminate(Application pApplication);
    void onProxyLowMemory(Application pApplication);
}
