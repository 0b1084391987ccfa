// Stand-in for the aggregation host's SGProxy (outside code, not served by any registry): keeps the game's activity and user listener, creates the plug-ins named in the app's meta-data and forwards the lifecycle.
package com.soul.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.soul.sdk.common.IActivityListener;
import com.soul.sdk.plugin.pay.PayPluginAdapter;
import com.soul.sdk.plugin.pay.PayProxy;
import com.soul.sdk.plugin.user.IUserListener;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.plugin.user.UserPluginAdapter;
import com.soul.sdk.plugin.user.UserProxy;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SGProxy {
    private static final String TAG = "SGProxy";
    private static final SGProxy instance = new SGProxy();

    private Activity mActivity;
    private IUserListener mUserListener;
    private final CopyOnWriteArrayList<IActivityListener> mListeners = new CopyOnWriteArrayList<IActivityListener>();
    private int mSwitchLoginDialogCount;

    public static SGProxy getInstance() {
        return instance;
    }

    /** The two flags are host options this stand-in does not use. */
    public void init(Activity pActivity, boolean pOption1, boolean pOption2, IUserListener pUserListener) {
        mActivity = pActivity;
        mUserListener = pUserListener;
        UserProxy.getInstance().setPlugin((UserPluginAdapter) createPlugin("SG_USER_PLUGIN"));
        PayProxy.getInstance().setPlugin((PayPluginAdapter) createPlugin("SG_PAY_PLUGIN"));
    }

    private Object createPlugin(String key) {
        String name = String.valueOf(getMetaData(key));
        try {
            Log.d(TAG, "create plugin " + name);
            return Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create plugin " + key + "=" + name, e);
        }
    }

    private Object getMetaData(String key) {
        try {
            Bundle metaData = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Host settings; before init (no activity kept) they are off. */
    private boolean isSettingOn(String key) {
        return mActivity != null && "true".equalsIgnoreCase(String.valueOf(getMetaData(key)));
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isQP() {
        return isSettingOn("SG_IS_QP");
    }

    public boolean isServerNotifyDeliverGoods() {
        return isSettingOn("SG_SERVER_NOTIFY_DELIVER_GOODS");
    }

    public void registerActivityListener(IActivityListener pListener) {
        mListeners.addIfAbsent(pListener);
    }

    public void notifyLoginSuccess(UserInfos pUserInfos, Map<String, String> customParams) {
        mUserListener.onLoginSuccess(pUserInfos, customParams);
    }

    public void notifyLoginFail(int code, String msg, Map<String, String> customParams) {
        mUserListener.onLoginFail(code, msg, customParams);
    }

    /** The host's own switch-login notice: recorded only. */
    public void notifyShowSwitchLoginDialog() {
        mSwitchLoginDialogCount++;
        System.out.println("SGProxy.notifyShowSwitchLoginDialog #" + mSwitchLoginDialogCount);
    }

    public int getSwitchLoginDialogCount() {
        return mSwitchLoginDialogCount;
    }

    public void onStart() {
        for (IActivityListener l : mListeners) l.onStart();
    }

    public void onRestart() {
        for (IActivityListener l : mListeners) l.onRestart();
    }

    public void onResume() {
        for (IActivityListener l : mListeners) l.onResume();
    }

    public void onPause() {
        for (IActivityListener l : mListeners) l.onPause();
    }

    public void onStop() {
        for (IActivityListener l : mListeners) l.onStop();
    }

    public void onDestroy() {
        for (IActivityListener l : mListeners) l.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (IActivityListener l : mListeners) l.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityListener l : mListeners) l.onActivityResult(requestCode, resultCode, data);
    }
}
