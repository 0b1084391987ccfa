/*
 * Robolectric tests that drive ChannelSdk through init, login, pay and exit the way a host game
 * would, against a local UserCenterServer. Each test first calls init, which writes the login type
 * and the online flag into the app's meta-data, runs ChannelSdk.init and waits for its toast. The
 * tests then check two things: the callbacks recorded by the host listener, and the order statuses
 * the server logged. Those statuses are "0" when the order is placed, then "1" paid, "2" failed or
 * "3" cancelled. Setup and teardown save and restore the default ProxySelector and the meta-data,
 * so no test leaks its settings into the next.
 */
package com.ixnora.bridge;

import static com.elberex.pets.TestSupport.idleUntil;
import static com.ixderia.sgsdk.SGPluginsTest.balls;
import static com.ixderia.sgsdk.SGPluginsTest.logIn;
import static com.ixderia.sgsdk.SGPluginsTest.meta;
import static com.ixderia.sgsdk.SGPluginsTest.started;
import static com.ixderia.sgsdk.SGPluginsTest.view;
import static com.ixderia.sgsdk.SGPluginsTest.peek;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elberex.pets.AppTestRunner;
import com.ixderia.sgsdk.SGPluginsTest;
import com.ixderia.sgsdk.sgpay.SGPayActivity;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.soul.sdk.SGProxy;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.utils.json.KJSONObject;
import com.soulsdk.third.util.PayUtil;

import example.vendor.uc.UserCenterServer;

import java.net.ProxySelector;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ChannelSdk driven by its host as the README's example does. */
@RunWith(AppTestRunner.class)
public class ChannelSdkTest {
    /**
     * Records each callback the game would get. said(i) is compared with "code message" text, and
     * get(i)[2] with the call's third argument: the token for a login, the order itself for a pay.
     */
    final SGPluginsTest.Host host = new SGPluginsTest.Host();
    /**
     * Passed to login and exit; the exit check expects this very map instance back.
     */
    final Map<String, String> customParams = new HashMap<String, String>();
    /**
     * The JVM-wide default ProxySelector, saved here so restore() can put it back after a test
     * changes routing.
     */
    ProxySelector defaultRoutes;
    Activity activity;

    @Before
    public void startHost() throws Exception {
        // Started first so the logins and order events made during the test have a server to
        // reach.
        UserCenterServer.start();
        defaultRoutes = SGPluginsTest.routes();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SGPluginsTest.freshHost(activity, host);   // keeps the activity and the game's listener
        SGPluginsTest.noListeners();                // only ChannelSdk will listen to the lifecycle
    }

    @After
    public void restore() {
        // ProxySelector.setDefault is global, so without this a changed route would carry into
        // later tests.
        ProxySelector.setDefault(defaultRoutes);
        // Puts back the defaults (showFirst, offline) that a "visitor", "switch" or online test
        // changed.
        meta("SG_LOGIN_TYPE", "showFirst");
        meta("SG_SERVER_NOTIFY_DELIVER_GOODS", false);
    }

    ChannelSdk init(String loginType, boolean online) throws Exception {
        meta("SG_LOGIN_TYPE", loginType);
        meta("SG_SERVER_NOTIFY_DELIVER_GOODS", online);
        // Cleared so the wait below sees only the toast from this init; the login test calls init
        // twice.
        ShadowToast.reset();
        // The README's example from here on.
        KJSONObject channel = new KJSONObject("{\"urlNickname\":\"elberexpets\","
                + "\"products\":{\"gem60\":{\"price\":\"600\",\"name\":\"60钻石\"}}}");
        ChannelSdk sdk = ChannelSdk.getInstance();
        sdk.init(activity, channel);
        // ChannelSdk.init completes asynchronously, and its toast is taken as the sign that it is
        // done.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return sdk;
    }

    /**
     * The nanoTime app order id keeps each order distinct. A price of "0" or "", or a null or
     * empty name, lets a test check what ChannelSdk fills in from the gem60 product (600 fen,
     * "60钻石").
     */
    static PayParams order(String price, String name) {
        PayParams order = new PayParams();
        order.setAppOrderId("A" + System.nanoTime());
        order.setProductId("gem60");
        order.setPrice(price);
        order.setProductName(name);
        return order;
    }

