/*
 * Shows the signed-in user's account page: the username, a change-password row, and a row to bind
 * or unbind a mobile number. onCreateView fills the page from the static login data in
 * SGFastLoginBean and labels the phone row by whether a mobile is on record. onClick asks the
 * parent account fragment, reached through SGGameServiceHelpActivity, to swap in the matching
 * sub-page. The layout and view ids are found by name at run time against the host activity's
 * package, so the attached activity is needed before any view work.
 */
package com.ixderia.sgsdk.sguser.fragments.gameserivce.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGGameServiceHelpActivity;

public class SGUserAccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity saved in onAttach. Every getIdentifier lookup in this class uses its package
     * name, so it must be set before onCreateView or onClick run, and the fragment lifecycle
     * orders them that way.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getIdentifier returns 0 when a name is not found, so renaming this layout or any id
        // below in the resources breaks this class at run time rather than at build time.
        View rootView = inflater.inflate(getResources().getIdentifier("sg_user_account_fragment_layout", "layout", activity.getPackageName()), container, false);
        TextView account_name = (TextView) rootView.findViewById(getResources().getIdentifier("account_name", "id", activity.getPackageName()));

        account_name.setText(SGFastLoginBean.getUsername());
        LinearLayout modifyPsw = (LinearLayout) rootView.findViewById(getResources().getIdentifier("modify_psw", "id", activity.getPackageName()));
        LinearLayout bandingPhone = (LinearLayout) rootView.findViewById(getResources().getIdentifier("banding_mobile_phone", "id", activity.getPackageName()));
        TextView bandingPhoneText = (TextView) rootView.findViewById(
                getResources().getIdentifier("banding_mobile_phone_text", "id", activity.getPackageName()));

        Log.d("SGUserAccountFragment", SGFastLoginBean.getMid()+SGFastLoginBean.getMobile()+SGFastLoginBean.getUsername());

        //判断是否有手机，如果有手机为解绑手机
        if (SGFastLoginBean.getMobile()==null || SGFastLoginBean.getMobile().equals("")){
            bandingPhoneText.setText("绑定手机");
            // Records in the shared static SGSDKManager.type which case applies: "0" when no
            // mobile is on record, "1" when one is bound.
            SGSDKManager.type = "0";
        } else {
            bandingPhoneText.setText("解绑手机");
            SGSDKManager.type = "1";
        }

        // Both rows share this fragment as their listener, and onClick tells them apart by view
        // id.
        modifyPsw.setOnClickListener(this);
        bandingPhone.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Fetched on each click through the activity's static accessor, so that activity must
        // still hold its parent fragment when the user taps.
        SGUserAccountFatherFragment fatherFragment = SGGameServiceHelpActivity.getAccountActivity().getFatherFragment();
        int id = v.getId();
        if (id == getResources().getIdentifier("modify_psw", "id", activity.getPackageName())) {
            fatherFragment.setModifyFragment();
            // Called after the swap in either branch; a click on any other view leaves the page as
            // it is.
            SGGameServiceHelpActivity.getAccountActivity().setBackState();
        } else if (id == getResources().getIdentifier("banding_mobile_phone", "id", activity.getPackageName())){
            fatherFragment.setBandingPhoneFragment();
            SGGameServiceHelpActivity.getAccountActivity().setBackState();
        }
        transaction.commit();
    }
}
