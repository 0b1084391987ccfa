/*
 * String constants for saved logins: the map keys SGFileService uses for each account's name and
 * password, a saved-accounts file name, and a key for the switch-login flag.
 */
package com.ixderia.sgsdk.sgtool;

public class SGConstant {

	// SharePrefence存储相关

	public static final String SHAREPREFERENCE_FILE_NAME = "user_info";
	public static final String ACCOUNT_KEY = "account_value";// 账号标记
	public static final String PASSWORD_KEY = "pwd_value";// 密码标记

	public static final String FILE_NAME = "loginAccount.txt";// 存放账号密码的文档名称

	// 登陆相关

	public static final String ISSWITCHLOGIN = "is_switch_login";// 判断是否切换登陆



}
