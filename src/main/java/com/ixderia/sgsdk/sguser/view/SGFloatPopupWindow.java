/*
 * Shows the floating ball's menu of up to four icon buttons and carries out the one that is
 * tapped. Which buttons appear is decided once, in the constructor, from the function
 * configuration string. The service, forum and account buttons open SGGameServiceHelpActivity on
 * tabs 0, 1 and 2. The switch-login button clears the login state and reopens the login screen.
 * Every action then removes the floating ball through SGFloatBallWindowManager and dismisses the
 * popup.
 */
package com.ixderia.sgsdk.sguser.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitConfigurationDataBean;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGGameServiceHelpActivity;
import com.ixderia.sgsdk.sguser.interfaces.SGSwitchLoginCallBack;

/**
 *
 * 悬浮窗口
 *
 */

public class SGFloatPopupWindow extends PopupWindow implements View.OnClickListener {



    private Context mContext;

    private ImageView service;
    private ImageView bbs;
    private ImageView account;
    private ImageView switchLogin;

    /**
     * Static, so the callback set through setSwitchLogin applies to every popup instance. While it
     * is null, switching login notifies no one.
     */
    static SGSwitchLoginCallBack switchLoginCallBack;

    SGGameServiceHelpActivity gameServiceHelpActivity;

    public static void setSwitchLogin(SGSwitchLoginCallBack switchLoginCallBack ){
        SGFloatPopupWindow.switchLoginCallBack = switchLoginCallBack;
    }

    public SGFloatPopupWindow(Context context, View view) {
        super(context);
        this.mContext = context;
        gameServiceHelpActivity = new SGGameServiceHelpActivity();


        // The view passed in must contain views with all four of these names, since each one gets
        // a click listener right away.
        service = (ImageView) view.findViewById(mContext.getResources().getIdentifier("sguser_service","id",mContext.getPackageName()));
        bbs = (ImageView) view.findViewById(mContext.getResources().getIdentifier("sguser_forum","id",mContext.getPackageName()));
        account = (ImageView) view.findViewById(mContext.getResources().getIdentifier("sguser_account","id",mContext.getPackageName()));
        switchLogin = (ImageView) view.findViewById(mContext.getResources().getIdentifier("sguser_switch_login","id",mContext.getPackageName()));
        service.setOnClickListener(this);
        bbs.setOnClickListener(this);
        account.setOnClickListener(this);
        switchLogin.setOnClickListener(this);
        //设置视图
        this.setContentView(view);
        //设置弹出窗体的宽高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        setFocusable(true);

        // A transparent background leaves only the button images visible around the content.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // A null or empty configuration leaves every button with the visibility given by its
        // layout.
        String data = SGInitConfigurationDataBean.getFunctiondata_config();
        if(data!=null&&data.length()!=0){
            showFloatBallWindow(data);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at run time rather than taken from constants, so each click
        // compares against freshly looked-up values.
        if (id == mContext.getResources().getIdentifier("sguser_service","id",mContext.getPackageName())) {
            SGGameServiceHelpActivity.actionStart(mContext,0);
            stopService();
            dismiss();

        } else if (id == mContext.getResources().getIdentifier("sguser_forum","id",mContext.getPackageName())) {
            SGGameServiceHelpActivity.actionStart(mContext,1);
            stopService();
            dismiss();

        } else if (id == mContext.getResources().getIdentifier("sguser_account","id",mContext.getPackageName())) {
            SGGameServiceHelpActivity.actionStart(mContext,2);
            stopService();
            dismiss();

        }else if (id == mContext.getResources().getIdentifier("sguser_switch_login","id",mContext.getPackageName())) {

            // The switch flag is written and committed, and the login state is cleared, before the
            // callback runs, so the callback already sees the logged-out state.
            SharedPreferences sp = SGAppUtils.getAppContext().getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SGConstant.ISSWITCHLOGIN, true);
            SGFastLoginBean.setIsLoginSuccess(false);
            editor.commit();
            if (switchLoginCallBack != null) {
                switchLoginCallBack.switchLogin();
            }
            // The login screen can only be opened when the SDK holds login callbacks. Otherwise a
            // toast asks the user to log in first, and the ball is still removed.
            if(SGSDKManager.loginCallBacks!=null){
                SGLoginActivity.actionStart(mContext, false, SGSDKManager.loginCallBacks);
            }else{
                Toast.makeText(mContext,"请先登录账号",Toast.LENGTH_SHORT).show();
            }
            stopService();
            dismiss();

        }
    }

    /**
     * 按配置字符串中的编号显示对应的功能按钮
     */
    private void showFloatBallWindow(String content) {
        // Each character is checked on its own. For example, "134" shows service, account and
        // switch login. Other characters are ignored, repeats change nothing, and no button is
        // ever hidden here.
        for (int i=0;i< content.length();i++) {
            char code = content.charAt(i);
            if (code == '1'){
                service.setVisibility(View.VISIBLE);
            }
            if (code == '2'){
                bbs.setVisibility(View.VISIBLE);
            }
            if (code == '3'){
                account.setVisibility(View.VISIBLE);
            }
            if (code == '4'){
                switchLogin.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Removes the floating ball window. No Android Service is involved.
     */
    private void stopService() {
            SGFloatBallWindowManager.removeFloatWindow(mContext);
    }




}
