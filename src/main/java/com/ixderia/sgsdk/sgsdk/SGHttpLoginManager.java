/*
 * Declares the SDK's account API and its one implementation, which turns each call into a signed
 * POST to a server endpoint. The outcome goes back through a listener, as the reply code plus
 * either an id or the server's message. Each request map gets a sig entry computed from the fields
 * added before it, and where a reply code is checked, only 2000 counts as success. The register,
 * visitor and fast-login paths write the account into SGFastLoginBean and the preferences file,
 * and later calls read that static state, so they act on whichever account signed in last. init
 * instead runs its own thread, decrypts the reply and signals the SDK manager with a Message, and
 * authOldMobile must succeed before authNewMobile because the second sends the retcode the first
 * stores.
 */
package com.ixderia.sgsdk.sgsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.soul.record.RecordAgent;
import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sgtool.DeviceUtil;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitAppKey;
import com.ixderia.sgsdk.sguser.bean.SGInitConfigurationDataBean;
import com.ixderia.sgsdk.sguser.bean.SGRetCodeBean;
import com.ixderia.sgsdk.sguser.httpmanager.SGJsonRequest;
import com.ixderia.sgsdk.sguser.httpmanager.SGRequestListener;
import com.ixderia.sgsdk.sguser.httpmanager.SGURLKey;
import com.ixderia.sgsdk.sguser.httpmanager.SGURLManager;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;
import com.ixderia.sgsdk.sguser.view.SGTreeMap;
import com.ixderia.sgsdkproject.sgtool.AES;
import com.ixderia.sgsdkproject.sgtool.MD5Utils;
import com.ixderia.sgsdkproject.sgtool.SGStreamTools;
import com.soulsdk.third.pay.SoulPay;

import org.json.JSONObject;

/**
 * Http入口管理，
 */
public interface SGHttpLoginManager {

    /**
     * Log tag for most messages here; init's failure branch logs the server text under a separate
     * tag.
     */
    public final static String TAG = "SGHttpLoginManager";

    /**
     * Returns at once after starting a worker thread; the outcome arrives as a Message with what 0
     * or 1, not through a listener.
     */
    void init(String appKey);

    /**
     * type is sent as given and is part of the signed fields; a successful reply gives the
     * listener the new mid.
     */
    void registerLogin(String userName, String password, String email, String type, SGHttpSimpleListener simpleListener);

    /**
     * Parameter order is email, userName, password, unlike registerLogin; the implementation fixes
     * the type sent.
     */
    void visitorLogin(String email, String userName, String password, SGHttpSimpleListener simpleListener);

    void fastLogin(String userName, String password, SGHttpSimpleListener simpleListener);

    /**
     * No username parameter: the account is whichever username the session bean holds.
     */
    void modifyPassword(String password, String newPassword, SGHttpSimpleListener simpleListener);

    void getPhoneCode(String mobile, String type,SGHttpSimpleListener simpleListener);

    void bandingPhone(String mobile, String verifyCode,SGHttpSimpleListener simpleListener);

    void unBandingPhone(String mobile, String verifyCode,SGHttpSimpleListener simpleListener);

    void getPhoneCodeFind(String username, String mobile,SGHttpSimpleListener simpleListener);

    void findBackPassword(String userName, String password, String mobile, String verifyCode, SGHttpSimpleListener simpleListener);

    /**
     * Takes no listener, so callers get no result; replies and errors are only logged.
     */
    void upReportData(String area, String gameId, String nickName, String vip);

    void smsCodeVerify(String mobile, String verify_code, String type,SGHttpSimpleListener simpleListener);

    void gameForum(SGHttpSimpleListener simpleListener);

    void adDataStatistics(String type,String data,SGHttpSimpleListener simpleListener);

    void getPhoneRegisterSms(String mobile,SGHttpSimpleListener simpleListener);

    void getOldToNewPhoneSms(String type,String mobile,SGHttpSimpleListener simpleListener);

    /**
     * Stores the reply's retcode, which authNewMobile then sends, so the two must run in this
     * order.
     */
    void authOldMobile(String verify_code, String mobile,SGHttpSimpleListener simpleListener);

