/*
 * Static entry point for a game SDK: init records the activity as the shared context, sets up the
 * request queue and app key, and sends an init request, and every later call reads that context
 * through SGAppUtils. Most network methods follow one pattern: run local input checks, test
 * connectivity, then forward to the login manager that SGHttpLoginManager.Factory.create()
 * returns, or report code -1 with a message to the caller's listener. Elsewhere in this class a
 * reply code of 2000 means success. showLoginView decides between the login screen, a silent
 * relogin with saved credentials, or a server new-user check, using a marker file and saved
 * preferences. Static fields hold the preferences, the init handler and the first login callback.
 */
package com.ixderia.sgsdk.sgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sgapp.SGVolleyQueue;
import com.ixderia.sgsdk.sgpay.SGPayActivity;
import com.ixderia.sgsdk.sgtool.DeviceUtil;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sgtool.SGLoginUtils;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitAppKey;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGForumActivity;
import com.ixderia.sgsdk.sguser.httpmanager.SGURLManager;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.interfaces.SGSwitchLoginCallBack;
import com.ixderia.sgsdk.sguser.service.SGFloatWindowService;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;
import com.ixderia.sgsdk.sguser.view.SGFloatPopupWindow;
import com.ixderia.sgsdkproject.sgtool.UNetworkUtils;
import com.soulsdk.third.pay.SoulPay;
import com.soulsdk.third.util.PayCallBack;

import java.util.List;

public class SGSDKManager {

    private static final String TAG = "SGSDKManager";
    /**
     * Reassigned from the shared preferences file in initData and again in the enterGame success
     * path before it writes the saved credentials.
     */
    private static SharedPreferences preferences;
    /**
     * Assigned only in init and only when the network is available. Its no-argument constructor
     * binds it to the looper of the thread that calls init, so handleMessage needs an earlier init
     * on a looper thread that saw a network.
     */
    private static Handler mHandler;
    public static Boolean isFirsVisitorLogin = false;
    public static String type = "0";
    /**
     * Set only by showLoginView. switchAccount reuses it whenever it is non-null, so after the
     * first showLoginView a callback passed to switchAccount is ignored.
     */
    public static SGLoginCallBack loginCallBacks;

    //测试环境 true   正式环境 false
    public static void setDebug(boolean isDebug) {
        // Chooses the URL environment by name, stg for the test flag and prd otherwise, and gives
        // the same flag to the payment library.
        SGURLManager.initURLMgr(isDebug ? "stg" : "prd");
        SoulPay.setDebug(isDebug);
    }

    /**
     * Stores the callback for later account switches before running the login decision in
     * initData.
     */
    public static void showLoginView(SGLoginCallBack loginCallBack) {
        loginCallBacks = loginCallBack;
        initData(loginCallBack);

    }


    /**
     * Only hands the callback to the float popup window; no request is sent and no network check
     * is made here.
     */
    public static void switchLogin(SGSwitchLoginCallBack switchLoginCallBack) {
        SGFloatPopupWindow.setSwitchLogin(switchLoginCallBack);
    }


    public static void switchAccount(SGLoginCallBack loginCallBack) {
        // Persists the switch flag so a later initData skips the silent relogin and opens the
        // login screen while the flag stays true.
        SharedPreferences mPreferences = SGAppUtils.getAppContext().getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(SGConstant.ISSWITCHLOGIN, true);
        // Marks the session as not logged in before the editor is committed, so the bean changes
        // even if the commit returns false.
        SGFastLoginBean.setIsLoginSuccess(false);
        editor.commit();

        // Reuses the stored callback when one exists; otherwise the whole showLoginView decision
        // runs with the new callback.
        if (loginCallBacks != null) {
            SGLoginActivity.actionStart(SGAppUtils.getAppContext(), false, loginCallBacks);

        } else {
            showLoginView(loginCallBack);
        }

    }


    /**
     * Starts the payment activity from the shared context and passes every argument through
     * unchanged; nothing is validated here.
     */
    public static void showPayView(String userId, String serverName, String gameOrder, String goods, String body, double price, PayCallBack payCallBack) {
        SGPayActivity.actionStart(SGAppUtils.getAppContext(), userId, serverName, gameOrder, goods, body, price, payCallBack);
    }


