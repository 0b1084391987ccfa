/*
 * Builds GET requests for Volley. The params are URL-encoded onto the URL, and the reply or error
 * is handed unchanged to an IStringHttpListener. Requests join the queue returned by
 * SGVolleyQueue, so that queue decides when and on which thread the callbacks run.
 */
package com.ixderia.sgsdkproject.sgtool.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixderia.sgsdk.sgapp.SGVolleyQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class VolleyRequest {

    /** GET url with the params URL-encoded onto its query, through the SDK's request queue. */
    public static void sendGetStringRequest(Context context, String url, Map<String, String> params,
                                            final IStringHttpListener listener) {
        StringBuilder sb = new StringBuilder(url);
        // Starts with '&' when the URL already has a query, so "a?x=1" plus {k=v} gives
        // "a?x=1&k=v", while "a" gives "a?k=v".
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as empty, so k=null becomes "k=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is not expected.
            throw new IllegalStateException(e);
        }
        StringRequest request = new StringRequest(Request.Method.GET, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
        SGVolleyQueue.getRequestQueue().add(request);
    }
}
