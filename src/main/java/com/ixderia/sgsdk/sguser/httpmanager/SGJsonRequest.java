package com.ixderia.sgsdk.sguser.httpmanager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixderia.sgsdk.sgapp.SGVolleyQueue;

import org.json.JSONObject;

import java.util.Map;

public class SGJsonRequest {

    /** POSTs params as a JSON body through the SDK's queue; answers arrive on the main thread. */
    public static void sendPostRequest(final SGRequestListener listener, Context context, String url, Map<String, String> params) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccessRequest(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorRequest(error.getMessage() != null ? error.getMessage() : "网络请求失败");
                    }
                });
        SGVolleyQueue.getRequestQueue().add(request);
    }
}
