/*
 * Adapts the host framework's pay plugin interface to this SDK by forwarding each pay request to
 * the shared SGSdkProxy instance.
 */
package com.ixderia.sgsdk;

import android.app.Activity;

import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.pay.PayPluginAdapter;

public class SGPayPlugin extends PayPluginAdapter{

    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports every method name as unsupported.
        return false;
    }

    @Override
    public int getPayPluginType() {
        return 201;
    }

    @Override
    public void pay(Activity pActivity, PayParams pPayParams, IPayCallBack pPayCallBack) {
        SGSdkProxy.getInstance().pay(pActivity, pPayParams, pPayCallBack);
    }
}
