/*
 * Exercises the SG user and pay plug-ins through the SGProxy, UserProxy and PayProxy singletons,
 * with a local user-center server. Before each test the server is started, a ProxySelector is
 * installed that records every requested URI and can send one path to an unreachable proxy, a
 * plain activity is built, and the host is initialised with a Host list that records the game-side
 * callbacks. After each test the old selector and the SG_IS_QP meta-data are restored. Static
 * helpers start screens from intents, fill in the login form, count float-ball windows and
 * register accounts. The tests cover login failure and success, role reporting, the pay flow on
 * each order-log host, and the float ball driven by the lifecycle.
 */
package com.ixderia.sgsdk;

import static com.elberex.pets.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.elberex.pets.AppTestRunner;
import com.elberex.pets.TestSupport;
import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sgapp.SGVolleyQueue;
import com.ixderia.sgsdk.sgpay.SGPayActivity;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowView;
import com.soul.sdk.SGProxy;
import com.soul.sdk.plugin.pay.IPayCallBack;
import com.soul.sdk.plugin.pay.PayParams;
import com.soul.sdk.plugin.pay.PayProxy;
import com.soul.sdk.plugin.user.IUserListener;
import com.soul.sdk.plugin.user.UserExtraData;
import com.soul.sdk.plugin.user.UserInfos;
import com.soul.sdk.plugin.user.UserPluginAdapter;
import com.soul.sdk.plugin.user.UserProxy;
import com.soulsdk.third.util.PayUtil;

import example.vendor.uc.UserCenterServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SG plug-ins as the aggregation host (stand-in com.soul.sdk) creates and calls them. */
@RunWith(AppTestRunner.class)
public class SGPluginsTest {
    /**
     * This password is used by register and by the logins that follow it.
     */
    static final String PWD = "pass123";
    /** A request to this path finds no route to the server. */
    public static volatile String deadPath;
    /**
     * Synchronized because the selector may run on request threads while the test thread searches
     * the list; it is never cleared, so entries from earlier tests stay.
     */
    static final List<URI> requested = Collections.synchronizedList(new ArrayList<URI>());
    /**
     * JUnit makes a new instance for each test method, so this list starts empty every time.
     */
    final Host host = new Host();
    /**
     * Saved by startHost and restored in restore.
     */
    ProxySelector defaultRoutes;
    Activity activity;

    /** The game's listeners: what reached them, {code or "ok", text, params or token}. */
    public static class Host extends ArrayList<Object[]> implements IUserListener, IPayCallBack {
        /**
         * A login success is recorded as {"ok", user id, token} and a failure as {code, reason};
         * onLogout records nothing.
         */
        public void onLoginSuccess(UserInfos u, Map<String, String> p) { add(new Object[]{"ok", u.getUserId(), u.getToken()}); }
        public void onLoginFail(int code, String reason, Map<String, String> p) { add(new Object[]{code, reason}); }
        public void onLogout(boolean ok) { }
        /**
         * Pay results keep the PayParams object itself, so tests can check identity.
         */
        public void onSuccess(int code, String info, PayParams p) { add(new Object[]{code, info, p}); }
        public void onFail(int code, String info, PayParams p) { add(new Object[]{code, info, p}); }
        /**
         * Joins the first two fields: {202, reason} becomes "202 reason".
         */
        public String said(int i) { return get(i)[0] + " " + get(i)[1]; }
    }

    @Before
    public void startHost() throws Exception {
        // The server is started before init, which talks to it.
        UserCenterServer.start();
        defaultRoutes = routes();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        freshHost(activity, host);
    }

    @After
    public void restore() {
        // Puts back the JVM-wide selector so that later tests route normally.
        ProxySelector.setDefault(defaultRoutes);
        // One test sets this flag to true; resetting it keeps the next test on the default host.
        meta("SG_IS_QP", false);
    }

    /** Every request goes direct, but one to deadPath through a proxy that is not there; returns the old routes. */
    public static ProxySelector routes() {
        ProxySelector old = ProxySelector.getDefault();
        // Cleared so that no path is blocked until a test sets one.
        deadPath = null;
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                requested.add(uri);
                // The path is compared exactly, so a query string does not affect the match;
                // loopback port 1 is used as the proxy address for the blocked path.
                return Collections.singletonList(uri.getPath().equals(deadPath)
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }
            // Failed connections are ignored here; the request itself reports the error.
            public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        return old;
    }

