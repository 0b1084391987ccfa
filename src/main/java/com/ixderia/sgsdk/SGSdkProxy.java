/*
 * Bridges the host framework and this SDK through one eagerly created instance. init must run
 * first: it keeps the activity that onPause uses, registers the instance for lifecycle events,
 * starts SGSDKManager with the app key and hooks the switch-account prompt. Login and pay results
 * from the SDK reach the framework's callbacks with fixed result codes. A pay request first logs
 * the order to a server and opens the pay view only after that request succeeds. The static login
 * flag in SGFastLoginBean decides whether the floating ball appears on resume.
 */
package com.ixderia.sgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.soul.sdk.SGProxy;
import com.soul.sdk.common.ActivityListenerAdapter;
import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.user.UserExtraData;
import com.soul.sdk.plugin.user.UserInfos;
import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.interfaces.SGSwitchLoginCallBack;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;
import com.ixderia.sgsdkproject.sgtool.AmountUtils;
import com.ixderia.sgsdkproject.sgtool.DeviceUtil;
import com.ixderia.sgsdkproject.sgtool.SGLog;
import com.ixderia.sgsdkproject.sgtool.net.IStringHttpListener;
import com.ixderia.sgsdkproject.sgtool.net.VolleyRequest;
import com.soulsdk.third.util.PayCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK代理类
 */
public class SGSdkProxy extends ActivityListenerAdapter {

    /**
     * Created at class load, so getInstance never returns null and every caller shares this state.
     */
    private static SGSdkProxy mSgSdkProxy = new SGSdkProxy();
    /**
     * Set only by init and read by onPause to reach the application context.
     */
    private Activity mActivity;

    private static final String URL_PAY_ORDER = "https://uc.vendor.example/sdk/pay/order_log.php";
    private static final String URL_PAY_ORDER_QP = "https://qpuc.vendor.example/sdk/pay/order_log.php";
    /**
     * The framework's isQP flag picks the endpoint: true selects the second host and false the
     * first.
     */
    private String getUrlPayOrder(){
        return (SGProxy.getInstance().isQP())?URL_PAY_ORDER_QP:URL_PAY_ORDER;
    }

    private SGSdkProxy() {

    }

    public static SGSdkProxy getInstance() {
        return mSgSdkProxy;
    }

    //游戏初始化
    public void init(Activity pActivity) {
        mActivity = pActivity;

        // 通知主框架注册保持SDK生命周期
        SGProxy.getInstance().registerActivityListener(this);

        //初始化组件
        String appKey = DeviceUtil.getAppKey(mActivity);
        SGSDKManager.init(pActivity,appKey);

        //设置切换账号监听
        setShowSwitchLoginDialogListener();
    }

    //登录
    public void login(Activity pActivity,final Map<String, String> customParams) {
        // On success the SDK's mid becomes the framework user id and its token passes through
        // unchanged. customParams go back with either outcome.
        SGSDKManager.showLoginView(new SGLoginCallBack() {
            @Override
            public void loginSuccess(String mid, String token) {
                UserInfos pUserInfos = new UserInfos();
                pUserInfos.setUserId(mid);
                pUserInfos.setToken(token);
                SGProxy.getInstance().notifyLoginSuccess(pUserInfos, customParams);
            }

            @Override
            public void loginFail(int code, String msg) {
                SGLog.w("****loginFail msg ="+msg);
                // The SDK's own failure code is dropped, and the framework always receives 202
                // with the SDK message.
                SGProxy.getInstance().notifyLoginFail(202, msg, customParams);
            }
        });
    }

