package com.ixderia.sgsdk.sguser.bean;

public class SGRetCodeBean {

	private static String RetCode = "";//验证旧手机后返回的凭证

	public static String getRetCode() {
		return RetCode;
	}

	public static void setRetCode(String retCode) {
		SGRetCodeBean.RetCode = retCode;
	}
}
