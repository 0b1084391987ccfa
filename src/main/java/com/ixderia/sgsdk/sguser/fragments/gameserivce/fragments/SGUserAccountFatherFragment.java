/*
 * Hosts the account screens as child fragments in one container and switches between them. The
 * account view hides this fragment's title bar and shows the activity's own. The password and
 * phone screens show this fragment's title bar, whose back button returns to the account view.
 * After a successful change, child screens reach these methods through
 * SGGameServiceHelpActivity.getAccountActivity().getFatherFragment().
 */
package com.ixderia.sgsdk.sguser.fragments.gameserivce.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGGameServiceHelpActivity;

public class SGUserAccountFatherFragment extends Fragment implements View.OnClickListener {

	private Activity activity;
	private TextView textShow;
	private ImageView back;
	private RelativeLayout titleContainer;
	private TextView titleName;
	private ImageView close;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResources().getIdentifier("sg_user_account_father_fragment_layout", "layout", activity.getPackageName()), null);
		textShow = (TextView) view.findViewById(getResources().getIdentifier("sg_text_show", "id", activity.getPackageName()));
		back = (ImageView) view.findViewById(getResources().getIdentifier("sg_game_service_back", "id", activity.getPackageName()));
		titleName = (TextView) view.findViewById(getResources().getIdentifier("sg_title_text", "id", activity.getPackageName()));
		close = (ImageView) view.findViewById(getResources().getIdentifier("sg_game_service_close", "id", activity.getPackageName()));
		titleContainer = (RelativeLayout) view.findViewById(getResources().getIdentifier("sg_title_bar_container", "id", activity.getPackageName()));
		
		// Inside the local title bar only the text and back button are visible; the title text and
		// close button are hidden.
		textShow.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		titleName.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		back.setOnClickListener(this);
		// Must come after the view lookups above, since it uses titleContainer.
		showAccountFragment();
		return view;
	}
	
	/**
	 * Each call builds a new account fragment. replace discards whatever child is in the
	 * container, and nothing is added to the back stack.
	 */
	public void showAccountFragment(){
		titleContainer.setVisibility(View.GONE);
		SGGameServiceHelpActivity.getAccountActivity().showTitleBar();
		FragmentManager fm =getChildFragmentManager();
		FragmentTransaction transaction= fm.beginTransaction();
		SGUserAccountFragment userAccountFragment = new SGUserAccountFragment();
		transaction.replace(getResources().getIdentifier("sg_user_account_container", "id", activity.getPackageName()), userAccountFragment);
		transaction.commit();
	}
	
	/**
	 * Shows the local title bar so its back button can return to the account view; the phone
	 * screen below does the same.
	 */
	public void setModifyFragment(){
		titleContainer.setVisibility(View.VISIBLE);
		FragmentManager fm =getChildFragmentManager();
		FragmentTransaction transaction= fm.beginTransaction();
		SGModifyPwdFragment modifyPwdFragment = new SGModifyPwdFragment();
		transaction.replace(getResources().getIdentifier("sg_user_account_container", "id", activity.getPackageName()), modifyPwdFragment).commit();
	}
	
	public void setBandingPhoneFragment(){
		titleContainer.setVisibility(View.VISIBLE);
		FragmentManager fm =getChildFragmentManager();
		FragmentTransaction transaction= fm.beginTransaction();
		SGBandingPhoneFragment bandingPhoneFragment = new SGBandingPhoneFragment();
		transaction.replace(getResources().getIdentifier("sg_user_account_container", "id", activity.getPackageName()), bandingPhoneFragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so other ids do nothing.
		int id = v.getId();
		if (id == getResources().getIdentifier("sg_game_service_back", "id", activity.getPackageName())) {
			showAccountFragment();
		}
	}

}
