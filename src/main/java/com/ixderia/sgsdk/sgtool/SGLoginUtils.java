package com.ixderia.sgsdk.sgtool;

import android.text.TextUtils;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;

import java.security.SecureRandom;

/**
 * Input rules shared with the login screens, and the visitor account maker.
 */
public class SGLoginUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Password of 6~20 characters; a failure goes to the listener with code -1. */
	public static boolean checkCompleteForPsw(String password, SGHttpSimpleListener listener) {
		if (TextUtils.isEmpty(password)) {
			listener.onRequestCallback(-1, "密码不能为空");
			return false;
		}
		if (6 > password.length() || 20 < password.length()) {
			listener.onRequestCallback(-1, "请设置密码长度在6~20之间");
			return false;
		}
		return true;
	}

	/** Phone number of 11 characters starting with 1; a failure goes to the listener with code -1. */
	public static boolean checkCompleteForPhone(String phone, SGHttpSimpleListener listener) {
		if (TextUtils.isEmpty(phone)) {
			listener.onRequestCallback(-1, "手机号不能为空");
			return false;
		}
		if (11 != phone.length() || !phone.startsWith("1")) {
			listener.onRequestCallback(-1, "请输入正确的手机号");
			return false;
		}
		return true;
	}

	/** Visitor account: "yk" and 8 letters/digits (passes the account-register rules). */
	public static String CreateRandomUserName() {
		return "yk" + random(8);
	}

	/** Visitor password: 8 letters/digits. */
	public static String CreateRandomPassword() {
		return random(8);
	}

	private static String random(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
