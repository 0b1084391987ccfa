// Stand-in for the aggregation host's PayProxy (outside code, not served by any registry): calls the pay plug-in that SGProxy created.
package com.soul.sdk.plugin.pay;

import android.app.Activity;

public class PayProxy {
    private static final PayProxy instance = new PayProxy();
    private PayPluginAdapter mPlugin;

    public static PayProxy getInstance() {
        return instance;
    }

    public void setPlugin(PayPluginAdapter pPlugin) {
        mPlugin = pPlugin;
    }

    /** The params are marked with the type of the plug-in that handles them. */
    public void pay(Activity pActivity, PayParams pPayParams, IPayCallBack pPayCallBack) {
        pPayParams.setPayPluginType(mPlugin.getPayPluginType());
        mPlugin.pay(pActivity, pPayParams, pPayCallBack);
    }
}
