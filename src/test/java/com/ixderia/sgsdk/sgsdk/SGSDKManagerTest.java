/*
 * Exercises SGSDKManager's network calls end to end against UserCenterServer, together with its
 * local input checks, contacts lookup and init. Each request gets a TestSupport.Result as its
 * callback. call() blocks on await(), ok() insists on code 2000 and returns the message, and
 * fails() pins an exact code and message. Account names and phone numbers come from the static seq
 * counter, so they differ within and across runs. Many steps rely on what an earlier call left in
 * SGFastLoginBean or in the user_info preferences, so the steps inside each test must keep their
 * order.
 */
package com.ixderia.sgsdk.sgsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.elberex.pets.AppTestRunner;
import com.elberex.pets.TestSupport;
import com.elberex.pets.TestSupport.Result;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitConfigurationDataBean;
import com.ixderia.sgsdk.sguser.bean.SGRetCodeBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowView;
import com.soulsdk.third.pay.SoulPay;

import example.vendor.uc.UserCenterServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Every HTTP call of SGSDKManager against the stand-in user-centre server. */
@RunWith(AppTestRunner.class)
public class SGSDKManagerTest {
    /**
     * Shared by name() and phone() and bumped on every use. It is seeded below 10^7, so it fits
     * the eight digits phone() pads to: seq 1234567 gives "13901234567".
     */
    private static long seq = System.nanoTime() % 10000000L;
    private Activity activity;

    @Before
    public void setUp() {
        activity = TestSupport.initSdk();
    }

    private static String name() {
        return "u" + seq++;
    }

    private static String phone() {
        return String.format("139%08d", seq++);
    }

    /**
     * Hands a fresh Result to the request and blocks until its callback has filled code and msg.
     */
    private static Result call(Consumer<Result> request) {
        Result r = new Result();
        request.accept(r);
        return r.await();
    }

    /** Asserts success and returns the message (the mid for most calls). */
    private static String ok(Consumer<Result> request) {
        Result r = call(request);
        assertEquals(r.msg, 2000, (int) r.code);
        return r.msg;
    }

    private static void fails(int code, String msg, Consumer<Result> request) {
        Result r = call(request);
        assertEquals(code, (int) r.code);
        assertEquals(msg, r.msg);
    }

    /**
     * Adapts a login callback to a Result: success becomes code 2000 with "mid;token" as the
     * message, which tests split on ';', and failure keeps its code and message.
     */
    private static SGLoginCallBack login(final Result r) {
        return new SGLoginCallBack() {
            public void loginSuccess(String mid, String token) {
                r.onRequestCallback(2000, mid + ";" + token);
            }

            public void loginFail(int code, String msg) {
                r.onRequestCallback(code, msg);
            }
        };
    }

    /**
     * Reads the user_info preferences, where the SDK keeps the last account under account_value
     * and pwd_value.
     */
    private String pref(String key) {
        return activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Registers a fresh account through the register call, logged in afterwards; returns its name. */
    private static String register(String pwd) {
        String name = name();
        // Uses type "0" with an empty third argument; the phone-register step later passes "1"
        // instead.
        ok(r -> SGSDKManager.registerLogin(name, pwd, "", "0", r));
        return name;
    }

    @Test
    public void initStoresTheServerSettingsAndARefusedAppKeyFails() throws Exception {
        // setUp's initSdk already ran init, so the latest toast is the success message.
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SGInitConfigurationDataBean.getHelpData_contact().contains("service@uc.vendor.example"));
        assertEquals("http://uc.vendor.example/api.php?s=sns/index", SGInitConfigurationDataBean.getAddData_sns_url());
        String wx = SGInitConfigurationDataBean.getAddData_wx_pay_url();
        assertEquals("http://uc.vendor.example/pay/wxPay.php", wx);
        // Reads the private static wxPayUrl by reflection to show that init copied the server's
        // pay URL into SoulPay.
        Field f = SoulPay.class.getDeclaredField("wxPayUrl");
        f.setAccessible(true);
        assertEquals(wx, f.get(null));

        // The server refuses an app key it never issued: the reply says failure.
        ShadowToast.reset();
        SGSDKManager.init(activity, "not-issued");
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        // Initialise again with the working key so later tests start from a successful init.
        TestSupport.initSdk();
    }