    public static void init(Activity activity, String appKey) {
        // The context stored here must be an Activity, because initData casts it back to Activity
        // to run code on the UI thread.
        SGAppUtils.setAppContext(activity);
        SGVolleyQueue.init(activity);
        SGInitAppKey.setAppkey(appKey);
        // When offline, no init request is sent and mHandler stays unset, so only the log line and
        // a toast record the failure.
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            // The handler below is created right after the request is sent. It turns message what
            // 0 into a success toast and what 1 into a failure toast and ignores any other value.
            SGHttpLoginManager.Factory.create().init(appKey);

            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            SGLogUtils.showToast(SGAppUtils.getAppContext(), "初始化成功");
                            break;
                        case 1:
                            SGLogUtils.showToast(SGAppUtils.getAppContext(), "初始化失败");

                            break;
                        default:
                            break;
                    }

                }

            };
        } else {
            SGLogUtils.d(TAG, "初始化失败 网络连接失败，请检查网络设置");
            Toast.makeText(SGAppUtils.getAppContext(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Forwards the message to the handler from init; it needs init to have run while online, or
     * mHandler is still null.
     */
    public static void handleMessage(Message message) {
        mHandler.sendMessage(message);
    }

    public static void registerLogin(String userName, String password, String email, String type, SGHttpSimpleListener httpSimpleListener) {
        // The password is checked before the network. When checkCompleteForPsw returns false this
        // method sends nothing further, and any report to the listener is left to that check.
        // userName, email and type are not checked locally.
        boolean completeForPsw = SGLoginUtils.checkCompleteForPsw(password, httpSimpleListener);
        if (completeForPsw) {
            boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
            if (networkConnected) {
                SGHttpLoginManager.Factory.create().registerLogin(userName, password, email, type, httpSimpleListener);
            } else {
                httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
            }

        }

    }

    public static void fastLogin(String userName, String pwd, SGHttpSimpleListener httpSimpleListener) {

        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            // Checks run in this order: network, then an empty account name, then the password
            // rule. The first failure decides the message, so an offline call with an empty name
            // reports the network error.
            if (!TextUtils.isEmpty(userName)) {
                boolean completeForPsw = SGLoginUtils.checkCompleteForPsw(pwd, httpSimpleListener);
                if (completeForPsw) {
                    SGHttpLoginManager.Factory.create().fastLogin(userName, pwd, httpSimpleListener);

                }
            } else {
                httpSimpleListener.onRequestCallback(-1, "账号不能为空");
            }
        } else {
            httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }


    }

    public static void autoLogin(SGHttpSimpleListener httpSimpleListener) {
        // Uses the account and password saved by a successful enterGame. Missing keys default to
        // empty strings and are reported as -1. Unlike fastLogin, the saved password does not go
        // through checkCompleteForPsw.
        SharedPreferences preferences = SGAppUtils.getAppContext().getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String accountValue = preferences.getString(SGConstant.ACCOUNT_KEY, "");
        String pwdValue = preferences.getString(SGConstant.PASSWORD_KEY, "");
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            if (!TextUtils.isEmpty(accountValue) && !TextUtils.isEmpty(pwdValue)) {
                SGHttpLoginManager.Factory.create().fastLogin(accountValue, pwdValue, httpSimpleListener);
            } else {
                httpSimpleListener.onRequestCallback(-1, "用户名或密码不能为空");
            }
        } else {
            httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }


    }

    public static void modifyPassword(String oldPassword, String newPassword, SGHttpSimpleListener httpSimpleListener) {
        // Both passwords must pass the same rule before connectivity is tested. Checking stops at
        // the first failure, so a bad old password hides any problem with the new one.
        boolean completedOldPsw = SGLoginUtils.checkCompleteForPsw(oldPassword, httpSimpleListener);
        if (completedOldPsw) {
            boolean completedNewPsw = SGLoginUtils.checkCompleteForPsw(newPassword, httpSimpleListener);
            if (completedNewPsw) {
                boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
                if (networkConnected) {
                    SGHttpLoginManager.Factory.create().modifyPassword(oldPassword, newPassword, httpSimpleListener);
                } else {
                    httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
                }
            }
        }
    }

    public static void getPhoneCode(String phoneNumber, String type, SGHttpSimpleListener httpSimpleListener) {
        // Only the phone number is validated locally; type goes to the server unchanged.
        boolean completedPhone = SGLoginUtils.checkCompleteForPhone(phoneNumber, httpSimpleListener);
        if (completedPhone) {
            boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
            if (networkConnected) {
                SGHttpLoginManager.Factory.create().getPhoneCode(phoneNumber, type, httpSimpleListener);
            } else {
                httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
            }

        }

    }


    public static void getPhoneCodeFind(String userName, String phoneNumber, SGHttpSimpleListener httpSimpleListener) {
        // An empty account name is rejected with -1 before the phone number or the network is
        // checked.
        if (!TextUtils.isEmpty(userName)) {
            boolean completedPhone = SGLoginUtils.checkCompleteForPhone(phoneNumber, httpSimpleListener);
            if (completedPhone) {
                boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
                if (networkConnected) {
                    SGHttpLoginManager.Factory.create().getPhoneCodeFind(userName, phoneNumber, httpSimpleListener);
                } else {
                    httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
                }
            }
        } else {
            httpSimpleListener.onRequestCallback(-1, "账号不能为空");
        }
    }

    //绑定手机号
    public static void bandingPhone(String phoneNumber, String verifyCode, SGHttpSimpleListener httpSimpleListener) {
        // Only the phone number is checked locally; an empty verification code still reaches the
        // server.
        boolean completedPhone = SGLoginUtils.checkCompleteForPhone(phoneNumber, httpSimpleListener);
        if (completedPhone) {
            boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
            if (networkConnected) {
                SGHttpLoginManager.Factory.create().bandingPhone(phoneNumber, verifyCode, httpSimpleListener);
            } else {
                httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
            }

        }
    }

    //解除绑定手机号
    public static void unBandingPhone(String phoneNumber, String verifyCode, SGHttpSimpleListener httpSimpleListener) {
        // Has the same checks as bandingPhone and differs only in which login manager request it
        // sends.
        boolean completedPhone = SGLoginUtils.checkCompleteForPhone(phoneNumber, httpSimpleListener);
        if (completedPhone) {
            boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
            if (networkConnected) {
                SGHttpLoginManager.Factory.create().unBandingPhone(phoneNumber, verifyCode, httpSimpleListener);
            } else {
                httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
            }
        }
    }

    //通过手机找回密码
    public static void findBackPassword(String userName, String password, String phone, String verifyCode, SGHttpSimpleListener httpSimpleListener) {
        // Validation order is account name, phone, new password, network; the verification code is
        // not checked here.
        if (!TextUtils.isEmpty(userName)) {
            boolean completedPhone = SGLoginUtils.checkCompleteForPhone(phone, httpSimpleListener);
            if (completedPhone) {
                boolean completedNewPsw = SGLoginUtils.checkCompleteForPsw(password, httpSimpleListener);
                if (completedNewPsw) {
                    boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
                    if (networkConnected) {
                        SGHttpLoginManager.Factory.create().findBackPassword(userName, password, phone, verifyCode, httpSimpleListener);
                    } else {
                        httpSimpleListener.onRequestCallback(-1, "网络连接失败，请检查网络设置");
                    }
                }
            }
        } else {
            httpSimpleListener.onRequestCallback(-1, "账号不能为空");
        }

    }

    public static void upReportData(String area, String gameId, String nickName, String vip) {
        // The game profile is stored in SGFastLoginBean before the network test, so it is kept
        // even when the upload is skipped. The offline path logs and shows a toast but has no
        // listener to tell the caller.
        SGFastLoginBean.setGsrvname(area);
        SGFastLoginBean.setGuserid(gameId);
        SGFastLoginBean.setGusername(nickName);
        SGFastLoginBean.setGviplev(vip);
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().upReportData(area, gameId, nickName, vip);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            SGLogUtils.showToast(SGAppUtils.getAppContext(), "数据上报失败");
        }
    }


    public static void smsCodeVerify(String phone, String verifyCode, String type, final SGHttpSimpleListener callBack) {
        // Sends no local validation of phone, code or type; only connectivity is tested.
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().smsCodeVerify(phone, verifyCode, type, callBack);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            callBack.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }

    }

    public static void gameForum(final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().gameForum(loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }

    }

    /**
     * Opens the forum screen without any network check, unlike gameForum.
     */
    public static void showGameForum() {
        SGForumActivity.actionStart(SGAppUtils.getAppContext());
    }


    public static void adDataStatistics(String eventType, String package_name, final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().adDataStatistics(eventType, package_name, loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }

    }


    //游客登陆
    public static void visitorLogin(final SGLoginCallBack loginCallBack) {
        String userName;
        String password;
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            userName = SGFastLoginBean.getUsername();
            password = SGFastLoginBean.getPwd();

            // Credentials already in SGFastLoginBean are reused through fastLogin, which tests the
            // network again and runs its own checks. Otherwise new random credentials register a
            // visitor. Both branches pass code 2000 to loginSuccess with the bean's mid and token
            // and pass any other code to loginFail.
            if (userName != null && userName.length() != 0 && password != null && password.length() != 0) {//快速登陆
                SGSDKManager.fastLogin(userName, password, new SGHttpSimpleListener() {
                    @Override
                    public void onRequestCallback(int code, String msg) {
                        if (code == 2000) {
                            loginCallBack.loginSuccess(SGFastLoginBean.getMid(), SGFastLoginBean.getToken());
                        } else {
                            loginCallBack.loginFail(code, msg);
                        }
                    }
                });
            } else {//游客登陆
                // Fresh random credentials are made on every call that reaches this branch; this
                // method does not save them.
                userName = SGLoginUtils.CreateRandomUserName();
                password = SGLoginUtils.CreateRandomPassword();
                // The visitor request is sent with an empty email string and the generated name
                // and password.
                SGHttpLoginManager.Factory.create().visitorLogin("", userName, password, new SGHttpSimpleListener() {
                    @Override
                    public void onRequestCallback(int code, String msg) {
                        if (code == 2000) {
                            loginCallBack.loginSuccess(SGFastLoginBean.getMid(), SGFastLoginBean.getToken());
                        } else {
                            loginCallBack.loginFail(code, msg);
                        }
                    }
                });

            }

        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallBack.loginFail(-1, "网络连接失败，请检查网络设置");
        }
    }

    /**
     * This overload only tests connectivity and passes the caller's values and listener straight
     * to the login manager.
     */
    public static void visitorLogin(String email, String account, String pwd, final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().visitorLogin(email, account, pwd, loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }
    }

    public static void getPhoneRegisterSms(String phone, final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().getPhoneRegisterSms(phone, loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }

    }

    public static void getOldToNewPhoneSms(String type, String phone, final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().getOldToNewPhoneSms(type, phone, loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }

    }

    /**
     * Takes the verification code first and the phone second, while authNewMobile takes the phone
     * first, so arguments must be matched by position with care.
     */
    public static void authOldMobile(String verifyCode, String phone, final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().authOldMobile(verifyCode, phone, loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }

    }


    public static void authNewMobile(String phone, String verifyCode, final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().authNewMobile(phone, verifyCode, loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
        }

    }


    /**
     * Reads through DeviceUtil with the shared context; no network check or callback is involved.
     */
    public static List<String> getContactInfo() {
        return DeviceUtil.getContactInfo(SGAppUtils.getAppContext());
    }


    public static void createFloat() {
        SGFloatWindowService.actionStart(SGAppUtils.getAppContext());
    }

    public static void removeFloat() {
        // Removes the float window through the application context, while createFloat starts the
        // service with the shared context itself.
        SGFloatBallWindowManager.removeFloatWindow(SGAppUtils.getAppContext().getApplicationContext());
    }


    /**
     * When offline, this reports -1 to the listener and also shows a toast. So a failed new-user
     * check from initData shows a message before the login screen opens.
     */
    public static void determineNewUser(final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().determineNewUser(loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
            Toast.makeText(SGAppUtils.getAppContext(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    public static void getFloatWindowCount(final SGHttpSimpleListener loginCallback) {
        boolean networkConnected = UNetworkUtils.isNetworkAvailable(SGAppUtils.getAppContext());
        if (networkConnected) {
            SGHttpLoginManager.Factory.create().getFloatWindowCount(loginCallback);
        } else {
            SGLogUtils.d(TAG, "网络连接失败，请检查网络设置");
            loginCallback.onRequestCallback(-1, "网络连接失败，请检查网络设置");
            Toast.makeText(SGAppUtils.getAppContext(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Decides the login path. If the marker file exists and a saved account and password are
     * present with the switch flag false, a dialog is shown and enterGame logs in silently. If the
     * file exists but either value is empty or the flag is true, the login screen opens with
     * false. If the file is missing, the server is asked whether the user is new.
     */
    private static void initData(final SGLoginCallBack loginCallBack) {
        SGLogUtils.e(TAG, "文件是否存在：：" + fileExsit());
        // 判断文件是否存在
        if (fileExsit()) {
            preferences = SGAppUtils.getAppContext().getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
            final String accountMsg = preferences.getString(SGConstant.ACCOUNT_KEY, "");
            final String pwdMsg = preferences.getString(SGConstant.PASSWORD_KEY, "");
            final Boolean isSwitchLogin = preferences.getBoolean(SGConstant.ISSWITCHLOGIN, false);
            if (accountMsg == null || accountMsg.length() == 0 || pwdMsg == null || pwdMsg.length() == 0 || isSwitchLogin) {
                SGLoginActivity.actionStart(SGAppUtils.getAppContext(), false, loginCallBack);
            } else {
                ((Activity) SGAppUtils.getAppContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.showDialog(SGAppUtils.getAppContext());
                    }
                });
                enterGame(accountMsg, pwdMsg, loginCallBack);
            }
        } else {
            determineNewUserOrOldUser(loginCallBack);
        }
    }


    /**
     * Scans the names in the app's private file directory for SGConstant.FILE_NAME. An empty
     * directory leaves the result false, and the loop stops at the first match.
     */
    public static Boolean fileExsit() {
        Boolean isFileExist = false;
        String files[] = SGAppUtils.getAppContext().fileList();
        for (String fileName : files) {
            if (fileName.equals(SGConstant.FILE_NAME)) {
                isFileExist = true;
                break;
            } else {
                isFileExist = false;
            }
        }
        return isFileExist;
    }

    /**
     * Code 2000 opens the login screen with false. Any other code, including the -1 from an
     * offline check, opens it with true.
     */
    private static void determineNewUserOrOldUser(final SGLoginCallBack callBack) {
        determineNewUser(new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                if (2000 == code) {
                    SGLoginActivity.actionStart(SGAppUtils.getAppContext(), false, callBack);
                    Log.d(TAG, msg);
                } else {
                    SGLoginActivity.actionStart(SGAppUtils.getAppContext(), true, callBack);
                    Log.d(TAG, msg);
                }
            }
        });

    }

    /**
     * The wait dialog is dismissed first in both branches. On success the credentials are saved
     * for autoLogin and initData, and loginSuccess gets the reply message, not the bean's mid, as
     * its first value. The editor commits only after the callback returns. On failure the caller
     * is told and the login screen opens with false.
     */
    private static void enterGame(final String accountMsg, final String pwdMsg, final SGLoginCallBack callBack) {
        fastLogin(accountMsg, pwdMsg, new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                DialogFactory.dismissDialog();
                if (2000 == code) {
                    preferences = SGAppUtils.getAppContext().getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(SGConstant.ACCOUNT_KEY, accountMsg);
                    editor.putString(SGConstant.PASSWORD_KEY, pwdMsg);
                    callBack.loginSuccess(msg, SGFastLoginBean.getToken());
                    editor.commit();
                } else {
                    callBack.loginFail(code, msg);
                    Toast.makeText(SGAppUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
                    SGLoginActivity.actionStart(SGAppUtils.getAppContext(), false, callBack);
                }

            }
        });
    }


}
