package com.ixderia.sgsdk.sguser.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGLoginUtils;

/**
 * First screen for a new user: phone register (like SGPhoneRegisterFragment, on its layout), with
 * links to the new-user login screen and to visitor login.
 */
public class SGNewUserPhoneRegisterFragment extends SGLoginBaseFragment implements View.OnClickListener {
    public static final String TAG = "SGNewUserPhoneRegisterFragment";
    private Activity activity;
    private EditText mInputMobile, mInputVerityCode;
    private TextView mGetVerityCode;
    private ImageView mAgreeProtocolIv;
    private Boolean isAgreeProtocol = true;

    /** Shows a failed check or request to the user. */
    private final SGHttpSimpleListener toastListener = new SGHttpSimpleListener() {
        @Override
        public void onRequestCallback(int code, String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static SGNewUserPhoneRegisterFragment newInstance() {
        return new SGNewUserPhoneRegisterFragment();
    }

    @Override
    protected int getLayoutId() {
        return getResources().getIdentifier("sg_phone_register_fragment_layout", "layout", activity.getPackageName());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mInputMobile = (EditText) view.findViewById(resId("sg_input_phone_num"));
        mInputVerityCode = (EditText) view.findViewById(resId("sg_input_verity_code"));
        mGetVerityCode = (TextView) view.findViewById(resId("sg_get_verity_code"));
        mAgreeProtocolIv = (ImageView) view.findViewById(resId("sg_agree_protocol"));
        FrameLayout agreeProtocolFl = (FrameLayout) view.findViewById(resId("sg_agree_protocol_fl"));
        Button nextBtn = (Button) view.findViewById(resId("sg_register_next_btn"));
        TextView existAccountTv = (TextView) view.findViewById(resId("sg_exist_acount"));
        TextView visitorLoginTv = (TextView) view.findViewById(resId("sg_visitor_login"));
        // a new user gets visitor login in place of the account-register link
        view.findViewById(resId("sg_register_account")).setVisibility(View.GONE);
        visitorLoginTv.setVisibility(View.VISIBLE);

        mGetVerityCode.setOnClickListener(this);
        mAgreeProtocolIv.setOnClickListener(this);
        agreeProtocolFl.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        existAccountTv.setOnClickListener(this);
        visitorLoginTv.setOnClickListener(this);
    }

    private int resId(String name) {
        return getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == resId("sg_exist_acount")) {//已有账号？登录
            addFragment(SGNewUserLoginFragment.newInstance());
        } else if (id == resId("sg_visitor_login")) {//游客登录
            visitorLogin();
        } else if (id == resId("sg_register_next_btn")) {//下一步
            if (!isAgreeProtocol) {
                Toast.makeText(activity, "请勾选示例科技网络服务协议，谢谢！", Toast.LENGTH_SHORT).show();
            } else {
                smsCodeVerify();
            }
        } else if (id == resId("sg_get_verity_code")) {//获取验证码
            getPhoneRegisterCode();
        } else if (id == resId("sg_agree_protocol_fl")) {//用户协议
            addFragment(SGProtocolFragment.newInstance());
        } else if (id == resId("sg_agree_protocol")) {
            isAgreeProtocol = !isAgreeProtocol;
            mAgreeProtocolIv.setBackgroundResource(getResources().getIdentifier(
                    isAgreeProtocol ? "sg_login_agree" : "sg_login_agree_bg", "drawable", activity.getPackageName()));
        }
    }

    /**
     * Creates a visitor account; on success (the reply's account and password are then saved as the
     * last login) the fast-login screen shows them as a first visitor login.
     */
    private void visitorLogin() {
        DialogFactory.showDialog(activity);
        SGSDKManager.visitorLogin("", SGLoginUtils.CreateRandomUserName(), SGLoginUtils.CreateRandomPassword(),
                new SGHttpSimpleListener() {
                    @Override
                    public void onRequestCallback(int code, String msg) {
                        DialogFactory.dismissDialog();
                        if (2000 == code) {
                            SGSDKManager.isFirsVisitorLogin = true;
                            addFragment(SGFastLoginFragment.newInstance());
                        } else {
                            toastListener.onRequestCallback(code, msg);
                        }
                    }
                });
    }

    private void smsCodeVerify() {
        final String mobile = mInputMobile.getText().toString().trim();
        String verityCode = mInputVerityCode.getText().toString().trim();
        if (SGLoginUtils.checkCompleteForPhone(mobile, toastListener)) {
            SGSDKManager.smsCodeVerify(mobile, verityCode, "4", new SGHttpSimpleListener() {
                @Override
                public void onRequestCallback(int code, String msg) {
                    if (2000 == code) {
                        addFragment(SGSettingPwdFragment.newInstance(mobile));
                    } else {
                        toastListener.onRequestCallback(code, msg);
                    }
                }
            });
        }
    }

    private void getPhoneRegisterCode() {
        String mobile = mInputMobile.getText().toString().trim();
        if (SGLoginUtils.checkCompleteForPhone(mobile, toastListener)) {
            SGSDKManager.getPhoneRegisterSms(mobile, new SGHttpSimpleListener() {
                @Override
                public void onRequestCallback(int code, String msg) {
                    if (2000 == code) {
                        new SGCountTimer(60 * 1000, 1000).start();
                    } else {
                        toastListener.onRequestCallback(code, msg);
                    }
                }
            });
        }
    }

    class SGCountTimer extends CountDownTimer {
        public SGCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                mGetVerityCode.setEnabled(false);
                mGetVerityCode.setTextColor(getResources().getColor(getResources().getIdentifier(
                        "colorBlue", "color", activity.getPackageName())));
                mGetVerityCode.setText("再次获取(" + (millisUntilFinished / 1000) + ")");
            }
        }

        @Override
        public void onFinish() {
            if (isAdded()) {
                mGetVerityCode.setEnabled(true);
                mGetVerityCode.setTextColor(Color.BLACK);
                mGetVerityCode.setText("获取验证码");
            }
        }
    }
}