    void authNewMobile(String mobile, String verify_code,SGHttpSimpleListener simpleListener);

    /**
     * Sends device identifiers and a timestamp only; no account field is involved.
     */
    void determineNewUser(SGHttpSimpleListener simpleListener);

    /**
     * Reports to its listener only on failure; a successful reply may instead create the floating
     * window.
     */
    void getFloatWindowCount(SGHttpSimpleListener simpleListener);

    public class Factory {

        /**
         * Returns a new instance on each call; instances keep no fields, so all of them share the
         * same account state held in the static beans.
         */
        public static SGHttpLoginManager create() {
            return new SGHttpLoginManagerImpl();
        }
    }


    /**
     * Each method builds its own request map and listener; anything that outlives a call goes to
     * static beans or the shared preferences file.
     */
    public class SGHttpLoginManagerImpl implements SGHttpLoginManager {


        public SGHttpLoginManagerImpl() {
        }

        @Override
        public void init(final String appKey) {

            //参数
            SGTreeMap map =new SGTreeMap();
            // The appKey argument is sent here but this method does not store it; the other
            // requests read their key from SGInitAppKey.
            map.putString("appkey",appKey);
            map.putString("channel", DeviceUtil.getChannel(SGAppUtils.getAppContext()));
            map.putString("imei",DeviceUtil.getIMEI(SGAppUtils.getAppContext()));
            map.putString("ip",DeviceUtil.getLocalIpAddress(SGAppUtils.getAppContext()));
            map.putString("network",DeviceUtil.getNetWorkTypeName(SGAppUtils.getAppContext()));
            map.putString("platform",DeviceUtil.getOSType());
            map.putString("systemver",DeviceUtil.getOSVersion());
            map.putString("model",DeviceUtil.getModel());
            map.putString("imsi",DeviceUtil.getImsi(SGAppUtils.getAppContext()));
            // Empty fields are still sent and signed, so removing one changes the computed sig.
            map.putString("bundledid","");
            map.putString("language","");
            map.putString("sdkver","1.1");
            map.putString("adsdkver","");
            map.putString("usersdkver","");
            map.putString("paysdkver","1.4");
            // sig is the MD5 helper's result over the map as filled at this point, so every field
            // above is covered and any field put after this line would be sent outside it.
            map.putString("sig", MD5Utils.getMD5String(map));

            // The map is copied into a JSONObject before the thread starts; the thread only sends
            // its string form.
            final JSONObject object = new JSONObject(map);
            SGLogUtils.d(TAG,object.toString());
            // One Message is built here and filled on the worker thread: what is 0 for a 2000
            // reply and 1 for every other outcome, exceptions included.
            final Message msg = new Message();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocks this worker thread until the raw reply bytes arrive; the body is
                    // posted to the PHONE_LOGIN_URL endpoint.
                    final byte[] res = SGStreamTools.SendRequest(SGURLManager.getURL(SGURLKey.PHONE_LOGIN_URL), object.toString());
                    final String key = "AES_RESPONSE_KEY_PLACEHOLDER";
                    String initResponse = null;
                    try {
                        // Decryption, parsing and field reads share one try block, so an
                        // undecryptable reply, malformed JSON or a missing object all end in the
                        // catch and report what = 1.
                        initResponse = AES.decrypt(res,key.getBytes());
                        JSONObject dataObject = new JSONObject(initResponse);
                        // optInt gives 0 when code is absent or not numeric, which takes the
                        // failure branch.
                        int code = dataObject.optInt("code");
                        String codemsg = dataObject.optString("codemsg");
                        SGLogUtils.d(TAG, initResponse);
                        if (2000 == code) {
                            // helpdata must be an object on a 2000 reply: optJSONObject returns
                            // null otherwise and the chained call throws, which the catch turns
                            // into what = 1.
                            String contact = dataObject.optJSONObject("helpdata").optString("contact");
                            SGInitConfigurationDataBean.setHelpData_contact(contact);
                            String sns_url = dataObject.optString("sns_url");
                            String wx_pay_url = dataObject.optString("wx_pay_url");
                            // The same wx_pay_url value goes to the pay module and to the
                            // configuration bean, so readers of either see one URL.
                            SoulPay.setWXPAYurl(wx_pay_url);
                            SGLogUtils.d(TAG, wx_pay_url);
                            SGInitConfigurationDataBean.setAddData_sns_url(sns_url);
                            SGInitConfigurationDataBean.setAddData_wx_pay_url(wx_pay_url);
                            msg.what = 0;
                            // handleMessage is called directly on this worker thread rather than
                            // posted through a Handler, so whatever it does runs off the main
                            // thread.
                            SGSDKManager.handleMessage(msg);
                        } else {
                            msg.what = 1;
                            SGSDKManager.handleMessage(msg);
                            // The server's message is only logged; the caller learns of the
                            // failure solely through what = 1.
                            SGLogUtils.d("SGSDKInitData", codemsg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        msg.what = 1;
                        SGSDKManager.handleMessage(msg);
                    }
                }
            }).start();
        }

