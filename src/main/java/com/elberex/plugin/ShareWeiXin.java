/*
 * Shares text, images and links through the WeChat SDK and reports failures to a Unity game object
 * through ShareWrapper. The constructor keeps the context and publishes itself as the static
 * instance that getInstance returns. init must run before any share: it stores the game object
 * name used in failure callbacks, reads WX_APP_ID from the manifest meta-data, and creates and
 * registers the IWXAPI on the main thread. Until that runnable has run, mWXApi is null and every
 * share reports that the app is not installed.
 */
package com.elberex.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareWeiXin {

	/**
	 * Holds the most recently constructed object; each new construction replaces it.
	 */
	private static ShareWeiXin instance = null;
	private static String LOG_TAG = "ShareWeiXin";
	/**
	 * Gates only LogD; LogE always logs.
	 */
	private static boolean mDebug = true;

	private IWXAPI mWXApi = null;

	private String mAppId;
	private String mGameObjectName;
	private Context mContext;

	public ShareWeiXin(Context context) {
		Log.d(LOG_TAG, "context : " + context.getClass().getName());
		mContext = context;
		instance = this;
	}

	public static ShareWeiXin getInstance() {
		return instance;
	}

	public IWXAPI getWXAPI() {
		return mWXApi;
	}

	public String getObjName() {
		return mGameObjectName;
	}

	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	public void init(String name) {
		LogD("name : " + name);
		mGameObjectName = name;
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest without meta-data throws here, the catch below logs it, and mWXApi stays
			// null.
			mAppId = appInfo.metaData.getString("WX_APP_ID");

			// The API object is created and registered on the main thread, so it exists only after
			// this runnable has run.
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					Log.d(LOG_TAG, "weixin run on main");
					mWXApi = WXAPIFactory.createWXAPI(mContext, mAppId, false);
					boolean registered = mWXApi.registerApp(mAppId);
					Log.d(LOG_TAG, "register result : " + registered);
				}
			});
		} catch (Exception e) {
			LogE("init wx info occur error.", e);
		}
	}

	public void shareText(final String text) {
		// Text shares report failure through inviteFail, matching the INVITE tag in their
		// transaction.
		if (!checkWXAppIsInstalled()) {
			ShareWrapper.inviteFail(mGameObjectName, "weixin app is not installed.");
			return;
		}
		LogD("shareText");
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {

				WXTextObject textObj = new WXTextObject(text);

				WXMediaMessage msg = new WXMediaMessage(textObj);
				msg.description = text;

				SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
				sendRequest.message = msg;
				// Transaction is "<millis>;INVITE", which carries the share type along with the
				// request.
				sendRequest.transaction = String.valueOf(System
						.currentTimeMillis())
						+ ";" + ShareWrapper.SHARE_TYE.INVITE.toString();
				// Text goes to a chat session, while shareImage posts to the timeline.
				sendRequest.scene = SendMessageToWX.Req.WXSceneSession;

				mWXApi.sendReq(sendRequest);
			}
		});
	}

	public void shareImage(final String imagePath, String imgUrl) {

		if (!checkWXAppIsInstalled()) {
			ShareWrapper.shareFail(mGameObjectName, "weixin app is not installed.");
			return;
		}
		
		LogD("shareImage");
		File file = new File(imagePath);
		// Checked before posting to the main thread so that a missing file fails at once.
		if (!file.exists()) {
			ShareWrapper.shareFail(mGameObjectName, "image file does not exists.");
			return;
		}
		Log.e("Test", "file exists!");
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				WXImageObject imageObj = new WXImageObject();
				imageObj.setImagePath(imagePath);

				// The full image is decoded only to build the thumbnail; the share itself uses the
				// file path.
				Bitmap bmp = BitmapFactory.decodeFile(imagePath);
				if (bmp == null) {
					ShareWrapper.shareFail(mGameObjectName, "image file can not be decoded.");
					return;
				}
				// Scaled to exactly 100 by 100 whatever the source aspect ratio, after which the
				// full bitmap is recycled at once to free its memory.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
				bmp.recycle();
				// Passing true recycles the thumbnail once it has been compressed.
				byte[] imageData = bmpToByteArray(thumbBmp, true);

				WXMediaMessage msg = new WXMediaMessage(imageObj);
				SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
				sendRequest.message = msg;
				msg.thumbData = imageData;
				sendRequest.transaction = String.valueOf(System.currentTimeMillis()) + ";"
						+ ShareWrapper.SHARE_TYE.SHARE.toString();
				sendRequest.scene = SendMessageToWX.Req.WXSceneTimeline;

				mWXApi.sendReq(sendRequest);
			}
		});

	}

	/**
	 * The scene comes from the caller rather than being fixed, unlike text and image shares.
	 */
	public void shareLink(final String link, final String title, final String desc, final int sceneType) {
		if (!checkWXAppIsInstalled()) {
			ShareWrapper.shareFail(mGameObjectName, "weixin app is not installed.");
			return;
		}

		WXWebpageObject linkObj = new WXWebpageObject();
		linkObj.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(linkObj);
		msg.title = title;
		msg.description = desc;
		// The thumbnail is the app icon, not an image of the linked page.
		msg.thumbData = Utils.getAppIconData(mContext);

		SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
		sendRequest.message = msg;
		sendRequest.transaction = String.valueOf(System.currentTimeMillis()) + ";"
				+ ShareWrapper.SHARE_TYE.SHARE.toString();
		sendRequest.scene = sceneType;

		mWXApi.sendReq(sendRequest);
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 JPEG; when needRecycle is true, the bitmap is recycled afterwards, so the
		// caller must not use it again.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private boolean checkWXAppIsInstalled() {
		boolean result = true;
		// A null mWXApi, meaning init failed or has not finished, is treated the same as WeChat
		// not being installed.
		if (mWXApi == null || !mWXApi.isWXAppInstalled()) {
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					// The message text is looked up by resource name at run time, and the toast is
					// posted to the main thread.
					Toast.makeText(mContext, mContext.getString(Utils.getResourceString(mContext, "string",
							"weixin_is_not_installed")), Toast.LENGTH_LONG).show();
				}
			});
			result = false;
		}
		return result;
	}

}
