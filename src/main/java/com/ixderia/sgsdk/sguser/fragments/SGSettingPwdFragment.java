package com.ixderia.sgsdk.sguser.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Last step of phone register: the password (twice), then the phone account is registered and
 * logged in.
 */
public class SGSettingPwdFragment extends SGLoginBaseFragment implements View.OnClickListener {
    public static final String TAG = "SGSettingPwdFragment";
    public static final String MOBILE = "mobile";
    private Activity activity;
    private SGLoginCallBack loginCallBack;
    private EditText mInputPwd, mInputPwdAgain;
    private String mMobile;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static SGSettingPwdFragment newInstance(String mobile) {
        SGSettingPwdFragment fragment = new SGSettingPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MOBILE, mobile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginCallBack = SGLoginActivity.getLoginCallBack();
        mMobile = getArguments().getString(MOBILE);
    }

    @Override
    protected int getLayoutId() {
        return getResources().getIdentifier("sg_setting_pwd_fragment_layout", "layout", activity.getPackageName());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mInputPwd = (EditText) view.findViewById(getResources().getIdentifier("sg_input_pwd", "id", activity.getPackageName()));
        mInputPwdAgain = (EditText) view.findViewById(getResources().getIdentifier("sg_input_pwd_again", "id", activity.getPackageName()));
        Button sureBtn = (Button) view.findViewById(getResources().getIdentifier("sg_sure_btn", "id", activity.getPackageName()));
        FrameLayout accountLogin = (FrameLayout) view.findViewById(getResources().getIdentifier("sg_account_login_fl", "id", activity.getPackageName()));
        sureBtn.setOnClickListener(this);
        accountLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResources().getIdentifier("sg_sure_btn", "id", activity.getPackageName())) {
            String pwd = mInputPwd.getText().toString().trim();
            String pwdAgain = mInputPwdAgain.getText().toString().trim();
            if (pwd.length() == 0 || pwdAgain.length() == 0) {
                Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (pwd.length() < 6 || pwd.length() > 20) {
                Toast.makeText(activity, "密码长度应在6~20之间!", Toast.LENGTH_SHORT).show();
            } else if (!pwd.equals(pwdAgain)) {
                Toast.makeText(activity, "请输入相同的密码", Toast.LENGTH_SHORT).show();
            } else {
                DialogFactory.showDialog(activity);
                register(pwd);
            }
        } else if (id == getResources().getIdentifier("sg_account_login_fl", "id", activity.getPackageName())) {
            removeFragment();
        }
    }

    /** Registers the phone account (type "1"); the reply logs it in and saves it as the last login. */
    private void register(final String password) {
        SGSDKManager.registerLogin(mMobile, password, "", "1", new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                DialogFactory.dismissDialog();
                if (2000 == code) {
                    saveData(password);
                    loginCallBack.loginSuccess(SGFastLoginBean.getMid(), SGFastLoginBean.getToken());
                    activity.finish();
                } else {
                    loginCallBack.loginFail(code, msg);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Adds the account to the saved-accounts list that the login screens offer. */
    private void saveData(String password) {
        List<Map<String, String>> list = SGFastLoginFragment.getMList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (mMobile.equals(list.get(i).get("userName"))) {
                list.remove(i);
            }
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put("userName", mMobile);
        info.put("userPwd", password);
        list.add(info);
        try {
            ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput(SGConstant.FILE_NAME, Context.MODE_PRIVATE));
            out.writeObject(list);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
