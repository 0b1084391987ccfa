/*
 * Hosts the Unity player and bridges it to Android services. Public methods here start camera,
 * gallery, mail, SMS, update and exit flows and report back through UnityPlayer.UnitySendMessage.
 * Lifecycle callbacks are forwarded to the SGProxy singleton and UMGameAgent, and Weibo share
 * results arrive through onResponse. The photo flow runs TakePhoto, then onActivityResult, then
 * startPhotoZoom, then onActivityResult again, then SaveBitmap. mHandler runs the delayed
 * notifications and a self-repeating traffic report. Static listener sets are shared by all
 * instances and are notified on every activity result and on destroy.
 */
package com.elberex.pets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.elberex.plugin.SGHandler;
import com.elberex.plugin.ShareWeibo;
import com.elberex.plugin.ShareWrapper;
import com.elberex.plugin.Utils;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.soul.sdk.SGProxy;
import com.soul.sdk.plugin.user.IExitListener;
import com.soul.sdk.plugin.user.UserProxy;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Unity3DMainActivity extends UnityPlayerActivity implements
		IWeiboHandler.Response {
	/**
	 * Set to this in onCreate; OpenURL uses it to build its intent.
	 */
	Context mContext = null;

	String ProductName = null;
	private static final String IABPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhYG9fWCLnjxIK1fipRsAjkvmrmRzE2xjMskgSRAr5VALeiFO8c5rpcA51QnbwWGak2Z6hvJvQT2ng4NI4pwUarIYsMj/vDphsKbfVwWd7IsQ3ubaYKVAyXhdLRp9McFoGMFlbCne5NeHySmEyh+Jr4yNtolZw7QeJXQhVlzgzLx2DUFEAwklE7mooNoYLHb+kg1dE4XV+wVdvvXQ5Agdf65bhRz5uF52CDNefanXklXLZOsp3pUZRe9ALzfDYuaJeOuRjlOKJL088Es/iNHGFKHF2niVWIKr/1ijgUOP6uST2/91rvIkIP5gpR7rg5PR/o4N4+B8lHfus4sOhy5k1QIDAQAB";
	static final int GOOGLEPAYREQUEST = 120201;
	/**
	 * Message code for mHandler that triggers calculateBytes.
	 */
	private static final int CALCULATEBYTES = 10005;
	/**
	 * Static, so the value set by Unity_Init is visible to GetUnityMessenger without an activity
	 * reference.
	 */
	private static String unityMessenger;
	
	/**
	 * Logs an error when the messenger is not set but still returns it, so callers may get null.
	 */
	public static String GetUnityMessenger()
	{
		if ((unityMessenger == null) || (unityMessenger == ""))
		{
			Log.e("Unity3DMainActivity", "unityMessenger is null");
		}
		return unityMessenger;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both paths sit under the app's folder on external storage and must be set before
		// SaveBitmap reads DATA_STORAGE_DIRECTORY.
		SCREENSHOT_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ getPackageName()
				+ "/SavedScreen.png";
		DATA_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/" + getPackageName() + "/files";
		mContext = this;
		// Runs after super.onCreate so the window and its decor view already exist.
		UiChangeListener();
		// Weibo responses are handled here only when the activity is being recreated from saved
		// state; otherwise they arrive through onNewIntent.
		if (ShareWeibo.Instance() != null && null != savedInstanceState) {
			ShareWeibo.Instance().getShareAPI()
					.handleWeiboResponse(getIntent(), this);
		}
		
        sgHandler = new SGHandler(this);
	}

	@Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d("Main Activity", "onNewIntent");
        
		if (ShareWeibo.Instance() != null){
			ShareWeibo.Instance().getShareAPI().handleWeiboResponse(intent, this);
		}
		
        SGProxy.getInstance().onNewIntent(intent);
    }
	
	@Override
    protected void onStart()
    {
        super.onStart();
        SGProxy.getInstance().onStart();
    }
	
	@Override
    protected void onRestart()
    {
        super.onRestart();
        SGProxy.getInstance().onRestart();
    }
	
	private void Unity_Init(String unityMessenger) {
		Unity3DMainActivity.unityMessenger = unityMessenger;
	}

	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		View decorView = getWindow().getDecorView();
		// Immersive sticky mode exists from API 19, and it is applied again on every focus gain
		// because losing focus can bring the system bars back.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	// Re-applies immersive mode whenever the system bars become visible again.
	@SuppressLint("NewApi")
	public void UiChangeListener()

	{
		final View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View.OnSystemUiVisibilityChangeListener visibilityListener
			= new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					// A cleared FULLSCREEN bit means the bars are showing, so the full flag set is
					// written back.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
					{
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
				}
			};

			decorView.setOnSystemUiVisibilityChangeListener(visibilityListener);
		}
	}

	/**
	 * Uses the country, not the language: a zh_TW or zh_HK locale gives 2, zh_CN gives 1, and
	 * en_US or any other country gives 0.
	 */
	public byte getCurrentLanguage() {
		String lan = Locale.getDefault().getCountry();
		Log.d("lang", lan);
		if (lan.equalsIgnoreCase("CN"))
			return 1;
		else if (lan.equalsIgnoreCase("TW") || lan.equalsIgnoreCase("HK"))
			return 2;
		else
			return 0;
	}
	private SGHandler sgHandler;
	private ProgressDialog waitingForPayDialog;

	/**
	 * Not cancelable, so Back cannot dismiss it, and the new dialog overwrites the field each time
	 * this is called.
	 */
	private void showWaitingDialog() {
		waitingForPayDialog = new ProgressDialog(this);
		waitingForPayDialog.setMessage(getString(Utils.getResourceString(this,
				"string", "payisProcessing")));
		waitingForPayDialog.setIndeterminate(false);
		waitingForPayDialog.setCancelable(false);
		waitingForPayDialog.show();
	}


	/**
	 * Sends the body as a UTF-8 POST and blocks the calling thread for the whole request. Any
	 * exception during send, read or parse is printed, and the method returns null.
	 */
	public JSONObject httpToServer(String messageToServer, String url) {
		JSONObject jsonServer = null;
		Log.d(TAG, "Json : " + messageToServer + ", URL : " + url);

		try {
			HttpPost request = new HttpPost(url);
			StringEntity se = new StringEntity(messageToServer, "UTF-8");
			request.setEntity(se);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);

			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			httpclient.getConnectionManager().shutdown();
			// The whole body is URL-decoded before parsing, so "%7B%22a%22%3A1%7D" becomes
			// {"a":1}; a literal '+' also turns into a space.
			retSrc = URLDecoder.decode(retSrc);
			jsonServer = new JSONObject(retSrc);

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

		return jsonServer;
	}

	static String mPayload = null;

	/**
	 * Only the exact value "takePhoto" opens the camera, which writes temp.jpg at the external
	 * storage root. Any other value opens the gallery picker. The result returns to
	 * onActivityResult as PHOTOHRAPH or PHOTOZOOM.
	 */
	public void TakePhoto(String takeType) {
		if (takeType.equals("takePhoto")) {
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(it, PHOTOHRAPH);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTOZOOM);
		}
	}

	/**
	 * The recipient is fixed in the mailto URI, and the subject is a fixed string. The chooser
	 * lets the user pick which mail app handles it.
	 */
	public void FeedBack(String adminMail) {
		Uri uri = Uri.parse("mailto:support@mail.example");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		// adminMail is added as CC, not as the recipient.
		sendIntent.putExtra(Intent.EXTRA_CC, new String[]{adminMail});

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "心动小狗意见反馈");
		startActivity(Intent.createChooser(sendIntent, "请选择邮件类应用"));
	}

	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String FILE_NAME = "test.jpg";
	public static final String VRCARD_FILE_NAME = "vrcard.jpg";
	public static final String VRCARD_FINAL_FILE_NAME = "last_vrcard.png";
	static final String TAG = "Elberex Pets";
	/**
	 * Null until onCreate fills it in.
	 */
	public String DATA_STORAGE_DIRECTORY;
	public String SCREENSHOT_PATH;
	/**
	 * Request codes; their distinct values select the branch in onActivityResult.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果

	/**
	 * LinkedHashSet keeps insertion order and ignores a listener that is added twice. The sets are
	 * static, so they outlive any single activity instance.
	 */
	private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();
	private static Set<PreferenceManager.OnActivityDestroyListener> onActivityDestroyListeners = new LinkedHashSet<PreferenceManager.OnActivityDestroyListener>();

	public static void addOnActivityResultListener(	PreferenceManager.OnActivityResultListener listener) {
		onActivityResultListeners.add(listener);
	}
	public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
		return onActivityResultListeners;
	}
	public static void addOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener) {
		onActivityDestroyListeners.add(listener);
	}
	public static Set<PreferenceManager.OnActivityDestroyListener> getOnActivityDestroyListeners() {
		return onActivityDestroyListeners;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		super.onActivityResult(requestCode, resultCode, data);
		// Registered listeners see every result, including photo results, before this class
		// handles them.
		for (PreferenceManager.OnActivityResultListener listener : getOnActivityResultListeners()) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
		
		// Each step runs only on RESULT_OK, so a cancel at any stage ends the chain. A camera shot
		// or a picked image goes to cropping, and the cropped bitmap is then saved.
		switch (requestCode) {
		case PHOTOHRAPH:
			if (resultCode == RESULT_OK) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(
						Environment.getExternalStorageDirectory()
								+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;
		case PHOTOZOOM:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTORESOULT:
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "Photoresolut: " + data);
				Bundle extras = data.getExtras();
				if (extras != null) {

					// The bitmap is present here because startPhotoZoom asks the crop activity for
					// return-data.
					Bitmap photo = extras.getParcelable("data");
					try {
						SaveBitmap(photo);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		// SGProxy also receives every result, photo results included.
		SGProxy.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square 1:1 crop scaled to 92x92. With return-data true, the bitmap comes back in
	 * the "data" extra that the PHOTORESOULT branch reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 92);
		intent.putExtra("outputY", 92);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Writes the bitmap as JPEG at quality 90 to files/test.jpg and recycles it, so the caller
	 * must not use it afterwards. I/O errors are only printed, and Unity is told to load FILE_NAME
	 * either way.
	 */
	public void SaveBitmap(Bitmap bitmap) throws IOException {
		try {
			final File destDir = new File(DATA_STORAGE_DIRECTORY);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			FileOutputStream fOut = new FileOutputStream(DATA_STORAGE_DIRECTORY
					+ "/" + FILE_NAME);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
				fOut.flush();
			}
			fOut.close();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		UnityPlayer.UnitySendMessage("ChangeRoleImage", "LoadPicture",
				FILE_NAME);

	}

	/**
	 * Returns null on an IOException. BitmapFactory.decodeStream also returns null when the data
	 * cannot be decoded.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	// 打开更新地址
	public void OpenURL(String url) {
		
		// The URL is handed to the UpdateProject activity in the "updateURL" extra.
		Intent updateAPP = new Intent(mContext, UpdateProject.class);
		updateAPP.putExtra("updateURL", url);
		startActivity(updateAPP);
		

	}

	/**
	 * Opens an SMS composer with the body filled in and no recipient. Success is reported to Unity
	 * as soon as the composer starts, before the user sends anything. If no app can handle the
	 * intent, the exception branch reports SendMsgNotSupport instead.
	 */
	public void SendMessage(String message) {
		try {

			Intent info = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));

			info.putExtra("sms_body", message);

			startActivity(info);
			UnityPlayer.UnitySendMessage("UI Container",
					"InviteSendMsgSuccess", "SharePicFail");

		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("UI Container",
					"SendMsgNotSupport", "Fail");
		}

	}

	/**
	 * Returns the telephony device id when one is available; otherwise returns the Wi-Fi MAC
	 * address from the current connection info.
	 */
	public String GetMachineCode() {
		String szImei = "";

		TelephonyManager telephonyMgr = (TelephonyManager) getBaseContext()
				.getSystemService(TELEPHONY_SERVICE);

		if (telephonyMgr.getDeviceId() != null) {
			System.out.println("~~~~");
			szImei += telephonyMgr.getDeviceId(); // Requires
													// READ_PHONE_STATE
		} else {
			System.out.println("wifi~~~");
			WifiManager wifi = (WifiManager) getBaseContext().getSystemService(
					Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			szImei = info.getMacAddress();
		}
		return szImei;
	}
	/**
	 * Delay between traffic reports, passed to sendMessageDelayed, which counts in milliseconds.
	 */
	private int intervalSec = 0;
	/**
	 * Returns false only when mobile data is connected or connecting and the network type is GPRS,
	 * EDGE or CDMA. For example, connected on EDGE gives false, connected on LTE gives true, and
	 * Wi-Fi only or no network gives true.
	 */
	public boolean CheckConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int netType = telephonyMgr.getNetworkType();
			return !(netType == TelephonyManager.NETWORK_TYPE_GPRS
					|| netType == TelephonyManager.NETWORK_TYPE_EDGE || netType == TelephonyManager.NETWORK_TYPE_CDMA);
		} else {
			return true;
		}

	}

	/**
	 * The SDK exit call is made on the UI thread. If its callback reports isExit "true", the
	 * activity finishes at once; otherwise, including when the params are null, the app's own
	 * confirmation dialog is shown.
	 */
	public void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().exit(Unity3DMainActivity.this, null,
                        new IExitListener() {

                            @Override
                            public void onExit(Map<String, String> pParams) {
                                if (pParams != null) {
                                    if ("true".equalsIgnoreCase(pParams
                                            .get("isExit"))) {
                                        finish();
                                    } else {
                                        showExitDialog();
                                    }
                                } else {
                                    showExitDialog();
                                }
                            }
                        });
            }
        });
	}

    /**
     * The title is the app label. Confirm finishes the activity, and Cancel has no listener, so it
     * only closes the dialog.
     */
    private void showExitDialog() {
        PackageManager pm = getPackageManager();
        ApplicationInfo ai = getApplicationInfo();
        String title = ai.loadLabel(pm).toString();
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        if (title != null) {
            dlgAlert.setTitle(title);
        }
        dlgAlert.setMessage(getString(Utils.getResourceString(this, "string", "whether_to_quit")));
        dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
        dlgAlert.setPositiveButton(
                getString(Utils.getResourceString(this, "string", "Ensure")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        dlgAlert.setNegativeButton(
                getString(Utils.getResourceString(this, "string", "Cancel")),
                null).show();
    }

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity. It acts
	 * only on CALCULATEBYTES, and other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
           case CALCULATEBYTES:
               calculateBytes();
              break;
           }
        }
    };

	/**
	 * sec is passed to postDelayed as milliseconds, so 60000 waits one minute. The background
	 * check runs when the delay ends, so nothing is shown if the app is in the foreground at that
	 * moment.
	 */
	public void makeNotification(final String msg, final int sec) {
			this.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d("postDelayed", Utils.isAppOnBackground(Unity3DMainActivity.this) + msg);
				if( Utils.isAppOnBackground(Unity3DMainActivity.this) ){
					Notifier n = new Notifier(Unity3DMainActivity.this);
					String title = getString(Utils.getResourceString(Unity3DMainActivity.this, "string", "app_name"));
					n.notify(title, msg);
				}
			}	
		}, sec);
	}
	//getNetTotalBytes
	public void getNetTotalBytes(int sec){
		Log.d("xxxx","getNetTotalBytes");
		this.intervalSec = sec;
		Message msg = this.mHandler.obtainMessage();
		msg.what = CALCULATEBYTES;
		this.mHandler.sendMessageDelayed(msg, sec);
	}
	
	/**
	 * Integer division truncates: 1536 gives "1KB", 3000000 gives "2MB", and 500 gives "500B".
	 */
	private String getFlowBytes(long traffic){
		String sendStr = "";
		
        if (traffic >= 1024*1024) {
            sendStr = ""+traffic/(1024*1024)+"MB";
        } else if (traffic >= 1024) {
            sendStr = ""+traffic/(1024)+"KB";
        } else {
            sendStr = ""+traffic+"B";
        }
        
        return sendStr;  
	}
	
	private void calculateBytes(){
        Log.d(TAG, "calculateBytes");
        ApplicationInfo ai = this.getApplicationInfo();
        
        // Counts are per app uid since boot. TrafficStats returns -1 when it is unsupported, which
        // would show as "-1B".
        long inTraffic = TrafficStats.getUidRxBytes(ai.uid);
        long outTraffic = TrafficStats.getUidTxBytes(ai.uid);
        long sumTraffic = inTraffic + outTraffic;
        
        String inTrafficStr = getFlowBytes(inTraffic);
        String outTrafficStr = getFlowBytes(outTraffic);
        String sumTrafficStr = getFlowBytes(sumTraffic);
        
        String sendStr = inTrafficStr+"(Receiver), "+outTrafficStr+"(Sender), "+sumTrafficStr+"(Sum)";
        Log.d(TAG, "calculateBytes : " +inTrafficStr+"(Receiver), "+outTrafficStr+"(Sender), "+sumTrafficStr+"(Sum)");
        
        // Sent to Unity in the form "2MB(Receiver), 512KB(Sender), 2MB(Sum)".
        UnityPlayer.UnitySendMessage("GameMainLogic", "SetMobileFlowBytes", sendStr);
        
        // Reschedules itself, which keeps the report repeating every intervalSec.
        Message msg = this.mHandler.obtainMessage();
		msg.what = CALCULATEBYTES;
		this.mHandler.sendMessageDelayed(msg, intervalSec);
	}

	/**
	 * The transaction string must hold at least two ';'-separated fields. The second field decides
	 * whether the invite or the share callback is used. Error codes other than OK, CANCEL and FAIL
	 * are ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		String[] strs = baseResp.transaction.split(";");
		String name = ShareWeibo.Instance()
				.getGameObjectName();
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			if (strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())) {
				ShareWrapper.inviteSuccess(name);
			} else {
				ShareWrapper.shareSuccess(name);
			}
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			if (strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())) {
				ShareWrapper.inviteCancel(name);
			} else {
				ShareWrapper.shareCancel(name);
			}
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			if (strs[1].equalsIgnoreCase(ShareWrapper.SHARE_TYE.INVITE.toString())) {
				ShareWrapper.inviteFail(name, baseResp.errMsg);
			} else {
				ShareWrapper.shareFail(name, baseResp.errMsg);
			}
			break;
		}
	}

	@Override
	public void onResume()
	{
	    super.onResume();
	    SGProxy.getInstance().onResume();
	    UMGameAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    SGProxy.getInstance().onPause();
	    
	    UMGameAgent.onPause(this);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	    SGProxy.getInstance().onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		// SGProxy and the destroy listeners are told before super.onDestroy().
		SGProxy.getInstance().onDestroy();
		for (PreferenceManager.OnActivityDestroyListener listener : getOnActivityDestroyListeners()) {
			listener.onActivityDestroy();
		}
		Log.d(TAG, "Destroying helper.");
		super.onDestroy();
		// Ends the whole process, including the Unity player, right after the activity is
		// destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
