// Stand-in for the aggregation host's PayProxy (outside code, not served by any registry): fills the order from the host's product table and calls the pay plug-in that SGProxy created.
package com.soul.sdk.plugin.pay;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PayProxy {
    /** The host's parameters, shipped with the app: "urlNickname" and "products": {id: {price (fen), name}}. */
    private static final String HOST_PARAMS = "host_params.json";

    private static final PayProxy instance = new PayProxy();
    private PayPluginAdapter mPlugin;

    public static PayProxy getInstance() {
        return instance;
    }

    public void setPlugin(PayPluginAdapter pPlugin) {
        mPlugin = pPlugin;
    }

    /**
     * The params are marked with the type of the plug-in that handles them. An empty price or product
     * name is taken from the product table; a product id missing from it stays as the game gave it.
     */
    public void pay(Activity pActivity, PayParams pPayParams, IPayCallBack pPayCallBack) {
        JSONObject product = readProducts(pActivity).optJSONObject(pPayParams.getProductId());
        if (product != null && TextUtils.isEmpty(pPayParams.getPrice())) {
            pPayParams.setPrice(product.optString("price"));
        }
        if (product != null && TextUtils.isEmpty(pPayParams.getProductName())) {
            pPayParams.setProductName(product.optString("name"));
        }
        pPayParams.setPayPluginType(mPlugin.getPayPluginType());
        mPlugin.pay(pActivity, pPayParams, pPayCallBack);
    }

    private static JSONObject readProducts(Activity pActivity) {
        try (InputStream in = pActivity.getAssets().open(HOST_PARAMS)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("products");
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the host parameters " + HOST_PARAMS, e);
        }
    }
}
