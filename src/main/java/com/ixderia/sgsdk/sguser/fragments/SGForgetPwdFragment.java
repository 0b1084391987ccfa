/*
 * Handles password recovery for a named account. The account field is prefilled from the bundle
 * argument, the user requests an SMS code and submits it, and success adds
 * SGLoginModifyPwdFragment carrying the account, phone and code. onClick routes each tap by ids
 * resolved by name at runtime: to getPhoneCodeFind, to verifyCodeSMS, to a customer-service
 * fragment, or to removeFragment. A successful code request starts SGCountTimer, which blocks new
 * requests for 60 seconds. All resource lookups go through the activity kept in onAttach.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;

/**
 * 忘记密码
 */
public class SGForgetPwdFragment extends SGLoginBaseFragment implements View.OnClickListener {
    private TextView getCode;
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    public  static  final  String ACCOUNT_INFO = "account_info";
    /**
     * phoneNumEdit is bound to the view named sguser_input_password, and its text is used as the
     * phone number everywhere below.
     */
    private EditText accountEdit ,phoneNumEdit ,codeNumEdit;

    /**
     * Set in onAttach and used to resolve every resource name against the host package.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    public static SGForgetPwdFragment newInstance(String accountInfo) {
        SGForgetPwdFragment fragment = new SGForgetPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ACCOUNT_INFO, accountInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TextView customerService = (TextView) view.findViewById(getResources().getIdentifier("sg_contact_customer_service_text", "id", activity.getPackageName()));
        getCode = (TextView) view.findViewById(getResources().getIdentifier("sg_get_code", "id", activity.getPackageName()));
        accountEdit = (EditText) view.findViewById(getResources().getIdentifier("sg_input_account", "id", activity.getPackageName()));
        phoneNumEdit = (EditText) view.findViewById(getResources().getIdentifier("sguser_input_password", "id", activity.getPackageName()));
        Button back = (Button) view.findViewById(getResources().getIdentifier("sg_back", "id", activity.getPackageName()));
        Button sure = (Button) view.findViewById(getResources().getIdentifier("sg_sure", "id", activity.getPackageName()));
        codeNumEdit = (EditText) view.findViewById(getResources().getIdentifier("sg_verification_code", "id", activity.getPackageName()));

        getCode.setOnClickListener(this);
        customerService.setOnClickListener(this);
        back.setOnClickListener(this);
        sure.setOnClickListener(this);

        // Relies on onCreate having read account first; a null account leaves the field empty.
        accountEdit.setText(account);
    }

    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = (String) getArguments().getSerializable(ACCOUNT_INFO);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids resolved at runtime are not constants, so they are compared in an if-else chain.
        if (id == getResources().getIdentifier("sg_contact_customer_service_text", "id", activity.getPackageName())) {
            addFragment(SGConnectionCustomerServiceFragment.newInstance());

        } else if (id == getResources().getIdentifier("sg_get_code", "id", activity.getPackageName())) {
            getPhoneCodeFind();

        } else if (id == getResources().getIdentifier("sg_back", "id", activity.getPackageName())) {
            removeFragment();
        } else if (id == getResources().getIdentifier("sg_sure", "id", activity.getPackageName())) {

            // The code is not trimmed here, so only a zero-length field counts as empty.
            String codeSms = String.valueOf(codeNumEdit.getText());
            // The phone text is passed untrimmed, so surrounding spaces change its length and fail
            // the 11-character check.
            if (checkCompleteForPhone(phoneNumEdit.getText().toString())) {
                if (TextUtils.isEmpty(codeSms)) {
                    Toast.makeText(activity, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    // Closed again at the start of verifyCodeSMS's callback, whatever the result.
                    DialogFactory.showDialog(activity);
                    verifyCodeSMS(codeSms);

                }
            }

        }
    }

    /**
     * Returns true only for non-empty text of exactly 11 characters whose first character is 1.
     * For example, 12345678901 returns true, while 1234567890 shows the format toast and returns
     * false.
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
        return getResources().getIdentifier("sg_forget_pwd_fragment_layout", "layout", activity.getPackageName());
    }

    /**
     * Inner class, so the ticks can update the getCode link and check isAdded on this fragment.
     */
    class SGCountTimer extends CountDownTimer {
        public SGCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks may come after detach, when getResources would throw, so views are touched
            // only while the fragment is added.
            if (isAdded()) {
                getCode.setEnabled(false);
                // While counting, the background comes from the colorGray resource and the label
                // shows whole seconds left; for example, 30500 ms gives 30.
                getCode.setBackgroundResource(getResources().getIdentifier("colorGray", "color",activity.getPackageName()));
                getCode.setText("再次获取(" + millisUntilFinished / 1000 + ")");
            }
        }

        @Override
        public void onFinish() {
            if (isAdded()) {
                getCode.setEnabled(true);
                // On finish the link is enabled again with the colorBlue background and its
                // original label.
                getCode.setBackgroundResource(getResources().getIdentifier("colorBlue", "color",activity.getPackageName()));
                getCode.setText("获取验证码");
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getPhoneCodeFind() {
        // Sends the raw account text and the trimmed phone text.
        SGSDKManager.getPhoneCodeFind(accountEdit.getText().toString(),phoneNumEdit.getText().toString().trim(), new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                // Only code 2000 starts the 60-second countdown in one-second steps; any other
                // code shows the server message.
                if (2000 == code) {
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
        // The phone text is sent untrimmed here, and the literal "3" is passed as given.
        SGSDKManager.smsCodeVerify(phoneNumEdit.getText().toString(), codeSms, "3", new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                DialogFactory.dismissDialog();
                if (2000 == code) {
                    // No removeFragment call is made before the modify fragment is added with the
                    // account, the phone and the code just verified.
                    addFragment(SGLoginModifyPwdFragment.newInstance(accountEdit.getText().toString(),phoneNumEdit.getText().toString(),codeSms));

                }else {
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
