/*
 * Lets the signed-in user bind a phone number to the account, or unbind the number already bound,
 * using an SMS code. The confirm button unbinds when SGFastLoginBean already holds a non-empty
 * mobile and binds otherwise. The get-code button checks the number before requesting a code. Each
 * request shows the shared progress dialog before it is sent and dismisses it in its callback.
 * Bind and unbind success set SGSDKManager.type, which the code request later sends, and return to
 * the parent's account view.
 */
package com.ixderia.sgsdk.sguser.fragments.gameserivce.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGGameServiceHelpActivity;

import java.lang.reflect.Field;

public class SGBandingPhoneFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used as the Context for toasts, dialogs and resource lookups.
	 */
	private Activity activity;
	private String userName;
	/**
	 * Package-visible because the inner countdown timer changes this view's label and enabled
	 * state.
	 */
	TextView getCode;
	private EditText editCode;
	private EditText editPhone;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reflection sets the support Fragment's private child fragment manager field back to null
		// on detach. The field is found by name, so if it is absent, a RuntimeException is thrown.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation; the account label shows this value.
		userName = SGFastLoginBean.getUsername();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and ids are resolved by name against the host package with getIdentifier, so
		// every name must exist in that package's resources.
		View view = inflater.inflate(getResources().getIdentifier("sg_banding_phone_fragment_layout", "layout", activity.getPackageName()), container, false);
		TextView user_account = (TextView) view.findViewById(getResources().getIdentifier("user_account", "id", activity.getPackageName()));
		editPhone  = (EditText) view.findViewById(getResources().getIdentifier("sg_edit_phone", "id", activity.getPackageName()));
		editCode = (EditText) view.findViewById(getResources().getIdentifier("sg_edit_code", "id", activity.getPackageName()));
		Button bandingPhone  = (Button) view.findViewById(getResources().getIdentifier("sg_sure_banding_phone", "id", activity.getPackageName()));
		getCode = (TextView) view.findViewById(getResources().getIdentifier("sg_sure_banding_phone_get_code", "id", activity.getPackageName()));
		bandingPhone.setOnClickListener(this);
		getCode.setOnClickListener(this);
		user_account.setText(userName);
		
		return view;
	}
	
	/**
	 * 检测手机号
	 */
	private boolean checkCompleteForPhone() {
		boolean flag = false;
		String phone = String.valueOf(editPhone.getText()).trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// Accepts only exactly 11 characters after trimming that begin with "1". A
			// 10-character number, or an 11-character one starting with "2", gets the error toast
			// and false.
			if (11 != phone.length() || phone.startsWith("1") == false) {
				Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}else{
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getResources().getIdentifier("sg_sure_banding_phone", "id", activity.getPackageName())) {
			DialogFactory.showDialog(activity);
			// Null and empty mobile both count as unbound, so the same button binds in that case
			// and unbinds otherwise.
			if(SGFastLoginBean.getMobile()!=null&&!SGFastLoginBean.getMobile().equals("")){
				unBandingPhone();
			}else{
				bandingPhone();
			}
		}else if(id == getResources().getIdentifier("sg_sure_banding_phone_get_code", "id", activity.getPackageName())){
			if(checkCompleteForPhone()){
				DialogFactory.showDialog(activity);
				getSmsCode();
			}
		}
	}
	
	/**
	 * Sends the phone and code untrimmed. Result code 2000 means success: type becomes "1" and the
	 * parent swaps back to the account view. Any other code toasts the server's message.
	 */
	private void bandingPhone() {
		SGSDKManager.bandingPhone(editPhone.getText().toString(), String.valueOf(editCode.getText()), new SGHttpSimpleListener() {
			@Override
			public void onRequestCallback(int resultCode, String msg) {
				DialogFactory.dismissDialog();
				if (2000 == resultCode) {
					SGSDKManager.type = "1";
					SGGameServiceHelpActivity.getAccountActivity()
							.getFatherFragment().showAccountFragment();
					Toast.makeText(activity, "手机绑定成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void unBandingPhone() {
		// Same flow as binding, but success sets type to "0".
		SGSDKManager.unBandingPhone(String.valueOf(editPhone.getText()),String.valueOf(editCode.getText()), new SGHttpSimpleListener() {
			
			@Override
			public void onRequestCallback(int resultCode, String msg) {
				DialogFactory.dismissDialog();
				if (2000 == resultCode) {
					SGSDKManager.type = "0";
					SGGameServiceHelpActivity.getAccountActivity()
							.getFatherFragment().showAccountFragment();
					Toast.makeText(activity, "解绑成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	private void getSmsCode() {
		// Sends the trimmed phone together with the current SGSDKManager.type, so the request
		// reflects the last bind or unbind result.
		SGSDKManager.getPhoneCode(editPhone.getText().toString().trim(), SGSDKManager.type, new SGHttpSimpleListener() {
			@Override
			public void onRequestCallback(int resultCode, String msg) {
				DialogFactory.dismissDialog();
				if (2000 == resultCode) {
					// The timer runs 60000 ms in total with 1000 ms ticks. The label shows whole
					// seconds left, so 59400 ms remaining reads as 59.
					SGCountTimer countTimer = new SGCountTimer(60 * 1000, 1 * 1000);
					countTimer.start();
				}else{
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	class SGCountTimer extends CountDownTimer{
		
		public SGCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling comes before the isAdded check, so the button stays untappable while the
			// timer runs. The resource calls are guarded because getResources needs an attached
			// fragment.
			getCode.setEnabled(false);
			if(SGBandingPhoneFragment.this.isAdded()){
				getCode.setTextColor(getResources().getColor(getResources().getIdentifier("colorWrite", "color", activity.getPackageName())));
				getCode.setBackgroundResource(getResources().getIdentifier("sg_get_code_enter_shape", "drawable", activity.getPackageName()));
				getCode.setText("再次获取("+millisUntilFinished / 1000+")");
			}
		}
		
		@Override
		public void onFinish() {
			// Re-enables the button and restores its original label, colour and background once
			// the countdown ends.
			getCode.setEnabled(true);
			if(SGBandingPhoneFragment.this.isAdded()){
				getCode.setTextColor(getResources().getColor(getResources().getIdentifier("colorBlue", "color", activity.getPackageName())));
				getCode.setBackgroundResource(getResources().getIdentifier("sg_get_code_shape", "drawable", activity.getPackageName()));
				getCode.setText("获取验证码");
			}
		}
	}

}
