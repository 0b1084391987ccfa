/*
 * Opens the customer service page in an embedded WebView and posts the signed-in player's details
 * as a JSON body. The parameters are gathered in a TreeMap and signed through MD5Utils. The page
 * and any links it follows stay inside the same WebView.
 */
package com.ixderia.sgsdk.sguser.fragments.gameserivce.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixderia.sgsdk.Version;
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitAppKey;
import com.ixderia.sgsdk.sguser.httpmanager.SGURLKey;
import com.ixderia.sgsdk.sguser.httpmanager.SGURLManager;
import com.ixderia.sgsdkproject.sgtool.MD5Utils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SGCustomerServiceFragment extends Fragment {

	private Activity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResources().getIdentifier("sg_customer_service_fragment_layout", "layout",activity.getPackageName()), null);
		WebView webView = (WebView) view.findViewById(getResources().getIdentifier("web_customer", "id", activity.getPackageName()));
		
		// TreeMap keeps keys in sorted order, so the map handed to the signer iterates in a fixed
		// key order.
		Map<String, String> param = new TreeMap<String, String>();
		param.put("appkey", SGInitAppKey.getAppkey());
		param.put("mid", SGFastLoginBean.getMid());
		param.put("gusername", SGFastLoginBean.getGusername());
		param.put("gsrvname", SGFastLoginBean.getGsrvname());
		param.put("guserid", SGFastLoginBean.getGuserid());
		param.put("gviplev", SGFastLoginBean.getGviplev());
		param.put("version", Version.VER);
		// The signature is computed before it is put in the map, so sig is not part of its own
		// input.
		param.put("sig", MD5Utils.getMD5String(param));
		JSONObject jsonObject = new JSONObject(param);
		
		webView.getSettings().setJavaScriptEnabled(true);         //设置webview支持javascript脚本
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);        //不加载cache中内容
		SGLogUtils.d("SGCustomerServiceFragment", "request"+jsonObject.toString());
		// The JSON text becomes the POST body; getBytes uses the platform default charset.
		webView.postUrl(SGURLManager.getURL(SGURLKey.CONNECTION_CUSTOMER_SERVICE_URL), jsonObject.toString().getBytes());
		// Set after postUrl. Loading the URL here and returning true keeps later navigations in
		// this view instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView wbView, String url) {
				wbView.loadUrl(url);         //使用当前的webview处理跳转，不选择默认浏览器
				return true;
			}
		});
		return view;
	}
}