        /**
         * Registers an account and, on a 2000 reply, signs it in locally by the same steps as
         * fastLogin: fill the session bean, save to preferences, then call the listener.
         */
        @Override
        public void registerLogin(String userName, final String password, String email, String type, final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("channel", DeviceUtil.getChannel(SGAppUtils.getAppContext()));
            map.putString("imei",DeviceUtil.getIMEI(SGAppUtils.getAppContext()));
            map.putString("ip",DeviceUtil.getLocalIpAddress(SGAppUtils.getAppContext()));
            map.putString("network",DeviceUtil.getNetWorkTypeName(SGAppUtils.getAppContext()));
            map.putString("platform",DeviceUtil.getOSType());
            // Only the MD5 of the password is sent; the plain value stays in the closure and is
            // stored after a successful reply.
            map.putString("pwd",MD5Utils.getMD5String(password));
            map.putString("type",type);
            map.putString("username",userName);
            map.putString("sig", MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.USER_REGISTER_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    final int code = response.optInt("code");
                    final String codemsg = response.optString("codemsg");

                    if(2000 == code){

                        // Starts the floating-window config request with a no-op listener, so its
                        // failures are dropped; on success that request shows the window by
                        // itself, apart from this branch.
                        getFloatWindowCount((floatCode, floatMsg) -> { });

                        // data must be an object on a 2000 reply; each field read gives an empty
                        // string when the key is missing.
                        String mid = response.optJSONObject("data").optString("mid");
                        String token = response.optJSONObject("data").optString("token");
                        String username = response.optJSONObject("data").optString("username");
                        // The session bean is filled before the listener runs, so the callback and
                        // any later request see this mid, token and username.
                        SGFastLoginBean.setMid(mid);
                        SGFastLoginBean.setToken(token);
                        SGFastLoginBean.setUsername(username);
                        SGFastLoginBean.setPwd(password);
                        // Saves the account to the private preferences file; ISSWITCHLOGIN is set
                        // to false on each of the three login paths' success branch.
                        final SharedPreferences sharedPreferences = SGAppUtils.getAppContext()
                                .getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(SGConstant.PASSWORD_KEY, password);
                        editor.putString(SGConstant.ACCOUNT_KEY, username);
                        editor.putBoolean(SGConstant.ISSWITCHLOGIN, false);
                        SGFastLoginBean.setIsLoginSuccess(true);
                        // commit writes synchronously, so the account is stored before the
                        // listener is told; the login flag is set just before it.
                        editor.commit();
                        // Success hands back the mid: a reply with code 2000 and data.mid "123"
                        // gives (2000, "123"); any other code gives (code, codemsg).
                        simpleListener.onRequestCallback(code,mid);
                        SGLogUtils.showToast(SGAppUtils.getAppContext(),"注册成功");
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    // Request failures report -1 with the error text in place of a server code.
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.USER_REGISTER_URL),map);
        }

