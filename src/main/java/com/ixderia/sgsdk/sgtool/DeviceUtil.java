package com.ixderia.sgsdk.sgtool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Device information sent with the SDK's requests.
 */
public class DeviceUtil {

	/** The channel setting (meta-data UMENG_CHANNEL). */
	public static String getChannel(Context context) {
		return com.ixderia.sgsdkproject.sgtool.DeviceUtil.getUmengChannel(context);
	}

	public static String getIMEI(Context context) {
		return com.ixderia.sgsdkproject.sgtool.DeviceUtil.getIMEI(context);
	}

	/** The first non-loopback IPv4 address of the device, "" when none. */
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** "wifi" or "mobile" for the active network, "" when there is none. */
	public static String getNetWorkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** The SIM's subscriber id, "" when not available or not permitted. */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** A token made once per app install and kept in SharedPreferences. */
	public static String getAppToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sg_device", Context.MODE_PRIVATE);
		String token = sp.getString("app_token", "");
		if (token.length() == 0) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("app_token", token).commit();
		}
		return token;
	}

	/** The device token: ANDROID_ID, "" when not available. */
	public static String getPhoneToken(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getOSType() {
		return "android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** Unix time in seconds. */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The contacts as "name:number", empty when none or not permitted. */
	public static List<String> getContactInfo(Context context) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getString(0) + ":" + cursor.getString(1));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
