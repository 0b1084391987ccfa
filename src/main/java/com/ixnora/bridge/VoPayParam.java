package com.ixnora.bridge;

import com.soul.sdk.utils.json.KJSONObject;

import org.json.JSONObject;

/**
 * Pay settings from the host's channel parameters: the URL nickname and, under "products",
 * each product id's "price" (fen) and "name".
 */
public class VoPayParam {

	private KJSONObject mChannelParams;

	public VoPayParam(KJSONObject channelParams) {
		mChannelParams = channelParams;
	}

	public String getUrlNickname() {
		return mChannelParams.optString("urlNickname");
	}

	/** The product's price in fen, "" when not configured. */
	public String getPayPrice(String productId) {
		return getProductValue(productId, "price");
	}

	/** The product's name, "" when not configured. */
	public String getPayProductName(String productId) {
		return getProductValue(productId, "name");
	}

	private String getProductValue(String productId, String key) {
		JSONObject products = mChannelParams.optJSONObject("products");
		JSONObject product = products == null ? null : products.optJSONObject(productId);
		return product == null ? "" : product.optString(key);
	}
}