        /**
         * Same flow as registerLogin, but the server type is fixed and an email is sent with the
         * account fields.
         */
        @Override
        public void visitorLogin(String email, String userName, final String password, final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey", SGInitAppKey.getAppkey());
            map.putString("username",userName);
            map.putString("pwd",MD5Utils.getMD5String(password));
            map.putString("imei",DeviceUtil.getIMEI(SGAppUtils.getAppContext()));
            map.putString("email",email);
            // type is hardcoded to "4", so callers cannot choose it; getPhoneRegisterSms sends the
            // same value.
            map.putString("type","4");
            map.putString("ip",DeviceUtil.getLocalIpAddress(SGAppUtils.getAppContext()));
            map.putString("platform",DeviceUtil.getOSType());
            map.putString("network",DeviceUtil.getNetWorkTypeName(SGAppUtils.getAppContext()));
            map.putString("channel",DeviceUtil.getChannel(SGAppUtils.getAppContext()));

            // Signed after all ten fields, channel included; no sdk version fields are sent on
            // this path.
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.VISITORS_LOGIN));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){

                        getFloatWindowCount((floatCode, floatMsg) -> { });

                        String mid = response.optJSONObject("data").optString("mid");
                        String token = response.optJSONObject("data").optString("token");
                        String username = response.optJSONObject("data").optString("username");
                        SGFastLoginBean.setMid(mid);
                        SGFastLoginBean.setToken(token);
                        SGFastLoginBean.setUsername(username);
                        SGFastLoginBean.setPwd(password);
                        SharedPreferences sharedPreferences = SGAppUtils.getAppContext()
                                .getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(SGConstant.PASSWORD_KEY, password);
                        editor.putString(SGConstant.ACCOUNT_KEY, username);
                        editor.putBoolean(SGConstant.ISSWITCHLOGIN, false);
                        SGFastLoginBean.setIsLoginSuccess(true);
                        editor.commit();
                        // Reads the mid back from the bean set just above, so it equals data.mid
                        // from this reply.
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.VISITORS_LOGIN),map);
        }

        /**
         * Signs in with a username and password; on success it fills the session bean, including
         * mobile, which among the login paths only this one reads from the reply.
         */
        @Override
        public void fastLogin(String userName, String password, final SGHttpSimpleListener simpleListener) {
            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            // The password is trimmed before hashing, so " abc " is sent as the hash of "abc"; a
            // null password throws here before any request is made.
            map.putString("pwd", MD5Utils.getMD5String(password.trim()));
            map.putString("username", userName);
            // The sig is computed before the log copy is made, so it still covers pwd even though
            // pwd is removed from that copy.
            map.putString("sig", MD5Utils.getMD5String(map));
            JSONObject object = new JSONObject(map);
            // keep the password hash out of the log
            object.remove("pwd");
            SGLogUtils.d(TAG,"登录Request：" + object.toString());
            // The request is built from map, not the log copy, so pwd is still sent.
            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {
                    SGLogUtils.d(TAG,"登录Response："+response.toString());
                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        getFloatWindowCount((floatCode, floatMsg) -> { });

                        String mid = response.optJSONObject("data").optString("mid");
                        String token = response.optJSONObject("data").optString("token");
                        // mobile may be empty; getPhoneCode treats an empty mobile in the bean as
                        // no bound phone.
                        String mobile = response.optJSONObject("data").optString("mobile");
                        String username = response.optJSONObject("data").optString("username");
                        SGFastLoginBean.setMid(mid);
                        SGFastLoginBean.setToken(token);
                        SGFastLoginBean.setMobile(mobile);
                        SGFastLoginBean.setUsername(username);
                        // The bean and preferences keep the password exactly as passed, untrimmed
                        // and unhashed.
                        SGFastLoginBean.setPwd(password);
                        SharedPreferences sharedPreferences = SGAppUtils.getAppContext()
                                .getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(SGConstant.PASSWORD_KEY, password);
                        editor.putString(SGConstant.ACCOUNT_KEY, username);
                        editor.putBoolean(SGConstant.ISSWITCHLOGIN, false);
                        SGFastLoginBean.setIsLoginSuccess(true);
                        editor.commit();
                        simpleListener.onRequestCallback(code,mid);
                        // The toast comes after the listener callback, so it shows once the caller
                        // has been told.
                        SGLogUtils.showToast(SGAppUtils.getAppContext(),"登录成功");

                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.USER_LOGIN_URL),map);
        }

        /**
         * Changes the password of the account in the session bean; username comes from that bean,
         * so a login must have filled it first.
         */
        @Override
        public void modifyPassword(String password, String newPassword, final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            // Old and new passwords are both sent only as MD5 hashes, and both are signed.
            map.putString("new_pwd", MD5Utils.getMD5String(newPassword));
            map.putString("pwd", MD5Utils.getMD5String(password));
            map.putString("username", SGFastLoginBean.getUsername());
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.USER_MODIFY_PASSWORD_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        String mid = response.optJSONObject("data").optString("mid");
                        // Only the in-memory bean gets the new password, which gameForum then
                        // hashes; the preferences file keeps the value saved at login.
                        SGFastLoginBean.setPwd(newPassword);
                        simpleListener.onRequestCallback(code,mid);
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.USER_MODIFY_PASSWORD_URL),map);
        }

        /**
         * Requests an SMS code for the session username; the caller's type is used only when the
         * bean already holds a mobile.
         */
        @Override
        public void getPhoneCode(String mobile, String type,final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mobile", mobile);
            // With a null or empty bean mobile, type is forced to "0": after unBandingPhone sets
            // mobile to "", a call with type "1" still sends "0".
            if(SGFastLoginBean.getMobile() == null || SGFastLoginBean.getMobile().equals("")){
                map.putString("type", "0");
            }else{
                map.putString("type", type);
            }

            map.putString("username", SGFastLoginBean.getUsername());
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.GET_PHONE_CODE_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    final int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        // On success the listener gets the session mid, not any field of the
                        // reply; the same holds for the later SMS and verification methods.
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.GET_PHONE_CODE_URL),map);
        }

        /**
         * Binds a mobile to the session username using a verification code, and on success records
         * that mobile in the bean.
         */
        @Override
        public void bandingPhone(String mobile, String verifyCode,final SGHttpSimpleListener simpleListener) {
            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mobile", mobile);
            map.putString("username", SGFastLoginBean.getUsername());
            map.putString("verify_code",verifyCode);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.USER_BANDING_PHONE_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        String mid = response.optJSONObject("data").optString("mid");
                        // Once set, later getPhoneCode calls forward their own type instead of
                        // "0".
                        SGFastLoginBean.setMobile(mobile);
                        simpleListener.onRequestCallback(code,mid);
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.USER_BANDING_PHONE_URL),map);
        }

        /**
         * Unbinds the mobile from the session username, using a verification code.
         */
        @Override
        public void unBandingPhone(String mobile, String verifyCode, final SGHttpSimpleListener simpleListener) {
            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mobile", mobile);
            map.putString("username", SGFastLoginBean.getUsername());
            map.putString("verify_code",verifyCode);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.USER_UNBANDING_PHONE_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        String mid = response.optJSONObject("data").optString("mid");
                        // An empty string rather than null; getPhoneCode's check treats both as no
                        // bound phone.
                        SGFastLoginBean.setMobile("");
                        simpleListener.onRequestCallback(code,mid);
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.USER_UNBANDING_PHONE_URL),map);
        }

        /**
         * Takes the username as an argument instead of from the session bean, fixes type at "2",
         * and posts to the same endpoint as getPhoneCode.
         */
        @Override
        public void getPhoneCodeFind(String username, String mobile,final SGHttpSimpleListener simpleListener) {
            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mobile", mobile);
            // Unlike getPhoneCode, type is never taken from the caller or the bean here.
            map.putString("type","2");
            map.putString("username", username);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.GET_PHONE_CODE_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    final int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.GET_PHONE_CODE_URL),map);
        }

        /**
         * Resets a password with a verification code; nothing is stored locally on success, so the
         * new password reaches the bean only on the next login.
         */
        @Override
        public void findBackPassword(String userName, String password, String mobile, String verifyCode,final SGHttpSimpleListener simpleListener) {
            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mobile", mobile);
            // Trimmed before hashing as in fastLogin, so surrounding spaces never reach the
            // server.
            map.putString("pwd", MD5Utils.getMD5String(password.trim()));
            map.putString("username", userName);
            map.putString("verify_code",verifyCode);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.USER_FIND_PASSWORD_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.USER_FIND_PASSWORD_URL),map);
        }

        /**
         * Reports game-side player data tied to the session mid, with no listener and no check of
         * the reply code.
         */
        @Override
        public void upReportData(String area, String gameId, String nickName, String vip) {

            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            // mid comes from the session bean, so the report belongs to the last account that
            // signed in.
            map.putString("mid", SGFastLoginBean.getMid());
            map.putString("area", area);
            map.putString("gameid", gameId);
            map.putString("nickname", nickName);
            map.putString("vip",vip);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.GAME_DATA_UP));
                    SGLogUtils.d(TAG, "Response：" + response.toString());
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    // Request errors are only logged; callers have no way to see them.
                    SGLogUtils.d(TAG, errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.GAME_DATA_UP),map);
        }

        /**
         * Checks an SMS code with the server; unlike the other requests it sends no appkey.
         */
        @Override
        public void smsCodeVerify(String mobile, String verify_code, String type, final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            // With no appkey, the signed set is just mobile, type and verify_code.
            map.putString("mobile", mobile);
            map.putString("type", type);
            map.putString("verify_code", verify_code);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.SMS_VER_CODE_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.SMS_VER_CODE_URL),map);

        }

        /**
         * Sends the session account's mid, username and password hash, all read from the bean.
         */
        @Override
        public void gameForum(final SGHttpSimpleListener simpleListener) {
            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mid", SGFastLoginBean.getMid());
            map.putString("username", SGFastLoginBean.getUsername());
            // Hashes the plain password kept in the bean, which a login or a successful
            // modifyPassword sets; a value set by neither is what gets hashed.
            map.putString("pwd",MD5Utils.getMD5String(SGFastLoginBean.getPwd()));
            map.putString("sig", MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.GAME_FORUM_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.GAME_FORUM_URL),map);

        }

        /**
         * Sends an ad event with a caller-chosen type and data string.
         */
        @Override
        public void adDataStatistics(String type, String data, final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            // The app key goes under "adappkey" here, not "appkey", and the sig is computed over
            // that name.
            map.putString("adappkey",SGInitAppKey.getAppkey());
            map.putString("type", type);
            map.putString("data", data);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.AD_DATA_STATISTICS));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.AD_DATA_STATISTICS),map);
        }

        /**
         * Requests a registration SMS for a mobile, without any username.
         */
        @Override
        public void getPhoneRegisterSms(String mobile,final SGHttpSimpleListener simpleListener) {

            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mobile", mobile);
            // type is fixed at "4"; callers cannot change it.
            map.putString("type","4");
            map.putString("sig", MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.GET_PHONE_REQUEST_SMS_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.GET_PHONE_REQUEST_SMS_URL),map);
        }

        /**
         * Requests an SMS code for a mobile-change step, without any username.
         */
        @Override
        public void getOldToNewPhoneSms(String type, String mobile,final SGHttpSimpleListener simpleListener) {

            SGTreeMap map =new SGTreeMap();
            map.putString("appkey",SGInitAppKey.getAppkey());
            map.putString("mobile", mobile);
            // type is passed through unchanged, unlike getPhoneCode, which may replace it with
            // "0".
            map.putString("type",type);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.UNBANDING_OLD_PHONE_GET_SMS_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }

                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.UNBANDING_OLD_PHONE_GET_SMS_URL),map);

        }

        /**
         * Verifies the old mobile with its SMS code; a successful reply must carry a data object
         * holding retcode.
         */
        @Override
        public void authOldMobile(String verify_code, String mobile, final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey", SGInitAppKey.getAppkey());
            map.putString("mobile",mobile);
            map.putString("verify_code",verify_code);
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.AUTH_OLD_MOBILE_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        // Stores the server's retcode for authNewMobile; if this branch never
                        // runs, authNewMobile sends whatever SGRetCodeBean held before.
                        String ret_code = response.optJSONObject("data").optString("retcode");
                        SGRetCodeBean.setRetCode(ret_code);
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }

                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.AUTH_OLD_MOBILE_URL),map);

        }

        /**
         * Verifies the new mobile with its SMS code and the retcode from the old-mobile step.
         */
        @Override
        public void authNewMobile(String mobile, String verify_code, final SGHttpSimpleListener simpleListener) {


            //参数
            SGTreeMap map =new SGTreeMap();
            map.putString("appkey", SGInitAppKey.getAppkey());
            map.putString("mobile",mobile);
            map.putString("verify_code",verify_code);
            // Read at call time, so it is the retcode from the most recent successful
            // authOldMobile.
            map.putString("ret_code",SGRetCodeBean.getRetCode());
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.AUTH_NEW_MOBILE_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.AUTH_NEW_MOBILE_URL),map);

        }

        /**
         * Asks the server about this device rather than an account: no appkey, username or mid is
         * sent.
         */
        @Override
        public void determineNewUser(final SGHttpSimpleListener simpleListener) {

            //参数
            SGTreeMap map =new SGTreeMap();
            // The first field comes from the record module's helper, not from DeviceUtil.
            map.putString("auit", RecordAgent.getAuit(SGAppUtils.getAppContext()));
            map.putString("app_token",DeviceUtil.getAppToken(SGAppUtils.getAppContext()));
            map.putString("phone_token",DeviceUtil.getPhoneToken(SGAppUtils.getAppContext()));
            map.putString("imei",DeviceUtil.getIMEI(SGAppUtils.getAppContext()));
            map.putString("platform",DeviceUtil.getOSType());
            // The timestamp is signed with the rest, so the sig changes whenever the time value
            // does, even on the same device.
            map.putString("timestamp",DeviceUtil.getTime());

            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.DETERMINE_NEW_USER_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        simpleListener.onRequestCallback(code,SGFastLoginBean.getMid());
                    }else{
                        simpleListener.onRequestCallback(code,codemsg);
                    }
                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.DETERMINE_NEW_USER_URL),map);

        }

        /**
         * Fetches the floating-ball configuration; on success it stores config and may show the
         * window, and the listener is only called on failure.
         */
        @Override
        public void getFloatWindowCount(final SGHttpSimpleListener simpleListener) {
            SGTreeMap map =new SGTreeMap();
            // Signed over appkey alone.
            map.putString("appkey", SGInitAppKey.getAppkey());
            map.putString("sig",MD5Utils.getMD5String(map));

            SGJsonRequest.sendPostRequest(new SGRequestListener() {
                @Override
                public void onSuccessRequest(JSONObject response) {

                    SGLogUtils.d(TAG, "url：" + SGURLManager.getURL(SGURLKey.GET_FLOAT_WINDOW_COUNT_URL));
                    SGLogUtils.d(TAG, "Response：" + response.toString());

                    int code = response.optInt("code");
                    String codemsg = response.optString("codemsg");

                    if(2000 == code){
                        // functiondata must be an object on a 2000 reply; a missing config reads
                        // as "", which is stored and shows no window.
                        String config = response.optJSONObject("functiondata").optString("config");
                        SGInitConfigurationDataBean.setFunctiondata_config(config);
                        // An empty config leaves the window hidden; any other value creates it
                        // with the application context.
                        if(config != null && config.length() != 0){
                            SGFloatBallWindowManager.createFloatWindow(SGAppUtils.getAppContext().getApplicationContext());
                        }
                    }else{
                        // Success sends nothing to the listener, so the no-op listeners on the
                        // login paths only ever discard failure reports.
                        simpleListener.onRequestCallback(code,codemsg);
                    }

                }
                @Override
                public void onErrorRequest(String errorMessage) {
                    // As elsewhere, request failures report -1 with the error text.
                    simpleListener.onRequestCallback(-1,errorMessage);
                }
            }, SGAppUtils.getAppContext(),SGURLManager.getURL(SGURLKey.GET_FLOAT_WINDOW_COUNT_URL),map);

        }
    }
}
