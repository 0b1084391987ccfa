// Stand-in for Umeng's MobclickAgent (analytics, outside code): records each call instead of reporting it.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    /** Every call, e.g. "MobclickAgent.onEvent(login)" or "UMGameAgent.pay(6.0, 60.0, 54)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    protected static void record(String agent, String method, Object... args) {
        StringBuilder sb = new StringBuilder(agent).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String call = sb.append(')').toString();
        System.out.println("Umeng " + call);
        calls.add(call);
    }

    public static void onEvent(Context context, String eventId) {
        record("MobclickAgent", "onEvent", eventId);
    }
}
