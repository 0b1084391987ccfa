/*
 * Login screen started through the static actionStart, which launches the activity in a new task
 * and stores in static fields whether the user is new and which callback receives the result.
 * getFirstFragment reads that flag to pick the registration fragment or the fast login fragment,
 * and other code reaches the callback through getLoginCallBack. getIsLoginInfo reports whether
 * actionStart has run at least once in this process.
 */
package com.ixderia.sgsdk.sguser.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixderia.sgsdk.sguser.fragments.SGFastLoginFragment;
import com.ixderia.sgsdk.sguser.fragments.SGLoginBaseFragment;
import com.ixderia.sgsdk.sguser.fragments.SGNewUserPhoneRegisterFragment;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;

public class SGLoginActivity extends SGLoginAppActivity {
	public static String TAG = SGLoginActivity.class.getSimpleName();
	private static Boolean isNewUser = false;
	private static SGLoginActivity loginActivity;

	@Override
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void onCreate(Bundle savedInstanceState) {
		// Panning keeps the focused input field visible above the soft keyboard instead of
		// resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
	}

	public static void actionStart(Context context, Boolean newUser, SGLoginCallBack loginCallBack) {
		Intent intent = new Intent(context,
				SGLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		// Static, so the value reaches the instance Android creates; each later call replaces it.
		isNewUser = newUser;

		SGLoginActivity.loginCallBack = loginCallBack;
		
		// This object is not the instance on screen; getIsLoginInfo only checks that it is
		// non-null.
		loginActivity = new SGLoginActivity();
	}

	@Override
	public SGLoginBaseFragment getFirstFragment() {
		

		// True opens phone registration; false, or the default before any actionStart call, opens
		// fast login.
		return isNewUser == true ? SGNewUserPhoneRegisterFragment
				.newInstance() : SGFastLoginFragment.newInstance();

	}

	private static SGLoginCallBack loginCallBack;
	
	public static SGLoginCallBack getLoginCallBack() {
		return loginCallBack;
	}
	
	public static boolean getIsLoginInfo() {
		if (loginActivity == null) {
			return false;
		} else {
			return true;
		}
	}
}
