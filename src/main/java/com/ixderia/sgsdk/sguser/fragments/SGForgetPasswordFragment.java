/*
 * Drives the first step of password recovery by phone: the user enters a phone number, asks for an
 * SMS code and submits that code for checking. One onClick matches the tapped view against ids
 * looked up by name at runtime. It then calls getPhoneCodeFind or verifyCodeSMS, and each of these
 * hands a listener to SGSDKManager. When the code request succeeds, SGCountTimer locks the request
 * link for 60 seconds. When verification succeeds, this fragment is removed and SGResetPwdFragment
 * is added with the phone number and code. Every resource lookup uses the activity stored in
 * onAttach, so onAttach must run first.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.soulsdk.third.util.SGLog;

public class SGForgetPasswordFragment extends SGLoginBaseFragment implements View.OnClickListener {
    public static final String TAG = SGForgetPasswordFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the account string and onCreate reads it back.
     */
    public static final String ACCOUNT_INFO  = SGForgetPasswordFragment.class.getSimpleName();
    private TextView mAccountLogin;
    private TextView mGetVerityCode;
    private Button mNextBtn;
    private EditText phoneNumEdit, codeNumEdit;
    private ImageView mRememberPwd;
    private TextView mRememberPwdTv;
    /**
     * Flipped by taps on the checkbox image and on its frame; going to false sets the
     * sg_login_agree_bg drawable and going to true sets sg_login_agree.
     */
    private Boolean isRememberPwd = true;

    /**
     * Host activity captured in onAttach; its package name is used to resolve every id, layout,
     * drawable and color here by name.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static SGForgetPasswordFragment newInstance(String accountInfo) {
        SGForgetPasswordFragment fragment = new SGForgetPasswordFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable(ACCOUNT_INFO, accountInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Ids are looked up by name in the host package, so each name must exist in its resources;
        // getIdentifier returns 0 for an unknown name, and findViewById then finds no view.
        mAccountLogin = (TextView) view.findViewById(getResources().getIdentifier("sg_account_login", "id", activity.getPackageName()));
        mGetVerityCode = (TextView) view.findViewById(getResources().getIdentifier("sg_get_code", "id", activity.getPackageName()));
        mNextBtn = (Button) view.findViewById(getResources().getIdentifier("sg_next_btn", "id", activity.getPackageName()));
        phoneNumEdit =  (EditText) view.findViewById(getResources().getIdentifier("sg_input_phone_num", "id", activity.getPackageName()));
        codeNumEdit =  (EditText) view.findViewById(getResources().getIdentifier("sg_input_verity_code", "id", activity.getPackageName()));
        mRememberPwd = (ImageView) view.findViewById(getResources().getIdentifier("sg_remember_pass_world", "id", activity.getPackageName()));
        // The frame around the checkbox image gets the same listener, so a tap on either one flips
        // the remember flag.
        FrameLayout mRememberPwdFl = (FrameLayout) view.findViewById(getResources().getIdentifier("sg_remember_pwd_fl", "id", activity.getPackageName()));
        mAccountLogin.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mGetVerityCode.setOnClickListener(this);
        mRememberPwd.setOnClickListener(this);
        mRememberPwdFl.setOnClickListener(this);
    }

    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = (String) getArguments().getSerializable(ACCOUNT_INFO);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, whichever view was tapped, so all
        // branches below see the same values.
        String codeSms, phoneNum;
        codeSms = codeNumEdit.getText().toString().trim();
        phoneNum = phoneNumEdit.getText().toString().trim();
        SGLog.e(TAG , "phoneNum == "+phoneNum);
        int id = v.getId();
        // Ids resolved at runtime are not compile-time constants, so an if-else chain is used in
        // place of a switch.
        if (id == getResources().getIdentifier("sg_account_login", "id", activity.getPackageName())) {
            removeFragment();

        } else if (id == getResources().getIdentifier("sg_get_code", "id", activity.getPackageName())) {
            getPhoneCodeFind(phoneNum);

        }else if (id == getResources().getIdentifier("sg_next_btn", "id", activity.getPackageName())) {
            // The phone number is checked before the code, so a bad number shows only the phone
            // toast even when the code is also empty.
            if (checkCompleteForPhone(phoneNum)) {
                if (TextUtils.isEmpty(codeSms)) {
                    Toast.makeText(activity, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    // The progress dialog opened here is closed in verifyCodeSMS's callback on
                    // both success and failure.
                    DialogFactory.showDialog(activity);
                    verifyCodeSMS(codeSms);

                }
            }

        } else if (id == getResources().getIdentifier("sg_remember_pass_world", "id", activity.getPackageName())) {
            // This branch and the frame branch below do the same toggle.
            if (isRememberPwd) {
                mRememberPwd.setBackgroundResource(getResources().getIdentifier("sg_login_agree_bg", "drawable", activity.getPackageName()));
                isRememberPwd = false;
            } else {
                mRememberPwd.setBackgroundResource(getResources().getIdentifier("sg_login_agree", "drawable", activity.getPackageName()));
                isRememberPwd = true;
            }
        } else if (id == getResources().getIdentifier("sg_remember_pwd_fl", "id", activity.getPackageName())) {
            if (isRememberPwd) {
                mRememberPwd.setBackgroundResource(getResources().getIdentifier("sg_login_agree_bg", "drawable", activity.getPackageName()));
                isRememberPwd = false;
            } else {
                mRememberPwd.setBackgroundResource(getResources().getIdentifier("sg_login_agree", "drawable", activity.getPackageName()));
                isRememberPwd = true;
            }
        }
    }

    /**
     * Returns true only for non-empty input of exactly 11 characters that starts with 1. For
     * example, 12345678901 passes, while 22345678901 or 1234 show the format toast and return
     * false. An empty string shows the empty-number toast. Characters after the first are not
     * checked for digits.
     */
    public boolean checkCompleteForPhone(String phone) {
        boolean flag = false;
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else {
            if (11 ==phone.length() && phone.startsWith("1")) {
                flag = true;
            }else {
                Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        }
        return flag;
    }

    @Override
    protected int getLayoutId() {
        return getResources().getIdentifier("sg_forget_password_fragment_layout", "layout", activity.getPackageName());
    }

    /**
     * Inner class, so it can reach the code link and isAdded of the enclosing fragment while the
     * cooldown runs.
     */
    class SGCountTimer extends CountDownTimer {
        public SGCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks can arrive after the fragment is detached, when getResources would throw, so
            // the link is only updated while the fragment is added.
            if (isAdded()) {
                mGetVerityCode.setEnabled(false);
                mGetVerityCode.setTextColor(getResources().getColor(getResources().getIdentifier( "colorBlue", "color",activity.getPackageName())));
                // Integer division truncates, so 59800 ms remaining shows 59.
                mGetVerityCode.setText("再次获取(" + millisUntilFinished / 1000 + ")");
            }
        }

        @Override
        public void onFinish() {
            if (isAdded()) {
                // When the countdown ends, the link is enabled again with black text and its
                // original label.
                mGetVerityCode.setEnabled(true);
                mGetVerityCode.setTextColor(Color.BLACK);
                mGetVerityCode.setText("获取验证码");
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getPhoneCodeFind(String phoneNum) {
        // Both arguments are the trimmed text of the phone field, read again at call time.
        SGSDKManager.getPhoneCodeFind(phoneNumEdit.getText().toString().trim(), phoneNumEdit.getText().toString().trim(), new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                // Only code 2000 starts the cooldown; any other code shows the server message and
                // leaves the link as it is.
                if (2000 == code) {
                    // 60000 ms in 1000 ms steps gives about one tick per second for one minute.
                    SGCountTimer  countTimer = new SGCountTimer(60000, 1000);
                    countTimer.start();
                }else {
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * 验证码验证
     */
    private void verifyCodeSMS(final String codeSms) {
        // The phone field is read again here, so the number sent is whatever the field holds at
        // this moment; the literal "2" is passed through as given.
        SGSDKManager.smsCodeVerify(phoneNumEdit.getText().toString().trim(), codeSms, "2", new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                // Dismissed before the result is checked, so the dialog closes on every outcome.
                DialogFactory.dismissDialog();
                if (2000 == code) {
                    // This fragment is removed before the reset fragment is added, with the phone
                    // number and the verified code as that fragment's arguments.
                    removeFragment();
                    addFragment(SGResetPwdFragment.newInstance(phoneNumEdit.getText().toString().trim(),codeSms));

                }else {
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