    /** Whether the server got these order events for the order, e.g. ["0","2"]. */
    static boolean events(PayParams p, String statuses) {
        // The server's record of the order, matched on the exact "statuses" array. It is null
        // until the server has one, which keeps idleUntil polling.
        String o = UserCenterServer.order(p.getSdkOrderId());
        return o != null && o.contains("\"statuses\":" + statuses);
    }

    /** The pay screen, started at once, for the order's goods and price. */
    static SGPayActivity payScreen(PayParams p, String goods, double price) {
        // The pay screen is the next activity started. The three extras are joined into one string
        // so a single assertion shows them all. The price extra is in yuan: 600 fen becomes 6.0.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SGPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(goods + " " + price + " " + p.getSdkOrderId(), intent.getStringExtra("goods") + " "
                + intent.getDoubleExtra("price", 0) + " " + intent.getStringExtra("gameOrder"));
        // A real SGPayActivity built from that intent, so the test can click its views.
        return Robolectric.buildActivity(SGPayActivity.class, intent).setup().get();
    }

    @Test
    public void readmeExampleLogsInPaysASingleGameAtOnceAndExits() throws Exception {
        // The suffix stays below 10^9 and changes per run, so the registration does not clash with
        // an earlier account.
        String user = "cs" + System.nanoTime() % 1000000000L;
        String mid = SGPluginsTest.register(user);
        ChannelSdk sdk = init("showFirst", false);
        sdk.login(activity, customParams);          // showFirst: the login screen, no account switch
        // For showFirst the switch-login flag stays false; the login test shows "switch" setting
        // it.
        assertFalse(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("is_switch_login", false));
        logIn(started(), user, "pass123");
        idleUntil(() -> host.size() == 1);
        assertEquals("ok " + mid, host.said(0));
        assertEquals(SGFastLoginBean.getToken(), host.get(0)[2]);

        // Price "0" and no name: ChannelSdk replaces both with gem60's "600" and "60钻石", as the
        // check below shows.
        PayParams order = order("0", null);
        sdk.pay(activity, order, host);
        SGPayActivity screen = payScreen(order, "60钻石", 6.0);
        assertEquals("600 60钻石", order.getPrice() + " " + order.getProductName());
        // Built from the channel's urlNickname and the pay type "ixderia".
        assertEquals("http://uc.vendor.example/sdk/order/notify.php?nickname=elberexpets&paytype=ixderia", order.getPayNotifyUrl());
        // Offline, the screen opens before the "0" event is logged, so the test waits for it.
        idleUntil(() -> events(order, "[\"0\"]"));
        String logged = UserCenterServer.order(order.getSdkOrderId());
        // The logged event carries the user id from login and the price filled in from the
        // product.
        assertTrue(logged, logged.contains("\"user_id\":\"" + mid + "\"") && logged.contains("\"price\":\"600\""));
        view(screen, "sg_aipay").performClick();   // the billing answers unpaid
        // A failed payment reports 302 with the same order object, and the server then logs status
        // "2".
        assertEquals("302 支付失败", host.said(1));
        assertSame(order, host.get(1)[2]);
        idleUntil(() -> events(order, "[\"0\",\"2\"]"));

        Map<?, ?>[] exited = {null};
        // Exit hands the custom params straight back through its callback.
        sdk.exit(activity, customParams, p -> exited[0] = p);
        assertSame(customParams, exited[0]);
    }

    @Test
    public void payKeepsAGivenPriceAndNameAndReportsCancelAndPaid() throws Exception {
        ChannelSdk sdk = init("showFirst", false);
        // An empty price counts as missing and becomes 600 (the screen shows 6.0), but the given
        // name "礼包" is kept.
        PayParams order = order("", "礼包");
        sdk.pay(activity, order, host);
        SGPayActivity screen = payScreen(order, "礼包", 6.0);
        idleUntil(() -> events(order, "[\"0\"]"));
        // Closing the screen reports 303 (cancel) and leads to status "3".
        view(screen, "sg_pay_close").performClick();
        assertEquals("303 支付取消", host.said(0));
        assertSame(order, host.get(0)[2]);
        idleUntil(() -> events(order, "[\"0\",\"3\"]"));

        // A given price of "300" is kept (3.0 on the screen), while the empty name is replaced by
        // the product's name.
        PayParams paid = order("300", "");
        sdk.pay(activity, paid, host);
        payScreen(paid, "60钻石", 3.0);
        idleUntil(() -> events(paid, "[\"0\"]"));
        PayUtil.PayResult(0, "60钻石", 3.0);   // paid: only a test can make the billing say so
        // A paid result reports 301 with the order and leads to status "1".
        assertEquals("301 支付成功", host.said(1));
        assertSame(paid, host.get(1)[2]);
        idleUntil(() -> events(paid, "[\"0\",\"1\"]"));
    }

    @Test
    public void onlineGameOpensThePayScreenOnlyAfterTheOrderEventSucceeded() throws Exception {
        ChannelSdk sdk = init("showFirst", true);
        PayParams order = order("0", "");
        sdk.pay(activity, order, host);
        // Online, nothing is awaited: once pay returns, the "0" event is already logged and the
        // pay screen started, since the screen opens only after the event succeeds.
        assertNull(peek());
        assertEquals(SGPayActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(events(order, "[\"0\"]"));

        // With event.php unreachable, the order event fails. Pay then reports 302 "支付下单失败" with
        // the order instead of opening the screen.
        SGPluginsTest.deadPath = "/sdk/order/event.php";   // the order event cannot reach the server
        PayParams failed = order("0", "");
        sdk.pay(activity, failed, host);
        idleUntil(() -> host.size() == 1);
        assertEquals("302 支付下单失败", host.said(0));
        assertSame(failed, host.get(0)[2]);
        assertNull(peek());
    }

    @Test
    public void loginFollowsTheLoginType() throws Exception {
        // Blank stored credentials, so the visitor login below creates a fresh account whose
        // username starts with "yk".
        SGFastLoginBean.setUsername("");
        SGFastLoginBean.setPwd("");
        init("visitor", false).login(activity, customParams);   // a new visitor account, no screen
        idleUntil(() -> host.size() == 1);
        assertEquals("ok " + SGFastLoginBean.getMid(), host.said(0));
        assertTrue(SGFastLoginBean.getUsername().startsWith("yk"));
        assertNull(peek());

        // Anything else: switch account, the login screen with the login state cleared.
        SGSDKManager.loginCallBacks = null;
        // Any login type other than showFirst or visitor switches accounts: it clears the
        // login-success flag and sets is_switch_login before showing the login screen.
        init("switch", false).login(activity, customParams);
        assertFalse(SGFastLoginBean.getIsLoginSuccess());
        assertTrue(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("is_switch_login", false));
        logIn(started(), SGFastLoginBean.getUsername(), SGFastLoginBean.getPwd());
        idleUntil(() -> host.size() == 2);
        // Logging back in with the same visitor credentials gives the same "ok <mid>" as the first
        // login.
        assertEquals(host.said(0), host.said(1));
    }

    @Test
    public void hostLifecycleDrivesTheFloatBallAndTheLoginFlag() throws Exception {
        init("showFirst", false);
        // Set by hand so that a resume shows the float ball without a login.
        SGFastLoginBean.setIsLoginSuccess(true);
        // The host's lifecycle calls reach ChannelSdk's listener, which the balls() count
        // reflects: one ball on resume, none on pause.
        SGProxy h = SGProxy.getInstance();
        h.onResume();
        assertEquals(1, balls());
        h.onPause();
        assertEquals(0, balls());
        h.onResume();
        assertEquals(1, balls());
        // Destroy clears the login flag, after which a resume shows no ball.
        h.onDestroy();
        assertFalse(SGFastLoginBean.getIsLoginSuccess());
        h.onPause();
        h.onResume();
        assertEquals(0, balls());
    }
}
