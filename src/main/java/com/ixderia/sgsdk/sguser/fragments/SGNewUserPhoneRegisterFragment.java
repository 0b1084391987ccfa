package com.ixderia.sgsdk.sguser.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGLoginUtils;

/**
 * First screen for a new user: the phone register screen, whose links lead to the new-user login
 * screen and to visitor login in place of account register.
 */
public class SGNewUserPhoneRegisterFragment extends SGPhoneRegisterFragment {

    public static SGNewUserPhoneRegisterFragment newInstance() {
        return new SGNewUserPhoneRegisterFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        view.findViewById(resId("sg_register_account")).setVisibility(View.GONE);
        View visitorLogin = view.findViewById(resId("sg_visitor_login"));
        visitorLogin.setVisibility(View.VISIBLE);
        visitorLogin.setOnClickListener(this);
    }

    private int resId(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == resId("sg_exist_acount")) {//已有账号？登录
            addFragment(SGNewUserLoginFragment.newInstance());
        } else if (id == resId("sg_visitor_login")) {//游客登录
            visitorLogin();
        } else {
            super.onClick(view);
        }
    }

    /** The first screen stays under the password screen that follows the code check. */
    @Override
    protected void removeFragment() {
    }

    /**
     * Creates a visitor account (the SDK saves it as the last login); the fast-login screen then
     * shows it as a first visitor login.
     */
    private void visitorLogin() {
        DialogFactory.showDialog(getActivity());
        SGSDKManager.visitorLogin("", SGLoginUtils.CreateRandomUserName(), SGLoginUtils.CreateRandomPassword(),
                new SGHttpSimpleListener() {
                    @Override
                    public void onRequestCallback(int code, String msg) {
                        DialogFactory.dismissDialog();
                        if (2000 == code) {
                            SGSDKManager.isFirsVisitorLogin = true;
                            addFragment(SGFastLoginFragment.newInstance());
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
