/*
 * Maps each SGURLKey constant to a full server URL for two environments and returns the one that
 * matches the current mode. The static block fills both tables once, when the class is first used.
 * getURL then picks a table on every call by asking SGProxy whether QP mode is on, so a change in
 * that flag applies to the next lookup without reloading anything. Each of the 22 keys has an
 * entry in both tables, and each pair uses the same route on a different host.
 */
package com.ixderia.sgsdk.sguser.httpmanager;

import com.soul.sdk.SGProxy;

import java.util.HashMap;
import java.util.Map;

public class SGPRDURLManager {
	/**
	 * Default table, used when SGProxy reports QP mode off; only the static block writes to it.
	 */
	private static Map<String, String> mPRDUrl = new HashMap<String, String>();
	/**
	 * Table for QP mode; its key set matches mPRDUrl entry for entry.
	 */
	private static Map<String, String> mPRDUrl_QP = new HashMap<String, String>();
	
	static {
		// Keys come from SGURLKey. A key added there needs a line in both tables, or getURL
		// returns null for it in the mode that lacks it.
		mPRDUrl.put(SGURLKey.PHONE_LOGIN_URL, "https://uc.vendor.example/api.php?s=index/sInit");
		mPRDUrl.put(SGURLKey.USER_LOGIN_URL, "https://uc.vendor.example/api.php?s=index/getUser");
		mPRDUrl.put(SGURLKey.USER_REGISTER_URL, "https://uc.vendor.example/api.php?s=index/userReg");
		mPRDUrl.put(SGURLKey.USER_MODIFY_PASSWORD_URL, "https://uc.vendor.example/api.php?s=index/uPwd");
		mPRDUrl.put(SGURLKey.GET_PHONE_CODE_URL, "https://uc.vendor.example/api.php?s=index/getSms");
		mPRDUrl.put(SGURLKey.USER_BANDING_PHONE_URL, "https://uc.vendor.example/api.php?s=index/bMobile");
		mPRDUrl.put(SGURLKey.USER_UNBANDING_PHONE_URL, "https://uc.vendor.example/api.php?s=index/unbMobile");
		mPRDUrl.put(SGURLKey.USER_FIND_PASSWORD_URL, "https://uc.vendor.example/api.php?s=index/fPwd");
		mPRDUrl.put(SGURLKey.CONNECTION_CUSTOMER_SERVICE_URL, "https://uc.vendor.example/api.php?s=custom/index");
		mPRDUrl.put(SGURLKey.GAME_FORUM_URL, "https://uc.vendor.example/api.php?s=sns/index");
		mPRDUrl.put(SGURLKey.GAME_DATA_UP, "https://uc.vendor.example/api.php?s=ixdeRia/sCallback");
		mPRDUrl.put(SGURLKey.SMS_VER_CODE_URL, "https://uc.vendor.example/api.php?s=index/authSms");
		// The two payment entries point to standalone scripts, unlike the other entries, which all
		// go through api.php with an s= route.
		mPRDUrl.put(SGURLKey.ALIPAY_SERVICE, "https://uc.vendor.example/pay/aliPay.php");
		mPRDUrl.put(SGURLKey.WXPAY_SERVICE, "https://uc.vendor.example/pay/wxPay.php");
		mPRDUrl.put(SGURLKey.AD_DATA_STATISTICS, "https://uc.vendor.example/api.php?s=index/sAdv");
		mPRDUrl.put(SGURLKey.VISITORS_LOGIN, "https://uc.vendor.example/api.php?s=index/vLogin");
		mPRDUrl.put(SGURLKey.GET_PHONE_REQUEST_SMS_URL, "https://uc.vendor.example/api.php?s=index/getRegSms");
		mPRDUrl.put(SGURLKey.UNBANDING_OLD_PHONE_GET_SMS_URL, "https://uc.vendor.example/api.php?s=index/getoSms");
		mPRDUrl.put(SGURLKey.AUTH_OLD_MOBILE_URL, "https://uc.vendor.example/api.php?s=index/authOldMobile");
		mPRDUrl.put(SGURLKey.AUTH_NEW_MOBILE_URL, "https://uc.vendor.example/api.php?s=index/authNewMobile");
		mPRDUrl.put(SGURLKey.DETERMINE_NEW_USER_URL, "https://uc.vendor.example/api.php?s=index/isRegistered");
        mPRDUrl.put(SGURLKey.GET_FLOAT_WINDOW_COUNT_URL, "https://uc.vendor.example/api.php?s=index/sInitIcon");

		// Same order and same route parameters as the block above; only the host differs.
		mPRDUrl_QP.put(SGURLKey.PHONE_LOGIN_URL, "https://qpuc.vendor.example/api.php?s=index/sInit");
		mPRDUrl_QP.put(SGURLKey.USER_LOGIN_URL, "https://qpuc.vendor.example/api.php?s=index/getUser");
		mPRDUrl_QP.put(SGURLKey.USER_REGISTER_URL, "https://qpuc.vendor.example/api.php?s=index/userReg");
		mPRDUrl_QP.put(SGURLKey.USER_MODIFY_PASSWORD_URL, "https://qpuc.vendor.example/api.php?s=index/uPwd");
		mPRDUrl_QP.put(SGURLKey.GET_PHONE_CODE_URL, "https://qpuc.vendor.example/api.php?s=index/getSms");
		mPRDUrl_QP.put(SGURLKey.USER_BANDING_PHONE_URL, "https://qpuc.vendor.example/api.php?s=index/bMobile");
		mPRDUrl_QP.put(SGURLKey.USER_UNBANDING_PHONE_URL, "https://qpuc.vendor.example/api.php?s=index/unbMobile");
		mPRDUrl_QP.put(SGURLKey.USER_FIND_PASSWORD_URL, "https://qpuc.vendor.example/api.php?s=index/fPwd");
		mPRDUrl_QP.put(SGURLKey.CONNECTION_CUSTOMER_SERVICE_URL, "https://qpuc.vendor.example/api.php?s=custom/index");
		mPRDUrl_QP.put(SGURLKey.GAME_FORUM_URL, "https://qpuc.vendor.example/api.php?s=sns/index");
		mPRDUrl_QP.put(SGURLKey.GAME_DATA_UP, "https://qpuc.vendor.example/api.php?s=ixdeRia/sCallback");
		mPRDUrl_QP.put(SGURLKey.SMS_VER_CODE_URL, "https://qpuc.vendor.example/api.php?s=index/authSms");
		mPRDUrl_QP.put(SGURLKey.ALIPAY_SERVICE, "https://qpuc.vendor.example/pay/aliPay.php");
		mPRDUrl_QP.put(SGURLKey.WXPAY_SERVICE, "https://qpuc.vendor.example/pay/wxPay.php");
		mPRDUrl_QP.put(SGURLKey.AD_DATA_STATISTICS, "https://qpuc.vendor.example/api.php?s=index/sAdv");
		mPRDUrl_QP.put(SGURLKey.VISITORS_LOGIN, "https://qpuc.vendor.example/api.php?s=index/vLogin");
		mPRDUrl_QP.put(SGURLKey.GET_PHONE_REQUEST_SMS_URL, "https://qpuc.vendor.example/api.php?s=index/getRegSms");
		mPRDUrl_QP.put(SGURLKey.UNBANDING_OLD_PHONE_GET_SMS_URL, "https://qpuc.vendor.example/api.php?s=index/getoSms");
		mPRDUrl_QP.put(SGURLKey.AUTH_OLD_MOBILE_URL, "https://qpuc.vendor.example/api.php?s=index/authOldMobile");
		mPRDUrl_QP.put(SGURLKey.AUTH_NEW_MOBILE_URL, "https://qpuc.vendor.example/api.php?s=index/authNewMobile");
		mPRDUrl_QP.put(SGURLKey.DETERMINE_NEW_USER_URL, "https://qpuc.vendor.example/api.php?s=index/isRegistered");
        mPRDUrl_QP.put(SGURLKey.GET_FLOAT_WINDOW_COUNT_URL, "https://qpuc.vendor.example/api.php?s=index/sInitIcon");
    }
	
	/**
	 * Protected, so only classes in this package or subclasses can fetch URLs. For example, with
	 * isQP() true, getURL(SGURLKey.USER_LOGIN_URL) returns the getUser route from mPRDUrl_QP, and
	 * with it false it returns the one from mPRDUrl. A key missing from the chosen table yields
	 * null, which callers must handle.
	 */
	protected static String getURL(String urlKey) {
		return SGProxy.getInstance().isQP() ? mPRDUrl_QP.get(urlKey) : mPRDUrl.get(urlKey);
	}
}
