/*
 * Sets a new password after an SMS-verified reset, then logs in at once with it. newInstance
 * stores the phone number and SMS code as arguments, and onCreate reads them back. The confirm
 * button checks both fields and shows a loading dialog, then findPwd calls
 * SGSDKManager.findBackPassword. On 2000, enterGame calls fastLogin, and its success reports mid
 * and token to loginCallBack, stores the account, and finishes the host activity. A failure at
 * either step goes to loginFail and a toast.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGResetPwdFragment extends SGLoginBaseFragment implements View.OnClickListener {

	private Activity activity;
	public static final String TAG = "SGResetPwdFragment";
	private SGLoginCallBack loginCallBack;
	private EditText mInputPwd, mInputPwdAgain;
	private Button mSureBtn;
	/**
	 * Both come from the arguments in onCreate and stay null if there are none.
	 */
	private String mPhoneNum, mCodeSms;

	public static final String ACCOUNT_PHONENUM = "account_phonenum";
	public static final String CODESMS = "codesms";
	private SharedPreferences preferences;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public SGResetPwdFragment() {

	}

	/**
	 * Stored under the keys that onCreate reads back, so the values live in the fragment's
	 * arguments.
	 */
	public static SGResetPwdFragment newInstance(String phoneNum, String codeSms) {
		SGResetPwdFragment settingPwdFragment = new SGResetPwdFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ACCOUNT_PHONENUM, phoneNum);
		bundle.putSerializable(CODESMS, codeSms);
		settingPwdFragment.setArguments(bundle);
		return settingPwdFragment;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		mInputPwd = (EditText) view.findViewById(getResources().getIdentifier("sg_input_pwd", "id", activity.getPackageName()));
		mInputPwdAgain = (EditText) view.findViewById(getResources().getIdentifier("sg_input_pwd_again", "id",
				activity.getPackageName()));
		mSureBtn = (Button) view.findViewById(getResources().getIdentifier("sg_sure_btn", "id", activity.getPackageName()));
		FrameLayout accountLogin = (FrameLayout) view.findViewById(getResources().getIdentifier("sg_account_login_fl", "id",
				activity.getPackageName()));
		mSureBtn.setOnClickListener(this);
		accountLogin.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginCallBack = SGLoginActivity.getLoginCallBack();
		if (null != getArguments()) {
			mPhoneNum = (String) getArguments().getSerializable(ACCOUNT_PHONENUM);
			mCodeSms = (String) getArguments().getSerializable(CODESMS);
		}

	}

	@Override
	protected int getLayoutId() {
		// Uses the password-setting layout, so the ids in initView and onClick must exist in it.
		return getResources().getIdentifier("sg_setting_pwd_fragment_layout", "layout", activity.getPackageName());

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getResources().getIdentifier("sg_sure_btn", "id", activity.getPackageName())) {
			String pwd = mInputPwd.getText().toString().trim();
			String pwdAgain = mInputPwdAgain.getText().toString().trim();
			// Checked after trim, so a password made only of spaces counts as empty.
			if (pwd.length() == 0 || null == pwd || pwdAgain.length() == 0 || null == pwdAgain) {
				Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the first field's length is checked; the second must equal it anyway. "abc1234"
			// (7) passes and "12345" (5) is rejected.
			if (pwd.length() < 6 || pwd.length() > 20) {
				Toast.makeText(activity, "密码长度应在6~20之间!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (pwd.equals(pwdAgain)) {
				// The dialog is dismissed in findPwd's callback and again in enterGame's callback.
				DialogFactory.showDialog(activity);
				findPwd(pwd);
			} else {
				Toast.makeText(activity, "请输入相同的密码", Toast.LENGTH_SHORT).show();
			}
		} else if (id == getResources().getIdentifier("sg_account_login_fl", "id", activity.getPackageName())) {
			removeFragment();
		}

	}

	private void findPwd(final String password) {
		// The phone number is passed as both the first and the third argument.
		SGSDKManager.findBackPassword(mPhoneNum, password, mPhoneNum, mCodeSms, new SGHttpSimpleListener() {

			@Override
			public void onRequestCallback(int resultCode, String resultMessage) {
				DialogFactory.dismissDialog();
				// Success goes straight into logging in with the new password.
				if (2000 == resultCode) {
					//请求成功后快速登录
					enterGame(password);
				} else {
					loginCallBack.loginFail(resultCode, resultMessage);
					Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void enterGame(final String password) {
		SGSDKManager.fastLogin(mPhoneNum, password, new SGHttpSimpleListener() {

			@Override
			public void onRequestCallback(int resultCode, String resultMessage) {
				DialogFactory.dismissDialog();
				if (2000 == resultCode) {
					// mid and token come from SGFastLoginBean's static getters.
					loginCallBack.loginSuccess(SGFastLoginBean.getMid(), SGFastLoginBean.getToken());
					// Account and password go into private preferences under SGConstant's keys and
					// are committed with edit.commit.
					preferences = activity.getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString(SGConstant.ACCOUNT_KEY, mPhoneNum);
					edit.putString(SGConstant.PASSWORD_KEY, password);
					saveData(password);
					activity.finish();
					edit.commit();
				} else {
					loginCallBack.loginFail(resultCode, resultMessage);
					Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void saveData(String userPwd) {
		// The list from SGFastLoginFragment is changed in place: entries whose userName equals
		// this number are removed, then the new name and password pair is appended.
		List<Map<String, String>> mList = SGFastLoginFragment.getMList();
		for (int i = 0; i < mList.size(); i++) {
			Map<String, String> info = mList.get(i);
			if (info.get("userName").equals(mPhoneNum)) {
				mList.remove(info);
			}
		}
		Map<String, String> info = new HashMap<String, String>();
		info.put("userName", mPhoneNum);
		info.put("userPwd", userPwd);
		mList.add(info);
		SGLogUtils.d(TAG, "saveData     " + mList.size());
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE overwrites the file with the whole list each time. Errors are printed
			// and swallowed, so the file can end up out of step with the list in memory.
			FileOutputStream fos = activity.openFileOutput(SGConstant.FILE_NAME, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(mList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally whether the write worked or not.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
