/*
 * Reads app and device facts: manifest meta-data values, the version name and the telephony device
 * id. The meta-data and device-id lookups never throw for a missing package, an absent key, a
 * missing telephony service or a refused permission. In each of those cases they return an empty
 * string.
 */
package com.ixderia.sgsdkproject.sgtool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    /** The app key (meta-data SG_APPKEY). */
    public static String getAppKey(Context context) {
        return getAppMetaData(context, "SG_APPKEY");
    }

    /** The channel (meta-data UMENG_CHANNEL). */
    public static String getUmengChannel(Context context) {
        return getAppMetaData(context, "UMENG_CHANNEL");
    }

    /** The application's meta-data value as a String, "" when missing. */
    public static String getAppMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the key lookup.
            Object value = metaData == null ? null : metaData.get(name);
            // String.valueOf also handles meta-data that is not a string, so an integer value 42
            // comes back as "42".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns the empty string only when the package itself cannot be found; otherwise it returns
     * the versionName as stored.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The device id, "" when not available or not permitted. */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
