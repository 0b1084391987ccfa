/*
 * Turns a numeric pay result code into the name of one of three Unity callback methods and sends
 * the message text to the given Unity game object with that method name.
 */
package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

public class IAPWrapper {

	public static final int PAYRESULT_SUCCESS = 0;
	public static final int PAYRESULT_FAIL = 1;
	public static final int PAYRESULT_CANCEL = 2;
	public static final int PAYRESULT_TIMEOUT = 3;
	
	public static final String PAY_SUCCESS_METHOD_NAME = "OnPaySuccess";
	public static final String PAY_FAIL_METHOD_NAME = "OnPayFail";
	public static final String PAY_CANCEL_METHOD_NAME = "OnPayCancel";
	
	public static void onPayResult(String gameName, int ret, String msg){
		String methodName = PAY_SUCCESS_METHOD_NAME;
		switch(ret){
		case PAYRESULT_SUCCESS : methodName = PAY_SUCCESS_METHOD_NAME;
			break;
		case PAYRESULT_FAIL : methodName = PAY_FAIL_METHOD_NAME;
			break;
		case PAYRESULT_CANCEL : methodName = PAY_CANCEL_METHOD_NAME;
			break;
			//sg的  支付失败和失败超时 都算失败, 所以都回调payfail
		case PAYRESULT_TIMEOUT : methodName = PAY_FAIL_METHOD_NAME;
			break;
		// Any code outside 0 to 3, for example 7, also lands on OnPayFail, so Unity never receives
		// a method name other than the three constants.
		default: methodName = PAY_FAIL_METHOD_NAME;
		}
		// The msg text is forwarded unchanged as the message argument.
		UnityPlayer.UnitySendMessage(gameName, methodName, msg);
	}
	
}