    @Test
    public void accountLifecycleFromNewDeviceToAutoLogin() {
        // A device id unique to this run makes determineNewUser see an unknown device and answer
        // 2001.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev" + seq++);
        fails(2001, "新用户", r -> SGSDKManager.determineNewUser(r));
        // Clear the float-menu config so the check after login proves that login fetched it again.
        SGInitConfigurationDataBean.setFunctiondata_config("");
        String name = register("secret1");
        String mid = SGFastLoginBean.getMid();
        assertEquals(name, SGFastLoginBean.getUsername());
        assertEquals(name, pref("account_value"));
        assertEquals("secret1", pref("pwd_value"));
        assertTrue(SGFastLoginBean.getIsLoginSuccess());
        // Logging in fetches the float-menu config; a non-empty one shows the float ball.
        TestSupport.idleUntil(() -> TestSupport.windows(SGFloatBallWindowView.class).size() == 1);
        assertEquals("1234", SGInitConfigurationDataBean.getFunctiondata_config());
        // Once this device has an account, determineNewUser succeeds.
        ok(r -> SGSDKManager.determineNewUser(r));

        fails(4003, "密码错误", r -> SGSDKManager.fastLogin(name, "wrong12", r));
        // modifyPassword answers with the mid and updates the password held in SGFastLoginBean.
        assertEquals(mid, ok(r -> SGSDKManager.modifyPassword("secret1", "secret2", r)));
        assertEquals("secret2", SGFastLoginBean.getPwd());
        fails(4003, "密码错误", r -> SGSDKManager.fastLogin(name, "secret1", r));
        String token = SGFastLoginBean.getToken();
        assertEquals(mid, ok(r -> SGSDKManager.fastLogin(name, "secret2", r)));
        // Each successful login issues a new token.
        assertNotEquals(token, SGFastLoginBean.getToken());
        assertEquals("secret2", pref("pwd_value"));

        // autoLogin takes the saved account.
        SGFastLoginBean.setMid("");
        assertEquals(mid, ok(r -> SGSDKManager.autoLogin(r)));
        assertEquals(mid, SGFastLoginBean.getMid());
    }

    @Test
    public void visitorLoginRegistersOnceThenLogsTheSavedVisitorIn() {
        // With no name and no password held, visitorLogin registers a new visitor; the answer is
        // split into mid and token.
        SGFastLoginBean.setUsername("");
        SGFastLoginBean.setPwd("");
        String[] fresh = ok(r -> SGSDKManager.visitorLogin(login(r))).split(";");
        String visitor = SGFastLoginBean.getUsername();
        assertTrue(visitor.startsWith("yk"));
        assertEquals(SGFastLoginBean.getMid(), fresh[0]);
        assertEquals(visitor, pref("account_value"));

        // A second visitor login reuses the saved visitor: the mid is the same and the token is
        // new.
        String[] again = ok(r -> SGSDKManager.visitorLogin(login(r))).split(";");
        assertEquals(fresh[0], again[0]);
        assertNotEquals(fresh[1], again[1]);
        assertEquals(visitor, SGFastLoginBean.getUsername());

        String account = name();
        // The four-argument visitorLogin creates a named account with a new mid; repeating it with
        // the same name is refused with 4004.
        String mid = ok(r -> SGSDKManager.visitorLogin("", account, "guest01", r));
        assertNotEquals(fresh[0], mid);
        assertEquals(account, SGFastLoginBean.getUsername());
        fails(4004, "账号已存在", r -> SGSDKManager.visitorLogin("", account, "guest01", r));
    }

