/*
 * Bridges a login and payment SDK (SGProxy, UserProxy, PayProxy) and UMGameAgent analytics to
 * Unity. The constructor initialises the SDK with this handler and resolves the analytics channel
 * id once. Login results go to the Unity messenger object through OnSGLoginCallBack, and pay
 * results go through IAPWrapper under the object name "SGPay". Unity_Pay must run before its
 * matching onSuccess, because the price, currency, count and purchase kind it stores in fields are
 * what onSuccess reports to analytics and then resets.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.util.Log;

import com.elberex.pets.Unity3DMainActivity;
import com.soul.sdk.SGProxy;
import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.pay.PayProxy;
import com.soul.sdk.plugin.user.IUserListener;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.plugin.user.UserProxy;
import com.soul.sdk.utils.ToastUtil;
import com.ixderia.sgsdkproject.sgtool.DeviceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class SGHandler implements IUserListener, IPayCallBack {
	private final String TAG = "SGHandler";
	/**
	 * Numeric id from PayChannels, passed as the source argument of every UMGameAgent pay and
	 * exchange call.
	 */
	private int payChannel; // sg支付渠道

	// 渠道id，与sg提供的渠道id保持一致即可, 此处的说明只做参考!
	private enum PayChannels {
		_360(21, "qihu360"),
		_4399(22, "4399"),
		_7K7K(23, "qike"),
		aiqiyi(24, "aiqiyi"),
		MM(25, "mm"),
		OPPO(26, "oppo"),
		PPTV(27, "pptv"),
		TAPTAP(28, "taptap"),
		tencent(29, "tencent"),
		uc(30, "uc"),
		wifi万能钥匙(31, "atgwifi"),
		中兴(32, "zhongxing"),
		阿里云(33, "aliyun"),
		安智(34, "anzhi"),
		奥软(35, "aoruan"),
		百度(36, "baidu"),
		步步高(37, "vivo"),
		长沙聚丰(38, "jufeng"),
		虫虫游戏(39, "cc"),
		当乐(40, "dangle"),
		电信(41, "egame"),
		电信爱动漫(42, "anime"),
		朵唯(43, "doov"),
		海信(44, "haixin"),
		华为(45, "huawei"),
		基地(46, "jidi"),
		金立(47, "jinli"),
		酷狗(48, "kugou"),
		酷派(49, "kupai"),
		乐视(50, "leshi"),
		力天保利(51, "litian"),
		联通(52, "woshop"),
		联想(53, "lenovo"),
		灵游科技(54, "ixderia"),
		美图秀秀(55, "meitu"),
		魅族(56, "meizu"),
		拇指玩(57, "muzhi"),
		柠檬助手(58, "ningmeng"),
		努比亚(59, "nubiya"),
		燃兔(60, "rantu"),
		三星(61, "sanxing"),
		豌豆荚(62, "wdj"),
		小米(63, "xiaomi"),
		应用汇(64, "yingyonghui"),
		优酷(65, "youku"),
		掌星(66, "zhangxing"),
		掌越(67, "zhangyue"),
		掌众(68, "zhangzhong"),
		卓易市场(69, "zhuoyi"),
		Unknown(99, "unknown"),
		;
		
		
		private int index;
		private String name;
		
		private PayChannels(int index, String name){
			this.index = index;
			this.name = name;
		}
		
		/**
		 * Linear scan with an exact, case-sensitive string match; a null, misspelled or upper-case
		 * variant of a listed name falls through to Unknown and yields 99.
		 */
		public static int GetEnumIndex(String name){
			for(PayChannels channel : values()){
				if(channel.name.equals(name)){
					return channel.index;
				}
			}
			return Unknown.index;
		}
	}
	
	/**
	 * Purchase kind sent from Unity as an int: 0 for Diamond, 1 for Goods.
	 */
	private enum PayFor{
		Unknown(-1),
		Diamond(0),
		Goods(1),
		;
		
		
		private int index;
		
		private PayFor(int index){
			this.index = index;
		}
		
		/**
		 * Any int other than 0 or 1, including -1, returns Unknown, and onSuccess then writes no
		 * category record.
		 */
		public static PayFor GetEnum(int index){
			for(PayFor payfor : values()){
				if(payfor.index == index){
					return payfor;
				}
			}
			return Unknown;
		}
	}
	
	/**
	 * Set by Unity_Pay and reset to Unknown after each successful payment.
	 */
	private PayFor payFor;
	
	/**
	 * These three fields are reset to -1 after each success, and the record methods reject
	 * negative values, so stale values are not reported twice.
	 */
	private float totalPrice;	// 人民币价格 单位元
	private int virtualCurrency; // 游戏币，金币、元宝、钻石
	private int count; // 游戏物品，道具、武器、装备
	
	private Activity mainActivity;

	public SGHandler(Activity activity) {
		Log.i(TAG, "SGHandler");
		mainActivity = activity;
		// Passes this handler to the SDK so it can deliver its callbacks here.
		SGProxy.getInstance().init(activity, true, true, this);
		
		UMGameAgent.init(activity);
		// Computed once; a channel string missing from PayChannels gives 99.
		payChannel = PayChannels.GetEnumIndex(DeviceUtil.getUmengChannel(mainActivity));
	}

	// 登陆
	private void Unity_Login() {
		Log.d(TAG, "onclick login");
		// The result arrives later through onLoginSuccess or onLoginFail.
		UserProxy.getInstance().login(mainActivity);		
	}

	// 支付相关
	private void Unity_Pay(String productId, String orderId, float totalPrice,
			int virtualCurrency, int count, int payfor, String url) {
		Log.d(TAG, String.format("onclick pay! productId: %s; OrderId: %s; TotalPrice: %f; virtualCurrency: %d; count: %d; payfor: %d; url: %s", 
				productId, orderId, totalPrice, virtualCurrency, count, payfor, url));
		// Kept in fields because the PayParams sent below carry only the product and order ids,
		// while the analytics calls in onSuccess need these values.
		this.totalPrice = totalPrice;
		this.virtualCurrency = virtualCurrency;
		this.count = count;
		
		payFor = PayFor.GetEnum(payfor);

		// Order ids longer than 32 characters end here with a toast, and no pay request is made.
		if (orderId.length() > 32){
			
			ToastUtil.showLong(mainActivity, "订单号有误");
		}
		else{
		PayParams pPayParams = new PayParams();
		pPayParams.setProductId(productId);
		pPayParams.setAppOrderId(orderId);
		// Passing this makes onSuccess or onFail receive the outcome.
		PayProxy.getInstance().pay(mainActivity, pPayParams, this);
		}

	}

	// 用户登录失败回调
	@Override
	public void onLoginFail(int errorCode, String reason, Map<String, String> customParams) {
		Log.e(TAG, String.format("errorCode: %d; reason: %s", errorCode, reason));
		ToastUtil.showLong(mainActivity, reason);
		// Failure uses the same Unity method as success, with an empty message in place of the id
		// and token.
		UnityPlayer.UnitySendMessage(Unity3DMainActivity.GetUnityMessenger(), "OnSGLoginCallBack", "");
	}

	// 用户登录成功回调
	@Override
	public void onLoginSuccess(UserInfos pUserInfos, Map<String, String> customParams) {
		String userid = pUserInfos.getUserId();
		String token = pUserInfos.getToken();
		
		// Packs both values as "id;token", for example user 1001 with token abc gives "1001;abc".
		final String content = String.format("%s;%s", userid, token);
		UnityPlayer.UnitySendMessage(Unity3DMainActivity.GetUnityMessenger(), "OnSGLoginCallBack", content);

		// Registers the signed-in user with analytics after Unity has been notified.
		SignIn(userid);
		
		Log.i(TAG, String.format("onLoginSuccess 登录成功! id：%s", userid));
	}

	
	/**
	 * 退出登录 return isSuccess
	 */
	@Override
	public void onLogout(boolean isSuccess) {
		Log.i(TAG, "退出登录 isSuccess：" + isSuccess);
		// The analytics sign-off runs only when the logout succeeded.
		if(isSuccess){
			SignOff();
		}
	}

	@Override
	public void onFail(int errorCode, String failInfo, PayParams pPayParams) {
		Log.e(TAG, "支付失败: " + errorCode);
		switch(errorCode){
		// Code 303 is reported to Unity as a cancel (OnPayCancel); every other code becomes
		// OnPayFail.
		case 303:
			IAPWrapper.onPayResult("SGPay", IAPWrapper.PAYRESULT_CANCEL, failInfo);
			break;
		default:
			IAPWrapper.onPayResult("SGPay", IAPWrapper.PAYRESULT_FAIL, failInfo);
			break;
		}
	}

	@Override
	public void onSuccess(int resultCode, String successInfo, PayParams pPayParams) {
		Log.i(TAG,
				String.format(
						"支付成功! resultCode: %d; getProductId: %s; getProductName: %s;" +
						" getProductDesc: %s; getPrice: %s; getPayPluginType: %d; getPayType: %s;" +
						" getAppOrderId: %s",
						resultCode, pPayParams.getProductId(), pPayParams.getProductName(),
						pPayParams.getProductDesc(), pPayParams.getPrice(),
						pPayParams.getPayPluginType(), pPayParams.getPayType(),
						pPayParams.getAppOrderId()));
		// Unity is notified before any analytics call runs.
		IAPWrapper.onPayResult("SGPay", IAPWrapper.PAYRESULT_SUCCESS, successInfo);
		
		// 计费类型的统计 【包含充值统计】玩家充值游戏币时调用该方法，游戏币是指玩家用于在游戏内消费的虚拟币，充值后需要用现金币兑换游戏币才可购买游戏道具。
		switch (payFor){
		case Diamond:
			ChargeRecord(totalPrice, virtualCurrency);
			break;
		case Goods:
			PurchaseGoodsRecord(totalPrice, pPayParams.getProductName(), count, virtualCurrency);
		}
		PayWithOrderIdRecord(totalPrice, virtualCurrency, pPayParams.getAppOrderId());
		
		// Back to the -1 sentinels, so a later success with no fresh Unity_Pay is rejected by the
		// negative checks, for example ChargeRecord logs an error and returns.
		totalPrice = -1f;
		virtualCurrency = -1;
		count = -1;
		payFor = PayFor.Unknown;
	}

	/**
	 * The float price is widened to double here; either value below zero skips the analytics call.
	 */
	private void ChargeRecord(double totalPrice, int virtualCoin) {
		if(totalPrice < 0 || virtualCoin < 0){
			Log.e(TAG, String.format("ChargeRecord 参数不能为负数! totalPrice: %f, virtualCoin: %d", totalPrice, virtualCoin));
			return;
		}
		Log.i(TAG, String.format("ChargeRecord. totalPrice: %f; virtualCoin: %d", totalPrice, virtualCoin));
		UMGameAgent.pay(totalPrice, virtualCoin, payChannel);
	}

	// 购买类的统计 【包含购买游戏道具的统计】玩家使用代币购买游戏道具时调用该方法，记录道具消耗、游戏币消耗及相应的游戏类别信息。
	private void PurchaseGoodsRecord(double totalPrice, String name, int count, int virtualCoin) {
		// Any negative price, coin amount or count only logs an error and returns.
		if(totalPrice < 0 || virtualCoin < 0 || count < 0){
			Log.e(TAG, String.format("PurchaseGoodsRecord 参数不能为负数! totalPrice: %f, virtualCoin: %d, count: %d", 
					totalPrice, virtualCoin, count));
			return;
		}
		Log.i(TAG, String.format("PurchaseGoodsRecord. totalPrice: %f; name: %s; count: %d; virtualCoin: %d",
				totalPrice, name, count, virtualCoin));
		UMGameAgent.pay(totalPrice, name, count, virtualCoin, payChannel);

	}
	
	/**
	 * Runs for every successful payment, whatever its kind, and reports the order id along with
	 * the amounts.
	 */
	private void PayWithOrderIdRecord(double totalPrice, int virtualCoin, String orderId){
		if(totalPrice < 0 || virtualCoin < 0){
			Log.e(TAG, String.format("PayWithOrderIdRecord 参数不能为负数! totalPrice: %f, virtualCoin: %d", totalPrice, virtualCoin));
			return;
		}
		// Reported in CNY because totalPrice is in yuan.
		UMGameAgent.exchange(totalPrice, "CNY", virtualCoin, payChannel, orderId);
	}
	
	// 玩家进入游戏时调用
	private void SignIn(String id) {
		// Uses the raw channel string rather than the numeric payChannel.
		UMGameAgent.onProfileSignIn(DeviceUtil.getUmengChannel(mainActivity), id);
		Log.i(TAG, "SignIn. id: " + id);
	}

	// 玩家离开游戏时调用
	private void SignOff() {
		UMGameAgent.onProfileSignOff();
		Log.i(TAG, "SignOff");
	}

	// 计数事件的统计接口，若开发者需要了解应用内某点击操作发生的次数，则可以调用该方法.
	private void Unity_CountingEvent(String eventId) {
		// Increments the analytics counter for the given event id.
		MobclickAgent.onEvent(mainActivity, eventId);

	}

	// 【消耗类的统计 别使用】玩家使用游戏币购买游戏道具时调用该方法，记录道具消耗、游戏币消耗及相应的游戏类别信息。
	private void Unity_BuyGoodsInVC(String name, int count, int virtualCoin) {
		// Negative count or coin amount is logged and ignored.
		if(count < 0 || virtualCoin < 0){
			Log.e(TAG, String.format("Unity_BuyGoodsInVC 参数不能为负数! count: %d, virtualCoin: %d", 
					count, virtualCoin));
			return;
		}
		Log.i(TAG, String.format("Unity_BuyGoodsInVC.; name: %s count: %d, virtualCoin: %d",
				name, count, virtualCoin));
		UMGameAgent.buy(name, count, virtualCoin);
	}

	// 【消耗类的统计 别使用】使用代币购买游戏道具时，记录道具消耗、游戏币消耗。
	private void Unity_UseGoodsRecord(String name, int count, int virtualCoin) {
		// Same negative guard as Unity_BuyGoodsInVC; count is only cast to float for the log text.
		if(count < 0 || virtualCoin < 0){
			Log.e(TAG, String.format("Unity_UseGoodsRecord 参数不能为负数! count: %f, virtualCoin: %d", 
					(float)count, virtualCoin));
			return;
		}
		Log.i(TAG, String.format("Unity_UseGoodsRecord. name: %s; count: %f, virtualCoin: %d",
				name, (float)count, virtualCoin));
		UMGameAgent.use(name, count, virtualCoin);
	}
}
