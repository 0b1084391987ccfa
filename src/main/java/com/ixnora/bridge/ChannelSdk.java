package com.ixnora.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.soul.sdk.SGProxy;
import com.soul.sdk.common.ActivityListenerAdapter;
import com.soul.sdk.game.order.IOrderCallback;
import com.soul.sdk.game.order.OrderEventMrg;
import com.soul.sdk.game.order.OrderEventUtils;
import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.user.IExitListener;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.utils.SGDebug;
import com.soul.sdk.utils.json.KJSONObject;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.interfaces.SGSwitchLoginCallBack;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;
import com.ixderia.sgsdkproject.sgtool.AmountUtils;
import com.ixderia.sgsdkproject.sgtool.DeviceUtil;
import com.ixderia.sgsdkproject.sgtool.SGLog;
import com.soulsdk.third.util.PayCallBack;

import java.util.Map;

/**
 * Single shared instance. init must run first, because pay and the lifecycle hooks dereference
 * fields that only init sets.
 */
public class ChannelSdk extends ActivityListenerAdapter {

	private static final ChannelSdk instance = new ChannelSdk();

	public static ChannelSdk getInstance() {
		return instance;
	}
	
	private Activity mActivity;

	private String payEventUrl = "";
	private OrderEventMrg mOrderEventMrg;
	private String urlNickname = "";
	private VoPayParam mVoPayParam;
	private boolean isServerNotifyDeliverGoods;
	private String mSdkUserId = "";
	
	// 是否直接弹出登录框
	private String mSGLoginType = "";
	
	public void init(final Activity pActivity, KJSONObject pSdkParamsJSON) {
		this.mActivity = pActivity;
		// Registering makes onPause, onResume and onDestroy fire for this object; they use
		// mActivity, which is assigned just above.
		SGProxy.getInstance().registerActivityListener(this);
		mVoPayParam = new VoPayParam(pSdkParamsJSON);
		isServerNotifyDeliverGoods = SGProxy.getInstance().isServerNotifyDeliverGoods();
		
		urlNickname = mVoPayParam.getUrlNickname();
		// An empty configured nickname falls back to the app key. Both payEventUrl here and the
		// pay notify URL in pay are built from it.
		if(TextUtils.isEmpty(urlNickname)){
			urlNickname = DeviceUtil.getAppKey(mActivity);
		}
		OrderEventUtils.setPayType("ixderia");
		payEventUrl = OrderEventUtils.getOrderUrl(urlNickname);
		mOrderEventMrg = new OrderEventMrg(mActivity);
		
		SGSDKManager.init(pActivity, DeviceUtil.getAppKey(pActivity));
		// 显示切换账号弹框回调
		setShowSwitchLoginDialogListener();
		
        // 获取是否直接弹出登录框标示
		mSGLoginType  = DeviceUtil.getAppMetaData(mActivity, "SG_LOGIN_TYPE");
	}

	public void login(final Activity pActivity, final Map<String, String> customParams) {
		// The login type comes from the SG_LOGIN_TYPE meta-data and is matched ignoring case. Any
		// other value, including a missing one, goes to the account switch.
		if ("showFirst".equalsIgnoreCase(mSGLoginType)){
			SGSDKManager.showLoginView(getSGLoginCallBack(customParams));
		}else if("visitor".equalsIgnoreCase(mSGLoginType)){
			SGSDKManager.visitorLogin(getSGLoginCallBack(customParams));
		}else{
			switchLogin(pActivity, customParams);
		}
	}
	
	private SGLoginCallBack getSGLoginCallBack(final Map<String, String> customParams){
		return new SGLoginCallBack() {
			@Override
			public void loginSuccess(String mid, String token) {
				final UserInfos pUserInfos = new UserInfos();
				pUserInfos.setUserId(mid);
				// pay packs this id into the order, so paying before a successful login sends an
				// empty user id.
				mSdkUserId = mid;
				pUserInfos.setToken(token);
				SGProxy.getInstance().notifyLoginSuccess(pUserInfos, customParams);
			}
			@Override
			public void loginFail(int code, String msg) {
				// A failed login is only logged; SGProxy gets no notice of it.
				SGLog.w("****loginFail msg =" + msg);
			}
		};
	}

	public void switchLogin(final Activity pActivity, final Map<String, String> customParams) {
		SGDebug.d("****switchLogin****");
		SGSDKManager.switchAccount(getSGLoginCallBack(customParams));
	}
	
	private void setShowSwitchLoginDialogListener() {
		SGSDKManager.switchLogin(new SGSwitchLoginCallBack() {
			@Override
			public void switchLogin() {
				SGProxy.getInstance().notifyShowSwitchLoginDialog();
			}
		});
	}
	
