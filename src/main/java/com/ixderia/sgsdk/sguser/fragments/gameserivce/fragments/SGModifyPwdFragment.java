/*
 * Lets the signed-in user set a new password. The old password is read from shared preferences at
 * creation. The new one is checked for length, then both are sent to the server while the progress
 * dialog shows. On success the parent returns to the account view and preferences get the new
 * password. A serialized list of username/password maps in private app storage is also rewritten
 * so this user's entry holds the new password.
 */
package com.ixderia.sgsdk.sguser.fragments.gameserivce.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGGameServiceHelpActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SGModifyPwdFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "SGModifyPwdFragment";
	private Activity activity;
	private String userPwd;
	private String userName;
	private SharedPreferences preferences;
	/**
	 * Static, so every instance shares it, and it keeps its last contents when reading the file
	 * fails. saveData reloads it from the file before changing it.
	 */
	private static List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private EditText sg_new_pwd;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = activity.getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		userName = SGFastLoginBean.getUsername();
		// Empty string when nothing is stored; this value is sent as the old password.
		userPwd = preferences.getString(SGConstant.PASSWORD_KEY, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResources().getIdentifier("sg_modify_pwd_fragment_layout", "layout", activity.getPackageName()), container, false);
		TextView user_account = (TextView) view.findViewById(getResources().getIdentifier("user_account", "id", activity.getPackageName()));
		TextView user_psw = (TextView) view.findViewById(getResources().getIdentifier("user_psw", "id", activity.getPackageName()));
		Button sureModifyPwd  = (Button) view.findViewById(getResources().getIdentifier("sg_sure_modify_pwd", "id", activity.getPackageName()));
		sg_new_pwd  = (EditText) view.findViewById(getResources().getIdentifier("sg_new_pwd", "id", activity.getPackageName()));
		user_account.setText(SGFastLoginBean.getUsername());
		SGLogUtils.d(TAG, userName+"--<name====>"+preferences.getString(SGConstant.ACCOUNT_KEY, ""));
		// The password label shows the value from SGFastLoginBean, not the preference read in
		// onCreate.
		user_psw.setText(SGFastLoginBean.getPwd());
		sureModifyPwd.setOnClickListener(this);
		return view;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getResources().getIdentifier("sg_sure_modify_pwd", "id", activity.getPackageName())) {
			if(checkCompleteForPsw()){
				DialogFactory.showDialog(activity);
				modifyPassword();
			}
		}
	}

	/**
	 * 检测密码
	 */
	private boolean checkCompleteForPsw() {
		boolean flag = false;
		String password = sg_new_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// Length is measured after trimming: 5 characters are rejected, 6 through 20 accepted,
			// and 21 rejected.
			if (6 > password.length() || 20 < password.length()) {
				Toast.makeText(activity, "请设置密码长度在6~20之间", Toast.LENGTH_SHORT).show();
			}else{
				flag = true;
			}
		}
		return flag;
	}
	

	/**
	 * 修改密码
	 */
	@SuppressLint("CommitPrefEdits")
	private void modifyPassword() {
		// Sends the stored old password and the trimmed new text; result code 2000 means success.
		SGSDKManager.modifyPassword(userPwd, String.valueOf(sg_new_pwd.getText()).trim(), new SGHttpSimpleListener() {
			@Override
			public void onRequestCallback(int resultCode, String msg) {
				DialogFactory.dismissDialog();
				if (2000 == resultCode) {
					SGGameServiceHelpActivity.getAccountActivity().getFatherFragment().showAccountFragment();
					// Reopens preferences through the app context. commit writes synchronously, so
					// the new password is stored before the account list is saved.
					preferences = SGAppUtils.getAppContext().getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString(SGConstant.PASSWORD_KEY, sg_new_pwd.getText().toString().trim());
					editor.commit();
					Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT).show();
					saveData();
				}else{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Reloads the list, removes every entry for the current user, appends one with the new
	 * password and writes the whole list back. The updated user's entry therefore ends up last.
	 * Write errors are only printed.
	 */
	private void saveData(){
		initData();
		Iterator<Map<String, String>> iterator = mList.iterator();
		while(iterator.hasNext()){
			Map<String, String> accountInfo = iterator.next();
			if (accountInfo.get("userName").equals(userName)) {
				iterator.remove();
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("userPwd", sg_new_pwd.getText().toString().trim());
		mList.add(map);
		
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE overwrites the file rather than appending to it.
			FileOutputStream fos = activity.openFileOutput(SGConstant.FILE_NAME, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(mList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Replaces mList with the deserialized list. A missing or unreadable file is only logged,
	 * which leaves mList as it was.
	 */
	private void initData(){
		ObjectInputStream in = null;
		try {
			FileInputStream is = activity.openFileInput(SGConstant.FILE_NAME);
			in = new ObjectInputStream(is);
			mList = (List<Map<String, String>>) in.readObject();
		} catch (Exception e) {
			SGLogUtils.d(TAG, "Exception  "+e.toString());
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
