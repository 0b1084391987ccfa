package com.elberex.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Wraps Weibo SDK sharing like ShareWeiXin. Instance returns the most recently constructed
 * instance; the share API exists only after init.
 */
public class ShareWeibo {

	private static ShareWeibo instance = null;
	private static String LOG_TAG = "ShareWeibo";

	private IWeiboShareAPI mShareAPI = null;

	private String mGameObjectName;
	private Context mContext;

	public ShareWeibo(Context context) {
		mContext = context;
		instance = this;
	}

	public static ShareWeibo Instance() {
		return instance;
	}

	public IWeiboShareAPI getShareAPI() {
		return mShareAPI;
	}

	public String getGameObjectName() {
		return mGameObjectName;
	}

	public void init(String name) {
		Log.d(LOG_TAG, "name : " + name);
		mGameObjectName = name;
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// The app key comes from the manifest meta-data WEIBO_APP_KEY; a numeric key is
			// stored as a number, so it is read as an Object.
			String appKey = String.valueOf(appInfo.metaData.get("WEIBO_APP_KEY"));
			mShareAPI = WeiboShareSDK.createWeiboAPI(mContext, appKey);
		} catch (Exception e) {
			Log.e(LOG_TAG, "init weibo info occur error.", e);
		}
	}
}
