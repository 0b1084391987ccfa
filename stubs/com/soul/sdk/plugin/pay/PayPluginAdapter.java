// Stand-in for the aggregation host's PayPluginAdapter (outside code, not served by any registry): base of a pay plug-in.
package com.soul.sdk.plugin.pay;

import android.app.Activity;

public abstract class PayPluginAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract int getPayPluginType();

    public abstract void pay(Activity pActivity, PayParams pPayParams, IPayCallBack pPayCallBack);
}