	public void pay(final Activity pActivity, final PayParams pPayParams, final IPayCallBack pPayCallBack) {
		final String productId = pPayParams.getProductId();
		
		final String aPrice = pPayParams.getPrice();
        // Only an empty price or exactly "0" is filled from the product config, so "0.0" is kept
        // as given.
        if(TextUtils.isEmpty(aPrice) || "0".equals(aPrice)){
            final String price = mVoPayParam.getPayPrice(productId);
            pPayParams.setPrice(price);
        }
        
        if(TextUtils.isEmpty(pPayParams.getProductName())){
          final String productName = mVoPayParam.getPayProductName(productId);
          pPayParams.setProductName(productName);
        }
		
        pPayParams.setPayNotifyUrl(OrderEventUtils.getPayCallbackUrl(urlNickname));
		
		mOrderEventMrg.packPayParams(pPayParams, mSdkUserId);
		
		final Map<String, String> payEventParamsMap = mOrderEventMrg.packPayEventData(pPayParams);
		// Order events carry status "0" when the order is placed, then "1", "2" or "3" for
		// success, failure or cancel.
		mOrderEventMrg.sendPayEvent(payEventUrl, payEventParamsMap, "0", new IOrderCallback(){
			@Override
			public void onCallback(boolean isSucc) {
				// Online games wait for the order event to succeed before showing the pay view. If
				// it fails, the result is 302.
				if(isServerNotifyDeliverGoods){
					if(isSucc){
						SGDebug.d("isOnlineGame order succ , start pay");
						ChannelSdk.this.payStart(pPayParams, pPayCallBack, payEventParamsMap);
					}else{
						pPayCallBack.onFail(302, "支付下单失败", pPayParams);
					}
				}
			}
		});
		
		// Single-player games start paying right away without waiting for the order event.
		if(!isServerNotifyDeliverGoods){
			SGDebug.d("SingelGame , start pay");
			payStart(pPayParams, pPayCallBack, payEventParamsMap);
		}
	}

	private void payStart(final PayParams pPayParams, final IPayCallBack pPayCallBack, final Map<String, String> payEventParamsMap){
		String price = pPayParams.getPrice();
		double priceValue = 0;
		try {
			// If the conversion throws, the pay view is shown with a price of 0.
			priceValue= Double.parseDouble(AmountUtils.changeF2Y(price));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SGSDKManager.showPayView(pPayParams.getUserId(), pPayParams.getServerName(), pPayParams.getSdkOrderId(),
				pPayParams.getProductName(), pPayParams.getProductDesc(), priceValue,
				new PayCallBack() {
			@Override
			public void PayOk(String orderId, String productId, String channelOrderId, int payCode) {
				// With a null callback, neither the result nor the result event is sent.
				if(pPayCallBack != null){
					pPayCallBack.onSuccess(301, "支付成功",pPayParams);
					mOrderEventMrg.sendPayEvent(payEventUrl,payEventParamsMap,"1",null	);
				}
			}

			@Override
			public void PayFailed(String orderId, String productId, String channelOrderId, int payCode) {
				if(pPayCallBack != null){
					pPayCallBack.onFail(302, "支付失败",pPayParams);
					mOrderEventMrg.sendPayEvent(payEventUrl,payEventParamsMap,"2",null	);
				}
			}					

			@Override
			public void PayCancel(String orderId, String productId, String channelOrderId, int payCode) {
				if(pPayCallBack != null){
					pPayCallBack.onFail(303, "支付取消",pPayParams);
					mOrderEventMrg.sendPayEvent(payEventUrl,payEventParamsMap,"3",null	);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		SGDebug.d(this, "onPause");
		// The float ball is removed here and comes back on resume only after a login. onDestroy
		// clears that login flag.
		SGFloatBallWindowManager.removeFloatWindow(mActivity.getApplicationContext());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		SGDebug.d(this, "onResume");
		if (SGFastLoginBean.getIsLoginSuccess()) {
			SGDebug.v(this, "createFloatWindow");
			SGFloatBallWindowManager.createFloatWindow(mActivity.getApplicationContext());
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SGDebug.d(this, "onDestroy");
		SGFastLoginBean.setIsLoginSuccess(false);
	}
	
	public void exit(final Activity pActivity, final Map<String, String> customParams, final IExitListener pExitListener) {
		SGDebug.d(this, "exit");
		// No confirmation is shown; exit goes straight to the listener, and a null listener means
		// nothing happens.
		if(pExitListener!=null){
			pExitListener.onExit(customParams);
		}
	}
}
