/*
 * Connects the host framework's user plugin interface to SGSdkProxy. Building the plugin starts
 * the SDK with the framework's current activity, and login and data reporting are forwarded
 * unchanged.
 */
package com.ixderia.sgsdk;

import android.app.Activity;

import com.soul.sdk.SGProxy;
import com.soul.sdk.plugin.user.UserExtraData;
import com.soul.sdk.plugin.user.UserPluginAdapter;

import java.util.Map;

public class SGUserPlugin extends UserPluginAdapter{

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    /**
     * Constructing the plugin runs SGSdkProxy.init, so the SDK starts as soon as the framework
     * creates this plugin.
     */
    public SGUserPlugin() {
        //初始化放入管理员类
        Activity activity = SGProxy.getInstance().getActivity();
        SGSdkProxy.getInstance().init(activity);
    }

    @Override
    public void login(Activity pActivity, Map<String, String> customParams) {

        SGSdkProxy.getInstance().login(pActivity, customParams);
    }

    @Override
    public void submitExtraData(UserExtraData pExtraData) {

        SGSdkProxy.getInstance().submitExtraData(pExtraData);
    }
}
