// Stand-in for the billing SDK's SoulPay (outside code, not served by any registry): no payment channel is reached, so every payment is answered unpaid (PayFailed); only tests may answer paid via PayUtil.PayResult(0,..).
package com.soulsdk.third.pay;

import android.app.Activity;
import android.util.Log;

import com.soulsdk.third.util.PayCallBack;
import com.soulsdk.third.util.PayUtil;

public class SoulPay {
    public static final int ALIPAY = 1;
    public static final int WXPAY = 2;
    private static final String TAG = "SoulPay";

    private static boolean debug;
    private static boolean logEnable;
    private static String wxPayUrl;
    private static String appKey;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setWXPAYurl(String url) {
        wxPayUrl = url;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void initPay(Activity activity, String pAppKey, PayCallBack callBack) {
        appKey = pAppKey;
        PayUtil.setPayCallBack(callBack);
    }

    public static void pay(Activity activity, String userId, String channel, String serverName, String gameOrder,
            String goods, String body, double price, int payType) {
        PayUtil.setOrder(goods, price, gameOrder);
        PayUtil.setPayStatus(true);
        if (logEnable) {
            Log.d(TAG, "pay " + (payType == WXPAY ? "wx(" + wxPayUrl + ")" : "alipay") + " appKey=" + appKey
                    + " debug=" + debug + " user=" + userId + " channel=" + channel + " server=" + serverName
                    + " order=" + gameOrder + " goods=" + goods + " body=" + body + " price=" + price);
        }
        PayUtil.PayResult(-1, goods, price);
    }
}
