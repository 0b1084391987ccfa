/*
 * Shows the payment screen for one order and hands the chosen pay method to SoulPay. actionStart
 * passes the order through Intent extras and keeps the result callback in a static field. onCreate
 * reads the extras, fills views whose layout and ids are resolved by name at runtime, and
 * registers a SoulPay result handler that forwards to that callback and finishes the screen.
 * Tapping either pay option calls SoulPay.pay with the stored order, while close and the back key
 * report a result through PayUtil. Static fields hold the callback, the paying activity and a
 * one-time logging flag, so each new launch replaces the previous values.
 */
package com.ixderia.sgsdk.sgpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.sgsdk.sgtool.DeviceUtil;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitAppKey;
import com.soulsdk.third.pay.SoulPay;
import com.soulsdk.third.util.PayCallBack;
import com.soulsdk.third.util.PayUtil;

public class SGPayActivity extends Activity implements View.OnClickListener {
    /**
     * Shared across instances: each actionStart overwrites it, so only the latest caller receives
     * results.
     */
    static PayCallBack _payCallBack = null;
    private static Activity _activity = null;
    /**
     * The screen the result handler finishes. Each onCreate overwrites it, so a result closes the
     * most recently created screen.
     */
    private static Activity _payActivity = null;
    /**
     * Process-wide, so SoulPay logging is switched on by the first screen only.
     */
    private static boolean isInitPay = false;
    private String userId;
    private String serverName;
    private String gameOrder;
    private String goods;
    private String body;
    private double price;
    private String userName;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The new screen is created after this call returns, so setting the callback after
     * startActivity still precedes any result it reports.
     */
    public static void actionStart(Context context,String userId,String serverName,String gameOrder,String goods,String body,double price,PayCallBack callBack) {
        Intent intent = new Intent(context, SGPayActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("serverName",serverName);
        intent.putExtra("gameOrder",gameOrder);
        intent.putExtra("goods",goods);
        intent.putExtra("body",body);
        // price travels as a double extra, and onCreate reads it back with 0 as the default when
        // it is missing.
        intent.putExtra("price",price);
        context.startActivity(intent);
        _payCallBack = callBack;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up by name in this app's package at runtime rather than
        // through generated constants.
        int layoutId = getResources().getIdentifier("activity_sgpay_bluestyle", "layout",getPackageName());
        setContentView(layoutId);

        _payActivity= this;

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        serverName = intent.getStringExtra("serverName");
        gameOrder = intent.getStringExtra("gameOrder");
        goods = intent.getStringExtra("goods");
        body = intent.getStringExtra("body");
        price = intent.getDoubleExtra("price", 0);

        int closeId = getResources().getIdentifier("sg_pay_close", "id", getPackageName());
        ImageView close = (ImageView)findViewById(closeId);

        int game_name_id = getResources().getIdentifier("sg_game_name", "id", getPackageName());
        TextView game_name = (TextView)findViewById(game_name_id);

        int game_account_id = getResources().getIdentifier("sg_game_account", "id", getPackageName());
        TextView game_account = (TextView)findViewById(game_account_id);

        int game_id_id = getResources().getIdentifier("sg_game_id", "id", getPackageName());
        TextView game_id = (TextView)findViewById(game_id_id);

        int game_price_id = getResources().getIdentifier("sg_game_price", "id", getPackageName());
        TextView game_price = (TextView)findViewById(game_price_id);

        int sg_game_account_ll_id = getResources().getIdentifier("sg_game_account_ll", "id", getPackageName());
        LinearLayout sg_game_account_ll = (LinearLayout) findViewById(sg_game_account_ll_id);

        int sg_game_lineview_id = getResources().getIdentifier("sg_game_lineview", "id", getPackageName());
        View sg_game_lineview = findViewById(sg_game_lineview_id);

        game_name.setText(getApplicationName());

        if(!isInitPay){
            SoulPay.setLogEnable(true);
            isInitPay = true;
        }

        int aipayId = getResources().getIdentifier("sg_aipay", "id", getPackageName());
        RelativeLayout aipay = (RelativeLayout)findViewById(aipayId);
        int weixinId = getResources().getIdentifier("sg_weixin", "id", getPackageName());
        RelativeLayout weixinPay = (RelativeLayout)findViewById(weixinId);

        aipay.setOnClickListener(this);
        weixinPay.setOnClickListener(this);
        close.setOnClickListener(this);

        userName = SGFastLoginBean.getUsername();
        // The account row and its divider are hidden when no user name is stored, and an empty
        // string counts as none.
        if(userName == null || userName.length() == 0){
            sg_game_account_ll.setVisibility(View.GONE);
            sg_game_lineview.setVisibility(View.GONE);
        }else{
            sg_game_account_ll.setVisibility(View.VISIBLE);
            sg_game_lineview.setVisibility(View.VISIBLE);
            game_account.setText(userName);
        }
        game_id.setText(goods);
        // Concatenating a double always prints a decimal part, e.g. price 6 displays as "6.0元".
        game_price.setText(price+"元");
        // Registering the handler on every creation binds _activity and the result handler to the
        // current screen before any pay option is tapped.
        initPay(this);
        PayUtil.setPayStatus(false);
    }



    private void initPay(Activity activity) {
        _activity = activity;
        // Each outcome forwards SoulPay's arguments unchanged to _payCallBack when one is set,
        // then finishes _payActivity whether or not a callback exists.
        SoulPay.initPay(activity, SGInitAppKey.getAppkey(), new PayCallBack() {
            @Override
            public void PayOk(String goods, String money, String gameOrder, int resultCode) {
                //充值完成
                if(_payCallBack!=null)_payCallBack.PayOk(goods,money,gameOrder, resultCode);
                _payActivity.finish();
            }

            @Override
            public void PayFailed(String goods, String money, String gameOrder, int resultCode) {
                //充值失败
                if(_payCallBack!=null)_payCallBack.PayFailed(goods,money,gameOrder, resultCode);
                _payActivity.finish();
            }

            @Override
            public void PayCancel(String goods, String money, String gameOrder, int resultCode) {
                //取消支付
                if(_payCallBack!=null)_payCallBack.PayCancel(goods,money,gameOrder, resultCode);
                _payActivity.finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved again on each click and compared with the clicked view's id, and a view
        // matching none of the three is ignored.
        int idAipay = getResources().getIdentifier("sg_aipay", "id", getPackageName());
        int idWxpay = getResources().getIdentifier("sg_weixin", "id", getPackageName());
        int idclose = getResources().getIdentifier("sg_pay_close", "id", getPackageName());

        if(v.getId() == idAipay){
            alipay();
        }else if(v.getId() == idWxpay){
            wxpay();
        }else if(v.getId() == idclose){
            // Closing reports result code -2 through PayUtil with the goods and price it holds,
            // then finishes this screen directly.
            PayUtil.PayResult(-2, PayUtil.getGoods(), PayUtil.getPrice());
            finish();
        }
    }

    private void wxpay()
    {
        System.out.println("微信支付");
        long t = System.currentTimeMillis();
        // Pays with the order fields read in onCreate, the channel from DeviceUtil and
        // SoulPay.WXPAY. The printed time covers only this call.
        SoulPay.pay(_activity, userId, DeviceUtil
                .getChannel(getApplicationContext()), serverName, gameOrder,
                goods, body, price, SoulPay.WXPAY);
        System.out.println("微信支付调用时间->" + (System.currentTimeMillis() - t));
        return;
    }

    private void alipay()
    {
        System.out.println("支付宝支付");
        long t = System.currentTimeMillis();
        // Same call as wxpay except that SoulPay.ALIPAY selects the method.
        SoulPay.pay(_activity, userId, DeviceUtil
                .getChannel(getApplicationContext()), serverName, gameOrder,
                goods, body, price, SoulPay.ALIPAY);
        System.out.println("支付宝支付调用时间->" + (System.currentTimeMillis() - t));
        return;
    }
    /**
     * Reads the app label from the package manager for the title row.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 根据keyCode来判断哪个按键被按下
        boolean ret;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back reports the same -2 result as the close button, but returning true consumes
                // the key, so this handler does not finish the screen.
                PayUtil.PayResult(-2, PayUtil.getGoods(), PayUtil.getPrice());
                ret = true;
                break ;
            default:
                // All other keys keep their default handling.
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
