/*
 * Phone-number registration screen: the user types a mobile number, asks for an SMS code, then
 * verifies it before moving on to set a password. Tapping the get-code view validates the number,
 * calls SGSDKManager.getPhoneRegisterSms and, on result code 2000, starts a 60-second SGCountTimer
 * that locks that view and counts down. Tapping next needs isAgreeProtocol to be true, then calls
 * SGSDKManager.smsCodeVerify and, on 2000, replaces this screen with SGSettingPwdFragment carrying
 * the number. Every view id, drawable, color and the layout are looked up by resource name through
 * the host activity's package, so activity must be set in onAttach before getLayoutId, initView or
 * onClick run.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;

public class SGPhoneRegisterFragment extends SGLoginBaseFragment implements
		View.OnClickListener {
	
	public static final String TAG = "SGPhoneRegisterFragment";
	/**
	 * Set in onAttach; every getIdentifier lookup here uses its package name.
	 */
	private Activity activity;
	private SGLoginCallBack loginCallBack;
	private EditText mInputMobile, mInputVerityCode;
	private TextView mRegisterAccountTv, mGetVerityCode, mAgreeProtocol,
			mExistAccountTv;
	private ImageView mAgreeProtocolIv;
	private Button mRegisterNextBtn;
	/**
	 * Starts true, so the protocol counts as accepted until the user taps the icon; onClick checks
	 * it before the next step.
	 */
	private Boolean isAgreeProtocol = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public SGPhoneRegisterFragment() {
	}

	public static SGPhoneRegisterFragment newInstance() {
		SGPhoneRegisterFragment fragment = new SGPhoneRegisterFragment();
		return fragment;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		// Ids are found by name at runtime, so each name must match an id in the layout exactly;
		// an unknown name makes getIdentifier return 0.
		mInputMobile = (EditText) view.findViewById(getResources()
				.getIdentifier("sg_input_phone_num", "id",
						activity.getPackageName()));
		mInputVerityCode = (EditText) view.findViewById(getResources()
				.getIdentifier("sg_input_verity_code", "id",
						activity.getPackageName()));
		mGetVerityCode = (TextView) view.findViewById(getResources()
				.getIdentifier("sg_get_verity_code", "id",
						activity.getPackageName()));
		FrameLayout mAgreeProtocol = (FrameLayout) view.findViewById(getResources()
				.getIdentifier("sg_agree_protocol_fl", "id",
						activity.getPackageName()));
		mRegisterNextBtn = (Button) view.findViewById(getResources()
				.getIdentifier("sg_register_next_btn", "id",
						activity.getPackageName()));
		mExistAccountTv = (TextView) view.findViewById(getResources()
				.getIdentifier("sg_exist_acount", "id",
						activity.getPackageName()));
		mRegisterAccountTv = (TextView) view.findViewById(getResources()
				.getIdentifier("sg_register_account", "id",
						activity.getPackageName()));
		mAgreeProtocolIv = (ImageView) view.findViewById(getResources()
				.getIdentifier("sg_agree_protocol", "id",
						activity.getPackageName()));
		
		// All six views share this fragment's onClick, which tells them apart by comparing ids.
		mExistAccountTv.setOnClickListener(this);
		mRegisterAccountTv.setOnClickListener(this);
		mRegisterNextBtn.setOnClickListener(this);
		mAgreeProtocol.setOnClickListener(this);
		mGetVerityCode.setOnClickListener(this);
		mAgreeProtocolIv.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginCallBack = SGLoginActivity.getLoginCallBack();
	}

	@Override
	protected int getLayoutId() {
		return getResources().getIdentifier(
				"sg_phone_register_fragment_layout", "layout",
				activity.getPackageName());
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		// Each branch resolves its id from the same resource name initView used, so the names in
		// the two places must stay identical.
		int id = view.getId();
		if (id == getResources().getIdentifier("sg_exist_acount", "id",
				activity.getPackageName())) {//已有账号？登录
			// Only pops this screen, which shows whatever screen lies under it.
			removeFragment();
		} else if (id == getResources().getIdentifier("sg_register_account",
				"id", activity.getPackageName())) {//使用账号注册
			// Removes this screen first and then adds the account registration screen in its
			// place.
			removeFragment();
			addFragment(SGAccountRegisterFragment.newInstance());
		} else if (id == getResources().getIdentifier("sg_register_next_btn",
				"id", activity.getPackageName())) {//下一步
			// While the icon is in its unchecked state, the next step stops here with a toast and
			// sends no request.
			if (!isAgreeProtocol) {
				Toast.makeText(activity, "请勾选示例科技网络服务协议，谢谢！", Toast.LENGTH_SHORT).show();
			} else {
				smsCodeVerify();
			}
		} else if (id == getResources().getIdentifier("sg_get_verity_code",
				"id", activity.getPackageName())) {//获取验证码
			getPhoneRegisterCode();
		} else if (id == getResources().getIdentifier("sg_agree_protocol_fl",
				"id", activity.getPackageName())) {//用户协议
			// Added on top without removing this screen; the protocol screen removes itself when
			// closed.
			addFragment(SGProtocolFragment.newInstance());
		} else if (id == getResources().getIdentifier("sg_agree_protocol",
				"id", activity.getPackageName())) {//协议按钮图标设置
			// The drawable and the flag change together: sg_login_agree_bg goes with false and
			// sg_login_agree with true, so the icon always matches isAgreeProtocol.
			if (isAgreeProtocol) {
				mAgreeProtocolIv
						.setBackgroundResource(getResources().getIdentifier(
								"sg_login_agree_bg", "drawable",
								activity.getPackageName()));
				isAgreeProtocol = false;
			} else {
				mAgreeProtocolIv.setBackgroundResource(getResources()
						.getIdentifier("sg_login_agree", "drawable",
								activity.getPackageName()));
				isAgreeProtocol = true;
			}
		}
	}

	private void smsCodeVerify() {
		// Final because the callback passes it to the password screen.
		final String mobile = mInputMobile.getText().toString().trim();
		String verityCode = mInputVerityCode.getText().toString().trim();
		// Only the number is checked; the code is sent as typed, even if empty.
		if (checkCompleteForPhone(mobile)) {
			SGSDKManager.smsCodeVerify(mobile, verityCode, "4",
					new SGHttpSimpleListener() {

						@Override
						public void onRequestCallback(int resultCode,
								String resultMessage) {
							// 2000 is the success code in every callback here; any other result
							// shows the server's message.
							if (2000 == resultCode) {
								removeFragment();
								addFragment(SGSettingPwdFragment
										.newInstance(mobile));
							} else {
								Toast.makeText(activity, resultMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	private void getPhoneRegisterCode() {
		String mobile = mInputMobile.getText().toString().trim();
		if (checkCompleteForPhone(mobile)) {
			SGSDKManager.getPhoneRegisterSms(mobile, new SGHttpSimpleListener() {

				@Override
				public void onRequestCallback(int resultCode,
						String resultMessage) {
					if (2000 == resultCode) {
						// 60 000 ms with 1 000 ms ticks; each successful request starts a new
						// timer.
						SGCountTimer countTimer = new SGCountTimer(60 * 1000,
								1000);
						countTimer.start();
					} else {
						Toast.makeText(activity, resultMessage,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Returns true only for a non-empty string of exactly 11 characters that starts with "1", for
	 * example "12345678901"; digits are not checked, so "1234567890a" also passes. On false a
	 * toast gives the reason: empty or wrong format.
	 */
	public boolean checkCompleteForPhone(String mobilePhone) {
		boolean flag = false;
		if (TextUtils.isEmpty(mobilePhone)) {
			Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (11 == mobilePhone.length() && mobilePhone.startsWith("1")) {
			flag = true;
		} else {
			Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * Inner class so it can reach the fragment's views and isAdded.
	 */
	class SGCountTimer extends CountDownTimer {
		public SGCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The timer keeps running after the fragment leaves its activity, so updates are
			// skipped once isAdded is false.
			if (isAdded()) {
				mGetVerityCode.setEnabled(false);
				mGetVerityCode.setTextColor(getResources().getColor(getResources().getIdentifier(
						"colorBlue", "color", activity.getPackageName())));
				// Integer division shows whole seconds, for example 59 500 ms becomes "(59)".
				mGetVerityCode.setText("再次获取"+"(" + (millisUntilFinished / 1000) + ")");
			}
		}

		@Override
		public void onFinish() {
			// Makes the view tappable again, which allows a new code request.
			if (isAdded()) {
				mGetVerityCode.setEnabled(true);
				mGetVerityCode.setTextColor(Color.BLACK);
				mGetVerityCode.setText("获取验证码");
			}
		}
	}
}
