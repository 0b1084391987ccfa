/*
 * String keys naming each server endpoint the user module calls; SGPRDURLManager uses them to
 * index its two URL tables. Each value equals its constant's name, so the keys are distinct and
 * readable, and a lookup matches by string equality.
 */
package com.ixderia.sgsdk.sguser.httpmanager;

public class SGURLKey {

    /**
     * Account-management endpoints: password change, phone bind and unbind, password recovery, and
     * the check for whether a user is already registered.
     */
    public static final String USER_MODIFY_PASSWORD_URL = "USER_MODIFY_PASSWORD_URL";
    public static final String USER_BANDING_PHONE_URL = "USER_BANDING_PHONE_URL";
    public static final String USER_UNBANDING_PHONE_URL = "USER_UNBANDING_PHONE_URL";
    public static final String USER_FIND_PASSWORD_URL = "USER_FIND_PASSWORD_URL";
    public static final String DETERMINE_NEW_USER_URL = "DETERMINE_NEW_USER_URL";

    /**
     * Login, registration, SMS verification, support, forum, payment, ad statistics and
     * floating-window endpoints. Every constant in this class has a URL in both of
     * SGPRDURLManager's tables.
     */
    public static final String PHONE_LOGIN_URL = "PHONE_LOGIN_URL";
    public static final String USER_LOGIN_URL = "USER_LOGIN_URL";
    public static final String USER_REGISTER_URL = "USER_REGISTER_URL";
    public static final String GET_PHONE_CODE_URL = "GET_PHONE_CODE_URL";
    public static final String CONNECTION_CUSTOMER_SERVICE_URL = "CONNECTION_CUSTOMER_SERVICE_URL";
    public static final String GAME_FORUM_URL = "GAME_FORUM_URL";
    public static final String GAME_DATA_UP = "GAME_DATA_UP";
    public static final String SMS_VER_CODE_URL = "SMS_VER_CODE_URL";
    public static final String ALIPAY_SERVICE = "ALIPAY_SERVICE";
    public static final String WXPAY_SERVICE = "WXPAY_SERVICE";
    public static final String AD_DATA_STATISTICS = "AD_DATA_STATISTICS";
    public static final String VISITORS_LOGIN = "VISITORS_LOGIN";
    public static final String GET_PHONE_REQUEST_SMS_URL = "GET_PHONE_REQUEST_SMS_URL";
    public static final String UNBANDING_OLD_PHONE_GET_SMS_URL = "UNBANDING_OLD_PHONE_GET_SMS_URL";
    public static final String AUTH_OLD_MOBILE_URL = "AUTH_OLD_MOBILE_URL";
    public static final String AUTH_NEW_MOBILE_URL = "AUTH_NEW_MOBILE_URL";
    public static final String GET_FLOAT_WINDOW_COUNT_URL = "GET_FLOAT_WINDOW_COUNT_URL";
}
