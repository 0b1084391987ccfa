/*
 * Single shared holder for the current fast-login result. Every field and accessor is static, so
 * any code can set and read the same values without an instance. The text fields start empty and
 * the success flag starts false. Each value stays as it was last set until it is overwritten or
 * the process ends.
 */
package com.ixderia.sgsdk.sguser.bean;

public class SGFastLoginBean {

	/**
	 * Boxed, so it holds null if a caller passes null to the setter.
	 */
	private static Boolean isLoginSuccess = false;//登陆是否成功
	
	private static String mid = "";
	private static String username = "";
	private static String mobile = "";
	/**
	 * The password is kept as plain text in memory for as long as the process runs.
	 */
	private static String pwd = "";
	private static String gusername = "";
	private static String gsrvname = "";
	private static String guserid = "";
	private static String gviplev = "";
	/**
	 * Starts empty; reads before setToken is called return "".
	 */
	private static String token= "";

	public static Boolean getIsLoginSuccess() {
		return isLoginSuccess;
	}

	/**
	 * Changes the flag for every reader at once, because there is only one copy.
	 */
	public static void setIsLoginSuccess(Boolean isLoginSuccess) {
		SGFastLoginBean.isLoginSuccess = isLoginSuccess;
	}

	public static String getMid() {
		return mid;
	}

	public static void setMid(String mid) {
		SGFastLoginBean.mid = mid;
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		SGFastLoginBean.username = username;
	}

	public static String getMobile() {
		return mobile;
	}

	public static void setMobile(String mobile) {
		SGFastLoginBean.mobile = mobile;
	}

	public static String getPwd() {
		return pwd;
	}

	public static void setPwd(String pwd) {
		SGFastLoginBean.pwd = pwd;
	}

	public static String getGusername() {
		return gusername;
	}

	public static void setGusername(String gusername) {
		SGFastLoginBean.gusername = gusername;
	}

	public static String getGsrvname() {
		return gsrvname;
	}

	public static void setGsrvname(String gsrvname) {
		SGFastLoginBean.gsrvname = gsrvname;
	}

	public static String getGuserid() {
		return guserid;
	}

	public static void setGuserid(String guserid) {
		SGFastLoginBean.guserid = guserid;
	}

	public static String getGviplev() {
		return gviplev;
	}

	public static void setGviplev(String gviplev) {
		SGFastLoginBean.gviplev = gviplev;
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		SGFastLoginBean.token = token;
	}
	
	
	
}