    /**
     * What SGHandler does: SGProxy.init keeps the activity and the game's listener and creates the plug-ins named in
     * the meta-data. The host is new: no float ball or activity listener is left from earlier tests.
     */
    public static void freshHost(Activity activity, Host host) throws Exception {
        // Reset so that the wait below can only be satisfied by the toast that init shows.
        ShadowToast.reset();
        SGProxy.getInstance().init(activity, true, true, host);
        // Init counts as finished once a toast appears.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    /** The host forgets its activity listeners. */
    public static void noListeners() throws Exception {
        // mListeners is private to SGProxy, so it is reached by reflection.
        Field f = SGProxy.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        ((List<?>) f.get(SGProxy.getInstance())).clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void meta(String key, Object value) {
        // The value is stored as text, so true becomes "true". It is written into the package info
        // held by Robolectric's package manager.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString(key, String.valueOf(value));
    }

    public static <T extends View> T view(Activity a, String id) {
        // The cast is unchecked; a wrong type throws ClassCastException where the result is
        // assigned.
        return (T) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    public static Intent peek() {
        // peek leaves the intent queued, unlike started.
        return shadowOf(app()).peekNextStartedActivity();
    }

    public static Intent started() {
        // This waits up to about 10 s for an intent, then removes it from the queue.
        idleUntil(() -> peek() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The login screen that was started: types the account and password and taps login. */
    public static SGLoginActivity logIn(Intent intent, String user, String pwd) {
        // Fails at once if the intent does not target the login screen.
        assertEquals(SGLoginActivity.class.getName(), intent.getComponent().getClassName());
        SGLoginActivity screen = Robolectric.buildActivity(SGLoginActivity.class, intent).setup().get();
        ((EditText) view(screen, "sg_input_account")).setText(user);
        ((EditText) view(screen, "sg_input_password")).setText(pwd);
        view(screen, "sg_fast_login").performClick();
        return screen;
    }

    /** Float balls on the screen once the looper has run the window changes. */
    public static int balls() {
        // Window changes take effect only after the looper runs, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.windows(SGFloatBallWindowView.class).size();
    }

    /** Registers a new account (and is logged in as it); returns its mid. */
    public static String register(String user) {
        TestSupport.Result reg = new TestSupport.Result();
        // The empty string and "0" are passed as given; await fails after about 10 s without a
        // callback.
        SGSDKManager.registerLogin(user, PWD, "", "0", reg);
        return reg.await().msg;
    }

    @Test
    public void pluginsInitTheSdkWithTheHostActivityAndLoginReachesTheHost() {
        assertSame(activity, SGAppUtils.getAppContext());
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        // nanoTime mod 10^9 gives up to 9 digits, for example "sgp123456789", so each call makes a
        // different name.
        String user = "sgp" + System.nanoTime() % 1000000000L;
        String mid = register(user);

        UserProxy.getInstance().login(activity);
        SGLoginActivity screen = logIn(started(), user, "wrong-pass");
        // The wrong password gives a single failure callback, with code 202.
        idleUntil(() -> host.size() == 1);
        assertEquals("202 密码错误", host.said(0));
        ((EditText) view(screen, "sg_input_password")).setText(PWD);
        view(screen, "sg_fast_login").performClick();
        idleUntil(() -> host.size() == 2);
        assertEquals("ok " + mid, host.said(1));
        // The token passed to the host equals the one the SDK keeps in SGFastLoginBean.
        assertEquals(SGFastLoginBean.getToken(), host.get(1)[2]);
    }

    @Test
    public void submitExtraDataReportsTheRoleWithVipAsDecimalText() throws Exception {
        final String mid = register("sgr" + System.nanoTime() % 1000000000L);
        UserExtraData role = new UserExtraData();
        role.setZoneName("s1");
        role.setRoleId("r9");
        role.setRoleName("小狗");
        // The VIP level is an int here; the server's stored JSON is expected to hold the same
        // number.
        role.setVipLevel(12);
        Field f = UserProxy.class.getDeclaredField("mPlugin");   // the host calls its user plug-in
        f.setAccessible(true);
        ((UserPluginAdapter) f.get(UserProxy.getInstance())).submitExtraData(role);
        // The report is sent asynchronously, so the test polls the server until it has the role.
        idleUntil(() -> UserCenterServer.role(mid) != null);
        JSONObject r = new JSONObject(UserCenterServer.role(mid));
        // The four stored fields are joined with "|" so that one comparison checks them all.
        assertEquals("s1|r9|小狗|12", r.get("area") + "|" + r.get("gameid") + "|" + r.get("nickname") + "|" + r.get("vip"));
    }

    static PayParams order() {
        PayParams p = new PayParams();
        // nanoTime makes each order id different, so the order lookups and URI searches below find
        // only this order.
        p.setAppOrderId("sg" + System.nanoTime());
        p.setProductId("gem60");
        p.setProductName("60钻石");
        // The price is given as "600"; the pay screen's price extra comes out as 6.0.
        p.setPrice("600");
        p.setUserId("10001");
        p.setServerName("s1");
        return p;
    }

    /** The host pays: the order is logged over HTTPS on that host, and only then the pay screen opens. */
    SGPayActivity pay(PayParams p, String onHost) throws Exception {
        PayProxy.getInstance().pay(activity, p, host);
        // Nothing has started yet: the pay screen opens only after the order log answers.
        assertNull(peek());
        Intent intent = started();
        assertEquals(SGPayActivity.class.getName(), intent.getComponent().getClassName());
        // The server has stored the order under its app order id, with the amount as sent.
        assertEquals("600", new JSONObject(UserCenterServer.order(p.getAppOrderId())).get("amount"));
        // The logged request is found by the order id in its query; get throws if there is none.
        URI logged = requested.stream().filter(u -> String.valueOf(u.getQuery()).contains(p.getAppOrderId())).findAny().get();
        // Only scheme, host and path are compared, so query parameters do not matter.
        assertEquals("https://" + onHost + "/sdk/pay/order_log.php", logged.getScheme() + "://" + logged.getHost() + logged.getPath());
        assertEquals("60钻石 6.0 " + p.getAppOrderId(), intent.getStringExtra("goods") + " "
                + intent.getDoubleExtra("price", 0) + " " + intent.getStringExtra("gameOrder"));
        // The pay screen is built from the started intent so that the buttons below act on this
        // order.
        return Robolectric.buildActivity(SGPayActivity.class, intent).setup().get();
    }

    @Test
    public void payLogsTheOrderThenOpensThePayScreenAndTheBillingAnswerReachesTheHost() throws Exception {
        PayParams p = order();
        view(pay(p, "uc.vendor.example"), "sg_aipay").performClick();   // the billing answers unpaid
        assertEquals("302 支付失败", host.said(0));
        // The host receives the very same PayParams that was paid.
        assertSame(p, host.get(0)[2]);
        p = order();
        view(pay(p, "uc.vendor.example"), "sg_pay_close").performClick();
        assertEquals("303 支付取消", host.said(1));
        assertSame(p, host.get(1)[2]);
        p = order();
        pay(p, "uc.vendor.example");
        PayUtil.PayResult(0, "60钻石", 6.0);   // paid: only a test can make the billing say so
        assertEquals("301 支付成功", host.said(2));
        assertSame(p, host.get(2)[2]);
    }

    @Test
    public void payLogsOnTheQpHostWhenTheHostSaysSoAndAnOrderLogErrorOpensNothing() throws Exception {
        // With SG_IS_QP true the order is logged on the qp host.
        meta("SG_IS_QP", true);
        pay(order(), "qpuc.vendor.example");
        meta("SG_IS_QP", false);

        // Sending the order log through the dead proxy makes that request fail.
        deadPath = "/sdk/pay/order_log.php";
        final boolean[] done = {false};
        // Set by any finished request whose URL contains order_log.php, including a failed one; |=
        // keeps it true.
        RequestQueue.RequestFinishedListener<Object> finished = r -> done[0] |= r.getUrl().contains("order_log.php");
        SGVolleyQueue.getRequestQueue().addRequestFinishedListener(finished);
        PayParams p = order();
        PayProxy.getInstance().pay(activity, p, host);
        // This waits for the failed log to finish, instead of waiting for an intent that never
        // comes.
        idleUntil(() -> done[0]);
        SGVolleyQueue.getRequestQueue().removeRequestFinishedListener(finished);
        // After the failure no screen opened, no order was stored and no callback reached the
        // host.
        assertNull(peek());
        assertNull(UserCenterServer.order(p.getAppOrderId()));
        assertEquals(0, host.size());
    }

    @Test
    public void hostLifecycleDrivesTheFloatBallAndItsSwitchLoginReachesTheHost() {
        String user = "sgl" + System.nanoTime() % 1000000000L;
        register(user);
        // Polled because the ball appears only after the server's config arrives.
        idleUntil(() -> balls() == 1);   // logged in, and the server's config shows the ball
        SGProxy h = SGProxy.getInstance();
        h.onPause();
        assertEquals(0, balls());
        h.onResume();
        assertEquals(1, balls());
        // onDestroy clears the login flag, so the following resume shows no ball.
        h.onDestroy();
        assertFalse(SGFastLoginBean.getIsLoginSuccess());
        h.onPause();
        h.onResume();
        assertEquals(0, balls());

        // Logging in again brings the ball back once the config arrives.
        SGSDKManager.fastLogin(user, PWD, new TestSupport.Result());
        idleUntil(() -> balls() == 1);
        View ball = TestSupport.windows(SGFloatBallWindowView.class).get(0);
        // DOWN at time 0 and UP at time 50 at the same point (5,5) make a tap rather than a drag.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));   // a tap: the menu
        idleUntil(() -> menuButton("sguser_switch_login") != null);
        // The count before the click, so that the check below measures exactly one new dialog.
        int before = h.getSwitchLoginDialogCount();
        View switchLogin = menuButton("sguser_switch_login");
        assertEquals(View.VISIBLE, switchLogin.getVisibility());
        switchLogin.performClick();
        assertEquals(before + 1, h.getSwitchLoginDialogCount());
        h.onPause();
        h.onResume();
        // After the switch-login click, a pause and resume leave no ball, as after onDestroy
        // above.
        assertEquals(0, balls());
    }

    /**
     * The menu is a window of its own, so every root window is searched; the first match is
     * returned, and null if none has the id.
     */
    static View menuButton(String id) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View v = global.getRootView(name).findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName()));
            if (v != null) return v;
        }
        return null;
    }
}
