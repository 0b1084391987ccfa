package com.elberex.plugin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.BitmapFactory;

public class Utils {

	/** The id of the app's resource of the given type ("string", "drawable", "raw"…) by name; 0 if none. */
	public static int getResourceString(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** True when this app's process is not in the foreground (or is not listed at all). */
	public static boolean isAppOnBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	/** The app icon compressed as JPEG bytes (a share thumbnail). */
	public static byte[] getAppIconData(Context context) {
		return ShareWeiXin.bmpToByteArray(BitmapFactory.decodeResource(context.getResources(),
				context.getApplicationInfo().icon), true);
	}
}
