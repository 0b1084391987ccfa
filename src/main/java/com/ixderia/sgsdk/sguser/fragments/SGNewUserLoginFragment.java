/*
 * Runs a login screen that pre-fills the last account and password from SharedPreferences and
 * loads a list of saved accounts from a private file holding a Java-serialized list. The dropdown
 * button lazily builds a popup that shows those accounts newest first; tapping a row fills both
 * fields, and its delete action removes the entry from the popup and rewrites the file. The login
 * button calls SGSDKManager.fastLogin. When the result code is 2000 it reports success, moves the
 * account to the end of the saved list, persists it and finishes the activity. The static mList is
 * the state shared by the file, the popup and getMList, and onAttach must run first because every
 * resource lookup goes through the activity.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGItemOnClickListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.adapter.SGLoginInfoAdapter;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGNewUserLoginFragment extends SGLoginBaseFragment implements
		View.OnClickListener {

	public static final String TAG = "SGNewUserLoginFragment";
	/**
	 * Set in onAttach; every getIdentifier lookup, the preferences and the file access dereference
	 * it, so calls before onAttach would throw a NullPointerException.
	 */
	private Activity activity;
	private SharedPreferences preferences;
	private EditText mInputAccount, mInputPassword;
	/**
	 * Read in onCreate from preferences, defaulting to an empty string, and copied into the inputs
	 * by initView.
	 */
	private String accountMsg, pwdMsg;
	// 显示密码的标识
	private Boolean isShowPwd = false;
	// 记住密码的标识
	private Boolean isRememberPwd = true;
	private ImageView mRememberPassword, moreAccount;
	private LinearLayout mAccountBgLayout, mPasswordBgLayout;
	private SGLoginCallBack loginCallBack;
	/**
	 * Built once, on the first dropdown click that finds saved accounts.
	 */
	private SGAccountPopupWindow mPopup;
	/**
	 * Display copy of mList in reverse order, so the most recently saved login comes first; it
	 * backs the popup adapter.
	 */
	private List<Map<String, String>> mListAccount = new ArrayList<Map<String, String>>();
	/**
	 * Static, so all instances and getMList share it; initData replaces it from the file and
	 * saveData appends to it, so the last successful login sits at the end.
	 */
	private static List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private TextView mRememberPwdTv;
	/**
	 * mInitPopup stops the popup from being rebuilt; mShowing records whether it is open and is
	 * cleared by its dismiss listener.
	 */
	private boolean mInitPopup, mShowing;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public static SGNewUserLoginFragment newInstance() {
		return new SGNewUserLoginFragment();
	}

	@Override
	protected int getLayoutId() {
		// Views and layouts are resolved by name against the host package at runtime;
		// getIdentifier returns 0 when a name is not found.
		return getResources().getIdentifier("sg_new_user_login_fragment_layout",
				"layout", activity.getPackageName());
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		// 一键注册按钮
		Button mOneKeyRegister = (Button) view.findViewById(getResources()
				.getIdentifier("sgser_one_key_register", "id",
						activity.getPackageName()));
		// 输入账号
		mInputAccount = (EditText) view.findViewById(getResources()
				.getIdentifier( "sg_input_account", "id",
						activity.getPackageName()));
		// 输入密码
		mInputPassword = (EditText) view.findViewById(getResources()
				.getIdentifier("sg_input_password", "id",
						activity.getPackageName()));
		// 忘记密码
		FrameLayout mForgetPassword = (FrameLayout) view.findViewById(getResources()
				.getIdentifier("sg_forget_password", "id",
						activity.getPackageName()));
		// 快速登录按钮
		Button mFastLogin = (Button) view.findViewById(getResources()
				.getIdentifier("sg_fast_login", "id",
						activity.getPackageName()));
		// 记住密码按钮
		mRememberPassword = (ImageView) view.findViewById(getResources()
				.getIdentifier("sg_remember_pass_world", "id",
						activity.getPackageName()));
		// 更多账号按钮
		moreAccount = (ImageView) view.findViewById(getResources()
				.getIdentifier("sg_login_more_account", "id",
						activity.getPackageName()));
		mAccountBgLayout = (LinearLayout) view.findViewById(getResources()
				.getIdentifier("sg_account_ll_layout", "id",
						activity.getPackageName()));
		mPasswordBgLayout = (LinearLayout) view.findViewById(getResources()
				.getIdentifier("sg_pwd_ll_layout", "id",
						activity.getPackageName()));
		FrameLayout mRememberPwdFl = (FrameLayout) view
				.findViewById(getResources().getIdentifier(
						"sg_sg_remember_pwd_fl", "id",
						activity.getPackageName()));
		FrameLayout frameLayout = (FrameLayout) view.findViewById(getResources()
				.getIdentifier("sg_login_more_account_ranger", "id",
						activity.getPackageName()));
		FrameLayout showPwd = (FrameLayout) view.findViewById(getResources()
				.getIdentifier("sg_login_show_pwd", "id",
						activity.getPackageName()));

		// Every clickable view routes to onClick, which tells them apart by comparing resolved
		// ids.
		mOneKeyRegister.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mFastLogin.setOnClickListener(this);
		frameLayout.setOnClickListener(this);
		showPwd.setOnClickListener(this);
		mRememberPassword.setOnClickListener(this);
		mRememberPwdFl.setOnClickListener(this);
		// The values loaded in onCreate fill the fields, and the cursor is then moved to the end
		// of the account text.
		mInputAccount.setText(accountMsg);
		mInputPassword.setText(pwdMsg);
		// 设置光标在字符串的最后
		String text = mInputAccount.getText().toString();
		mInputAccount.setSelection(text.length());
	}

	public static List<Map<String, String>> getMList() {
		// Returns the live static list itself, so callers see and can change the same entries this
		// fragment persists.
		return mList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = activity.getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME,
				activity.MODE_PRIVATE);
		accountMsg = preferences.getString(SGConstant.ACCOUNT_KEY, "");
		pwdMsg = preferences.getString(SGConstant.PASSWORD_KEY, "");
		// Taken statically from SGLoginActivity; fastLogin reports success or failure through it.
		loginCallBack = SGLoginActivity.getLoginCallBack();
		initData();
	}

	/**
	 * Deserializes the saved list from the private file; any failure, such as a file that does not
	 * exist yet, is only logged and mList keeps its previous value.
	 */
	private void initData() {
		ObjectInputStream objectIn = null;
		try {
			FileInputStream is = activity.openFileInput(SGConstant.FILE_NAME);
			objectIn = new ObjectInputStream(is);
			mList = (List<Map<String, String>>) objectIn.readObject();

		} catch (Exception e) {
			SGLogUtils.d(TAG, "Exception  " + e.toString());
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onClick(View view) {
		// Each branch resolves its id by name, so the chain is compared in order until one
		// matches.
		int id = view.getId();
		// 注册键
		if (id == getResources().getIdentifier("sgser_one_key_register", "id",
						activity.getPackageName())) {
			removeFragment();
			// 忘记密码
		} else if (id == getResources().getIdentifier("sg_forget_password",
						"id", activity.getPackageName())) {
			addFragment(SGForgetPasswordFragment.newInstance(mInputAccount
					.getText().toString()));
			// 账号输入框右边按钮的响应
		} else if (id == getResources().getIdentifier(
				"sg_login_more_account_ranger", "id", activity.getPackageName())) {
			// Reloads mList from the file before deciding whether a popup can be built.
			initData();

			// The popup constructor fills mListAccount from mList, so it is built only once and
			// only when at least one account is saved.
			if (mList != null && mList.size() > 0 && !mInitPopup) {
				mInitPopup = true;
				initPopup();
			}
			// A second click dismisses the popup, and the dismiss listener then restores the
			// background and clears mShowing.
			if (mPopup != null && mListAccount.size() > 0) {
				if (!mShowing) {
					mPopup.showAsDropDown(mAccountBgLayout);
					mAccountBgLayout.setBackgroundResource(getResources()
							.getIdentifier("sg_login_selected_accout_bg", "drawable",
													activity.getPackageName()));
					mShowing = true;

				} else {
					mPopup.dismiss();

				}
			}

			// 快速登录按钮
		} else if (id == getResources().getIdentifier("sg_fast_login", "id",
						activity.getPackageName())) {
			String userAccount = mInputAccount.getText().toString();
			// Only the password is trimmed, so a password of spaces alone counts as empty and
			// shows the toast.
			String userPwd = mInputPassword.getText().toString().trim();
			if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userPwd)) {
				Toast.makeText(activity, "账户和密码不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog opened here is dismissed in the fastLogin callback, whatever
				// the result.
				DialogFactory.showDialog(activity);
				fastLogin();
			}
			// 密码输入框右边按钮
		} else if (id == getResources().getIdentifier("sg_login_show_pwd", "id",
						activity.getPackageName())) {

			// Switches between masked and visible text and puts the cursor back at the end after
			// the input type changes.
			if (isShowPwd) {
				mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mInputPassword.setSelection(mInputPassword.getText().toString().length());
				mPasswordBgLayout.setBackgroundResource(getResources()
								.getIdentifier("sg_login_pwd_normal_bg",
										"drawable", activity.getPackageName()));
				isShowPwd = false;
			} else {
				mInputPassword
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mInputPassword.setSelection(mInputPassword.getText().toString().length());
				mPasswordBgLayout.setBackgroundResource(getResources()
								.getIdentifier("sg_login_pwd_click_bg",
										"drawable", activity.getPackageName()));
				isShowPwd = true;
			}
			//记住密码左边的多边形
		} else if (id == getResources().getIdentifier(
				"sg_remember_pass_world", "id", activity.getPackageName())) {

			// isRememberPwd starts true; saveData and fastLogin read it when deciding whether to
			// store the password.
			if (isRememberPwd) {
				mRememberPassword.setBackgroundResource(getResources()
								.getIdentifier("sg_login_agree_bg", "drawable",
										activity.getPackageName()));
				isRememberPwd = false;
			} else {
				mRememberPassword.setBackgroundResource(getResources()
								.getIdentifier("sg_login_agree", "drawable",
										activity.getPackageName()));
				isRememberPwd = true;
			}
			//记住密码响应区域
		} else if (id == getResources().getIdentifier("sg_sg_remember_pwd_fl",
						"id", activity.getPackageName())) {

			// Same toggle as the icon branch, triggered from the surrounding frame.
			if (isRememberPwd) {
				mRememberPassword.setBackgroundResource(getResources()
								.getIdentifier("sg_login_agree_bg", "drawable",
										activity.getPackageName()));
				isRememberPwd = false;
			} else {
				mRememberPassword.setBackgroundResource(getResources()
								.getIdentifier("sg_login_agree", "drawable",
										activity.getPackageName()));
				isRememberPwd = true;
			}

		}

	}

	/**
	 * Sizes the popup to the account row: its width matches the row, and its height is at most
	 * three rows. For example, with 40px rows, 2 accounts give 80px and 5 accounts give 120px, and
	 * the list scrolls.
	 */
	private void initPopup() {

		mPopup = new SGAccountPopupWindow(activity);
		mPopup.setWidth(mAccountBgLayout.getWidth());
		if (mListAccount != null && mListAccount.size() <= 3) {
			mPopup.setHeight(mListAccount.size() * mAccountBgLayout.getHeight());
		} else if (mListAccount != null && 3 < mListAccount.size()) {
			mPopup.setHeight(3 * mAccountBgLayout.getHeight());
		}

		// 弹窗关闭时恢复账号输入框背景
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the normal account background and clears mShowing however the popup is
				// closed.
				mAccountBgLayout
						.setBackgroundResource(getResources().getIdentifier(
								"sg_login_normal_account_bg", "drawable",
								activity.getPackageName()));
				mShowing = false;
			}
		});

	}

	/**
	 * Holds the saved-account ListView; its constructor fills mListAccount, so it must be created
	 * before initPopup reads that list's size.
	 */
	private class SGAccountPopupWindow extends PopupWindow {

		private ListView mListView;

		public SGAccountPopupWindow(Context context) {

			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					getResources().getIdentifier(
							"sg_save_more_account_ppw_layout", "layout",
							activity.getPackageName()), null);
			// 按最近登录在前的顺序列出账号
			for (int i = 0; i < mList.size(); i++) {
				// Reverses the order, so a saved list of [a, b, c] is shown as [c, b, a].
				mListAccount.add(mList.get(mList.size() - 1 - i));
			}
			final SGLoginInfoAdapter adapter = new SGLoginInfoAdapter(activity,
					mListAccount);
			mListView = (ListView) view
					.findViewById(getResources().getIdentifier(
							"sg_account_show_list", "id",
							activity.getPackageName()));

			mListView.setAdapter(adapter);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							// Copies the stored name and password into the inputs. The password is
							// an empty string when that account was saved without remembering it.
							mInputAccount.setText(
									mListAccount.get(i).get("userName"));
							mInputPassword.setText(
									mListAccount.get(i).get("userPwd"));
							// 设置光标在字符串的最后
							mInputAccount.setSelection(mListAccount.get(i)
									.get("userName").length());
							mInputPassword.setSelection(mListAccount.get(i)
									.get("userPwd").length());
							dismiss();
						}
					});
			// Delete action for one row: it clears the inputs when they hold that account, then
			// removes the entry from the popup and the file.
			adapter.setItemOnClickListener(new SGItemOnClickListener() {
				@Override
				public void onclick(int position) {
					Map<String, String> accountInfo = mListAccount
							.get(position);
					if (accountInfo.get("userName").equals(
							mInputAccount.getText().toString().trim())) {
						mInputAccount.setText("");
						mInputPassword.setText("");
					}

					// List.remove matches by equals, and maps compare by content, so
					// deleteAccountInfo also finds the entry in mList after initData has replaced
					// the list with new objects.
					mListAccount.remove(accountInfo);
					deleteAccountInfo(accountInfo);
					Log.e(TAG, "mListAccount" + mListAccount.size());
					// After the last entry is deleted, the stored account and password are blanked
					// too, so the next screen starts empty.
					if (mListAccount == null || mListAccount.size() == 0) {
						mAccountBgLayout.setBackgroundResource(getResources()
								.getIdentifier("sg_login_normal_account_bg",
										"drawable", activity.getPackageName()));
						preferences = activity.getSharedPreferences(
								SGConstant.SHAREPREFERENCE_FILE_NAME, activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(SGConstant.ACCOUNT_KEY, "");
						editor.putString(SGConstant.PASSWORD_KEY, "");
						editor.commit();
					}

					// The adapter wraps mListAccount, so it only needs a refresh after the
					// removal.
					adapter.notifyDataSetChanged();
				}
			});

			// 设置弹出的PopupWindow的布局文件
			this.setContentView(view);
			// 设置获取焦点
			this.setFocusable(true);
			// 设置弹出窗体的背景
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// Uses a transparent background so only the inflated layout is visible.
			this.setBackgroundDrawable(dw);

		}

	}

	/**
	 * Sends the account as typed and the password trimmed, the same forms that saveData stores.
	 */
	private void fastLogin() {
		SGSDKManager.fastLogin(mInputAccount.getText().toString(), mInputPassword
				.getText().toString().trim(), new SGHttpSimpleListener() {

			@Override
			public void onRequestCallback(int code, String msg) {
				DialogFactory.dismissDialog();
				// 2000 is the only code handled as success; any other code goes to loginFail and a
				// toast with the server message.
				if (2000 == code) {
					// The member id and token are read from SGFastLoginBean's static getters.
					loginCallBack.loginSuccess(SGFastLoginBean.getMid(),
							SGFastLoginBean.getToken());
					preferences = activity.getSharedPreferences(
							SGConstant.SHAREPREFERENCE_FILE_NAME, activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(SGConstant.ACCOUNT_KEY,
							mInputAccount.getText().toString());

					// Removes any older entry with the same user name before saveData appends the
					// new one, which moves the account to the end of the list.
					for (int i = 0; i < mList.size(); i++) {
						Map<String, String> accountInfo = mList.get(i);
						if (accountInfo.get("userName")
								.equals(mInputAccount.getText().toString())) {
							mList.remove(accountInfo);
						}
					}
					saveData();

					// The activity is finished before the editor commits, and the commit still
					// runs later in this callback.
					activity.finish();
					// The account is always stored; the password is stored only when remembering
					// is on, otherwise an empty string.
					if (isRememberPwd) {
						editor.putString(SGConstant.PASSWORD_KEY,
								mInputPassword.getText().toString().trim());
					} else {
						editor.putString(SGConstant.PASSWORD_KEY, "");
					}
					editor.commit();
				} else {
					loginCallBack.loginFail(code, msg);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}


	/**
	 * Appends the current credentials and rewrites the whole file from mList. For example, a list
	 * of [a] and a login as b give [a, b]. Without remembering, b is stored with an empty
	 * password.
	 */
	private void saveData() {
		String userName = mInputAccount.getText().toString();
		String userPwd = mInputPassword.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("userPwd", isRememberPwd ? userPwd : "");
		mList.add(map);
		SGLogUtils.d(TAG, "saveData     " + mList.size());
		ObjectOutputStream objectOut = null;
		try {
			FileOutputStream fos = activity.openFileOutput(SGConstant.FILE_NAME,
					activity.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fos);
			objectOut.writeObject(mList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes the entry from mList by content equality, then overwrites the file with the
	 * remaining list.
	 */
	protected void deleteAccountInfo(Map<String, String> accountInfo) {
		mList.remove(accountInfo);
		ObjectOutputStream objectOut = null;
		try {
			FileOutputStream fos = activity.openFileOutput(SGConstant.FILE_NAME,
					activity.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fos);
			objectOut.writeObject(mList);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
