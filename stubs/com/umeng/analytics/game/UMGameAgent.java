// Stand-in for Umeng's UMGameAgent (game analytics, outside code): records each call in MobclickAgent.calls.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {
    private static final String NAME = "UMGameAgent";

    public static void init(Context context) {
        record(NAME, "init", context.getPackageName());
    }

    /**
     * Umeng's onResume starts a session that onPause ends, to measure time spent in the activity;
     * this stub only records the activity's class name.
     */
    public static void onResume(Context context) {
        record(NAME, "onResume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record(NAME, "onPause", context.getClass().getSimpleName());
    }

    public static void pay(double money, double coin, int source) {
        record(NAME, "pay", money, coin, source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        record(NAME, "pay", money, item, number, price, source);
    }

    public static void exchange(double money, String currency, double coin, int source, String orderId) {
        record(NAME, "exchange", money, currency, coin, source, orderId);
    }

    public static void buy(String item, int number, double price) {
        record(NAME, "buy", item, number, price);
    }

    public static void use(String item, int number, double price) {
        record(NAME, "use", item, number, price);
    }

    public static void onProfileSignIn(String provider, String puid) {
        record(NAME, "onProfileSignIn", provider, puid);
    }

    public static void onProfileSignOff() {
        record(NAME, "onProfileSignOff");
    }
}