    //切换帐号
    public void switchLogin(Activity pActivity) {
        SharedPreferences sharedPreferences=SGAppUtils.getAppContext().getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SGConstant.ISSWITCHLOGIN, true);
        SGFastLoginBean.setIsLoginSuccess(false);
        // commit writes synchronously, so the switch flag is stored before the login screen
        // starts. The cleared login flag also keeps onResume from showing the floating ball.
        editor.commit();
        // Reopens the login screen with the callbacks kept in SGSDKManager.loginCallBacks rather
        // than a new one.
        SGLoginActivity.actionStart(pActivity, false, SGSDKManager.loginCallBacks);
    }

    //上报用户数据
    public void submitExtraData(UserExtraData pExtraData) {
        SGLog.d("****submitExtraData******");
        // The vip level becomes text through string concatenation, e.g. level 3 becomes "3".
        SGSDKManager.upReportData(pExtraData.getZoneName(), pExtraData.getRoleId(), pExtraData.getRoleName(), pExtraData.getVipLevel() + "");
    }

    //充值
    public void pay(Activity pActivity,final PayParams pPayParams,final IPayCallBack pPayCallBack) {
        Map<String, String> pParams = new HashMap<String, String>();
        pParams.put("app_order_id", pPayParams.getAppOrderId());
        pParams.put("product_id", pPayParams.getProductId());
        // amount carries the raw price string from PayParams, while payStart converts the price
        // separately with changeF2Y for the pay view.
        pParams.put("amount", pPayParams.getPrice());
        pParams.put("app_user_id", pPayParams.getUserId());
        pParams.put("ext", pPayParams.getAppExtension());
        pParams.put("appKey", DeviceUtil.getAppKey(pActivity));
        pParams.put("appVersion", DeviceUtil.getVersionName(pActivity));
        pParams.put("imei", DeviceUtil.getIMEI(pActivity));
        pParams.put("channel", DeviceUtil.getUmengChannel(pActivity));

        // Only a successful response opens the pay view. The body is logged but not inspected, so
        // any successful reply counts.
        IStringHttpListener pStringHttpListener = new IStringHttpListener() {
            @Override
            public void onResponse(String response) {
                SGLog.i("pay order："+response);
                payStart(pPayParams, pPayCallBack);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                SGLog.w("pay error："+error.toString());
            }
        };
        // The order is logged with a GET request before any payment screen appears.
        VolleyRequest.sendGetStringRequest(pActivity,getUrlPayOrder(), pParams, pStringHttpListener);
    }

    private void payStart(final PayParams pPayParams,final IPayCallBack pPayCallBack){
        // If conversion or parsing throws, priceValue stays 0 and the pay view still opens with that
        // amount.
        String price = pPayParams.getPrice();
        double priceValue = 0;
        try{
            price = AmountUtils.changeF2Y(price);
            priceValue = Double.parseDouble(price);
        } catch (Exception e){
            e.printStackTrace();
        }

        // The three pay-view outcomes map to framework codes: 301 for success, 302 for failure and
        // 303 for cancel. Each returns the original PayParams, and a null pPayCallBack leaves the
        // outcome unreported.
        SGSDKManager.showPayView(pPayParams.getUserId(),pPayParams.getServerName(),pPayParams.getAppOrderId(), pPayParams.getProductName(), pPayParams.getProductDesc(), priceValue, new PayCallBack() {
            @Override
            public void PayOk(String goods, String money, String gameOrder, int resultCode) {
                //充值完成
                if (pPayCallBack != null)
                    pPayCallBack.onSuccess(301,"支付成功",pPayParams);
            }

            @Override
            public void PayFailed(String goods, String money, String gameOrder, int resultCode) {
                //充值失败
                if (pPayCallBack != null)
                    pPayCallBack.onFail(302,"支付失败",pPayParams);
            }

            @Override
            public void PayCancel(String goods, String money, String gameOrder, int resultCode) {
                //取消支付
                if (pPayCallBack != null)
                    pPayCallBack.onFail(303,"支付取消",pPayParams);
            }
        });
    }

    //设置切换账号监听
    private void setShowSwitchLoginDialogListener() {
        // Whenever the SDK asks to switch accounts, the framework is told to show its own
        // switch-account dialog.
        SGSDKManager.switchLogin(new SGSwitchLoginCallBack() {
            @Override
            public void switchLogin() {
                SGProxy.getInstance().notifyShowSwitchLoginDialog();
            }
        });
    }

    @Override
    public void onResume() {
        SGLog.d(this,"****onResume******");
        // The floating ball is recreated only while the login flag is set.
        if (SGFastLoginBean.getIsLoginSuccess()) {
            SGFloatBallWindowManager.createFloatWindow(SGAppUtils.getAppContext().getApplicationContext());
        }
    }

    @Override
    public void onPause() {
        SGLog.d(this,"****onPause******");
        // Removing the window on each pause pairs with onResume recreating it, so the ball follows
        // the foreground state.
        SGFloatBallWindowManager.removeFloatWindow(mActivity.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        SGLog.d(this,"****onDestroy******");
        // Clearing the flag keeps a later onResume from recreating the floating ball until the
        // next successful login.
        SGFastLoginBean.setIsLoginSuccess(false);
    }

}
