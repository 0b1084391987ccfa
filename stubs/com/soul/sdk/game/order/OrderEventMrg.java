// Stand-in for the aggregation host's OrderEventMrg (outside code, not served by any registry): fills in the host's order fields and sends order events to the vendor's server.
package com.soul.sdk.game.order;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.soul.sdk.plugin.pay.PayParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class OrderEventMrg {
    private static final String TAG = "OrderEventMrg";
    private final Activity mActivity;

    public OrderEventMrg(Activity pActivity) {
        mActivity = pActivity;
    }

    /** Gives the order a new sdk order id ("<millis><4 random digits>"), the user id and the pay type. */
    public void packPayParams(PayParams pPayParams, String userId) {
        pPayParams.setSdkOrderId(System.currentTimeMillis() + String.format("%04d", new Random().nextInt(10000)));
        pPayParams.setUserId(userId);
        pPayParams.setPayType(OrderEventUtils.getPayType());
    }

    public Map<String, String> packPayEventData(PayParams p) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sdk_order_id", p.getSdkOrderId());
        map.put("app_order_id", p.getAppOrderId());
        map.put("product_id", p.getProductId());
        map.put("product_name", p.getProductName());
        map.put("price", p.getPrice());
        map.put("user_id", p.getUserId());
        map.put("notify_url", p.getPayNotifyUrl());
        return map;
    }

    /**
     * POSTs the event fields plus "status" as JSON on a worker thread; success is HTTP 200 with code 2000.
     * The callback, when given, runs on the main thread.
     */
    public void sendPayEvent(final String url, Map<String, String> data, final String status, final IOrderCallback callback) {
        final Map<String, String> body = new HashMap<String, String>(data);
        body.put("status", status);
        final Handler handler = new Handler(mActivity.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                boolean succ = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(new JSONObject(body).toString().getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
                        in.close();
                        String reply = bytes.toString("UTF-8");
                        Log.d(TAG, "pay event " + status + " reply: " + reply);
                        succ = new JSONObject(reply).optInt("code") == 2000;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.w(TAG, "pay event " + status + " failed: " + e);
                }
                final boolean result = succ;
                if (callback != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onCallback(result);
                        }
                    });
                }
            }
        }).start();
    }
}