    @Test
    public void phoneBindFindPasswordUnbindAndPhoneRegister() {
        String name = register("secret1");
        String mobile = phone();
        // getPhoneCode asks the server for a code, and lastSmsCode reads back the code the server
        // issued so the test can send it.
        ok(r -> SGSDKManager.getPhoneCode(mobile, SGSDKManager.type, r));
        fails(4005, "验证码错误", r -> SGSDKManager.bandingPhone(mobile, "000000x", r));
        ok(r -> SGSDKManager.bandingPhone(mobile, UserCenterServer.lastSmsCode(mobile), r));
        assertEquals(mobile, SGFastLoginBean.getMobile());

        ok(r -> SGSDKManager.getPhoneCodeFind(name, mobile, r));
        // Resetting the password by SMS code makes the old password fail, and the bound mobile
        // then works as a login name for the same account.
        ok(r -> SGSDKManager.findBackPassword(name, "secret9", mobile, UserCenterServer.lastSmsCode(mobile), r));
        fails(4003, "密码错误", r -> SGSDKManager.fastLogin(name, "secret1", r));
        ok(r -> SGSDKManager.fastLogin(mobile, "secret9", r));
        assertEquals(name, SGFastLoginBean.getUsername());

        ok(r -> SGSDKManager.getPhoneCode(mobile, "1", r));
        // After unbinding, the mobile no longer resolves to any account.
        ok(r -> SGSDKManager.unBandingPhone(mobile, UserCenterServer.lastSmsCode(mobile), r));
        assertEquals("", SGFastLoginBean.getMobile());
        fails(4002, "账号不存在", r -> SGSDKManager.fastLogin(mobile, "secret9", r));

        // Phone register: the SMS code is verified, then the phone becomes the account.
        String other = phone();
        ok(r -> SGSDKManager.getPhoneRegisterSms(other, r));
        // The phone-register flow checks its code first; a wrong code is refused with 4005 before
        // any account exists.
        fails(4005, "验证码错误", r -> SGSDKManager.smsCodeVerify(other, "999999x", "4", r));
        ok(r -> SGSDKManager.smsCodeVerify(other, UserCenterServer.lastSmsCode(other), "4", r));
        ok(r -> SGSDKManager.registerLogin(other, "secret1", "", "1", r));
        ok(r -> SGSDKManager.fastLogin(other, "secret1", r));
        assertEquals(other, SGFastLoginBean.getMobile());
    }

    @Test
    public void phoneChangeCarriesTheRetCodeFromOldToNew() {
        String name = register("secret1");
        String old = phone();
        String fresh = phone();
        ok(r -> SGSDKManager.getPhoneCode(old, "0", r));
        ok(r -> SGSDKManager.bandingPhone(old, UserCenterServer.lastSmsCode(old), r));

        // A known value lets the test see authOldMobile replace the stored ret code.
        SGRetCodeBean.setRetCode("stale");
        ok(r -> SGSDKManager.getOldToNewPhoneSms("1", fresh, r));
        // Requesting a code for the new number is not enough on its own: authNewMobile refuses
        // until the old number has been verified.
        fails(4008, "请先验证原手机号",
                r -> SGSDKManager.authNewMobile(fresh, UserCenterServer.lastSmsCode(fresh), r));
        // Verifying the old number's code stores a new ret code, which the later authNewMobile
        // step then uses.
        ok(r -> SGSDKManager.getOldToNewPhoneSms("1", old, r));
        ok(r -> SGSDKManager.authOldMobile(UserCenterServer.lastSmsCode(old), old, r));
        assertNotEquals("stale", SGRetCodeBean.getRetCode());
        ok(r -> SGSDKManager.getOldToNewPhoneSms("0", fresh, r));
        ok(r -> SGSDKManager.authNewMobile(fresh, UserCenterServer.lastSmsCode(fresh), r));

        ok(r -> SGSDKManager.fastLogin(name, "secret1", r));
        assertEquals(fresh, SGFastLoginBean.getMobile());
    }

