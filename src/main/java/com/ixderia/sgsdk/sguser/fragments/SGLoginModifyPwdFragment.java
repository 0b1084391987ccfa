/*
 * Final step of recovery: it receives a user name, a mobile number and a verified SMS code through
 * its arguments. On a button tap it sends them, along with the new password, to
 * SGSDKManager.findBackPassword. A progress dialog covers the request and is dismissed in the
 * callback. Code 2000 adds SGFastLoginFragment, and any other code shows the server message.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;

/**
 * 手机号重置密码
 */
public class SGLoginModifyPwdFragment extends SGLoginBaseFragment {
    public String  TAG = "SGLoginModifyPwdFragment";
    private Activity activity;
    private EditText newPwd;

    /**
     * Bundle keys written by newInstance and read back in onCreate, with the values stored as
     * Serializable strings.
     */
    public static String USER_NAME = "userName";
    public static String VERIFY_CODE = "verifyCode";
    public static String MOBILE = "mobile";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    public static SGLoginModifyPwdFragment newInstance(String userName, String mobile, String codeSms) {
        SGLoginModifyPwdFragment fragment = new SGLoginModifyPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(USER_NAME, userName);
        bundle.putSerializable(MOBILE, mobile);
        bundle.putSerializable(VERIFY_CODE, codeSms);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = (String) getArguments().getSerializable(USER_NAME);
            verifyCode = (String) getArguments().getSerializable(VERIFY_CODE);
            mobile = (String) getArguments().getSerializable(MOBILE);
        }


    }
    /**
     * All three stay null when the fragment has no arguments.
     */
    private String verifyCode,mobile,userName;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        newPwd = (EditText) view.findViewById(getResources().getIdentifier("sg_new_pwd", "id", activity.getPackageName()));
        Button modifySure = (Button) view.findViewById(getResources().getIdentifier("sg_modify_login", "id", activity.getPackageName()));
        modifySure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the request and is dismissed first thing in its
                // callback, whatever the result.
                DialogFactory.showDialog(activity);
                findBackPassword();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return getResources().getIdentifier("sg_login_modify_pwd_layout", "layout", activity.getPackageName());
    }

    private void findBackPassword() {
        // Only the new password is trimmed; the other three values are sent as read from the
        // bundle.
        SGSDKManager.findBackPassword(userName, newPwd.getText().toString().trim(),mobile, verifyCode, new SGHttpSimpleListener() {
            @Override
            public void onRequestCallback(int code, String msg) {
                DialogFactory.dismissDialog();
                // Code 2000 is the only success; the login fragment is added with no arguments.
                if (2000 == code) {
                    addFragment(SGFastLoginFragment.newInstance());
                }else {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


}
