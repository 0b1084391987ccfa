package com.ixderia.sgsdk.sguser.bean;

/**
 * Settings from the init reply and the float-ball configuration.
 */
public class SGInitConfigurationDataBean {

	private static String HelpData_contact = "";//客服联系方式
	private static String AddData_sns_url = "";//论坛地址
	private static String AddData_wx_pay_url = "";//微信支付地址
	private static String Functiondata_config = "";//悬浮球按钮配置

	public static String getHelpData_contact() {
		return HelpData_contact;
	}

	public static void setHelpData_contact(String helpData_contact) {
		HelpData_contact = helpData_contact;
	}

	public static String getAddData_sns_url() {
		return AddData_sns_url;
	}

	public static void setAddData_sns_url(String addData_sns_url) {
		AddData_sns_url = addData_sns_url;
	}

	public static String getAddData_wx_pay_url() {
		return AddData_wx_pay_url;
	}

	public static void setAddData_wx_pay_url(String addData_wx_pay_url) {
		AddData_wx_pay_url = addData_wx_pay_url;
	}

	public static String getFunctiondata_config() {
		return Functiondata_config;
	}

	public static void setFunctiondata_config(String functiondata_config) {
		Functiondata_config = functiondata_config;
	}
}