    @Test
    public void roleReportForumAdStatisticsAndDebugModeReachTheServer() throws Exception {
        register("secret1");
        String mid = SGFastLoginBean.getMid();
        // upReportData takes no callback, so the test polls the server until the role record
        // appears.
        SGSDKManager.upReportData("s1", "role7", "小狗", "3");
        TestSupport.idleUntil(() -> UserCenterServer.role(mid) != null);
        JSONObject role = new JSONObject(UserCenterServer.role(mid));
        assertEquals("s1|role7|小狗|3", role.getString("area") + "|" + role.getString("gameid") + "|"
                + role.getString("nickname") + "|" + role.getString("vip"));

        assertEquals(mid, ok(r -> SGSDKManager.gameForum(r)));
        // gameForum uses the password held in SGFastLoginBean, so changing it there makes the call
        // fail with 4003.
        SGFastLoginBean.setPwd("other99");
        fails(4003, "密码错误", r -> SGSDKManager.gameForum(r));
        ok(r -> SGSDKManager.adDataStatistics("1", activity.getPackageName(), r));

        // The build holds only the production table: debug mode still reaches the same server.
        SGSDKManager.setDebug(true);
        // The finally block turns debug mode off even if the request fails, so later tests run in
        // normal mode.
        try {
            ok(r -> SGSDKManager.adDataStatistics("2", activity.getPackageName(), r));
        } finally {
            SGSDKManager.setDebug(false);
        }
    }

    /** A device contacts store: the rows inserted, projected on the asked columns. */
    public static class Contacts extends ContentProvider {
        /**
         * Held per provider instance, so it starts empty in each test that registers the provider.
         */
        private final List<ContentValues> rows = new ArrayList<ContentValues>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores selection and sort order and returns every row projected on the requested
         * columns; a column missing from a row comes out null.
         */
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues v : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = v.get(projection[i]);
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * Returns the given URI itself; the caller here does not use it.
         */
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return uri;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactInfoListsTheDeviceContacts() {
        // Before any contacts provider is registered, the lookup yields an empty list.
        assertEquals(Collections.emptyList(), SGSDKManager.getContactInfo());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "张三");
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13800000000");
        activity.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
        // Each contact is listed as name:number.
        assertEquals(Arrays.asList("张三:13800000000"), SGSDKManager.getContactInfo());
    }

    @Test
    public void checksRefuseBeforeAnyRequest() {
        String name = name();
        // Each of these is refused locally with code -1, except the unknown but well-formed
        // account, which reaches the server and gets 4002.
        fails(-1, "请设置密码长度在6~20之间", r -> SGSDKManager.registerLogin(name, "12345", "", "0", r));
        fails(-1, "账号不能为空", r -> SGSDKManager.fastLogin("", "secret1", r));
        fails(-1, "请输入正确的手机号", r -> SGSDKManager.getPhoneCode("1390000", "0", r));
        fails(4002, "账号不存在", r -> SGSDKManager.fastLogin(name, "123456", r));
        fails(-1, "用户名或密码不能为空", r -> SGSDKManager.autoLogin(r)); // nothing saved

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, requests fail locally with the network message, and init reports
        // the same message by toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        fails(-1, "网络连接失败，请检查网络设置", r -> SGSDKManager.registerLogin(name, "123456", "", "0", r));
        fails(-1, "网络连接失败，请检查网络设置", r -> SGSDKManager.smsCodeVerify("13900000000", "123456", "4", r));
        fails(-1, "网络连接失败，请检查网络设置", r -> SGSDKManager.visitorLogin(login(r)));
        ShadowToast.reset();
        SGSDKManager.init(activity, "elberexpets");
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
