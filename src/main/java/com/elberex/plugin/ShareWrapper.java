package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

/**
 * Reports share results to the engine: invites (WeChat text) and shares (images, links).
 */
public class ShareWrapper {

	public enum SHARE_TYE {
		INVITE, SHARE
	}

	public static final String INVITE_SUCCESS_METHOD_NAME = "OnInviteSuccess";
	public static final String INVITE_CANCEL_METHOD_NAME = "OnInviteCancel";
	public static final String INVITE_FAIL_METHOD_NAME = "OnInviteFail";
	public static final String SHARE_SUCCESS_METHOD_NAME = "OnShareSuccess";
	public static final String SHARE_CANCEL_METHOD_NAME = "OnShareCancel";
	public static final String SHARE_FAIL_METHOD_NAME = "OnShareFail";

	public static void inviteSuccess(String gameObject) {
		UnityPlayer.UnitySendMessage(gameObject, INVITE_SUCCESS_METHOD_NAME, "");
	}

	public static void shareSuccess(String gameObject) {
		UnityPlayer.UnitySendMessage(gameObject, SHARE_SUCCESS_METHOD_NAME, "");
	}

	public static void inviteCancel(String gameObject) {
		UnityPlayer.UnitySendMessage(gameObject, INVITE_CANCEL_METHOD_NAME, "");
	}

	public static void shareCancel(String gameObject) {
		UnityPlayer.UnitySendMessage(gameObject, SHARE_CANCEL_METHOD_NAME, "");
	}

	public static void inviteFail(String gameObject, String msg) {
		UnityPlayer.UnitySendMessage(gameObject, INVITE_FAIL_METHOD_NAME, msg);
	}

	public static void shareFail(String gameObject, String msg) {
		UnityPlayer.UnitySendMessage(gameObject, SHARE_FAIL_METHOD_NAME, msg);
	}
}
