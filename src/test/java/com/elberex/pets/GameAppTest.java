/*
 * Drives the game's main activity under Robolectric through login, pay, statistics, exit,
 * lifecycle forwarding, notifications, traffic reports, photos, sharing, device facts and HTTP.
 * Before each test, launch starts the user-centre server, builds the activity and empties the
 * shared engine-message and analytics-call lists, so assertions see only what that test caused.
 * Private entry points are reached by name through call. Results are read back from
 * UnityPlayer.messages, which messages renders as object.method(arg), and from
 * MobclickAgent.calls. The started helper drains the intents the activity launched and builds the
 * SDK screen it asked for, so tests can click through those screens.
 */
package com.elberex.pets;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.net.*;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.*;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixderia.sgsdk.sgpay.SGPayActivity;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.soul.sdk.SGProxy;
import com.soul.sdk.common.ActivityListenerAdapter;
import com.soul.sdk.plugin.user.*;
import com.soulsdk.third.util.PayUtil;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import example.vendor.uc.UserCenterServer;

import java.io.File;
import java.lang.reflect.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The game app driven the way the engine's scripts drive it (private methods by name). */
@RunWith(AppTestRunner.class)
public class GameAppTest {
    private Context app;
    /**
     * Kept so tests can drive further lifecycle steps and focus changes on the very activity under
     * test.
     */
    private ActivityController<Unity3DMainActivity> controller;
    private Unity3DMainActivity activity;

    @Before
    public void launch() {
        // Runs before every test, because the login, registration and order steps below depend on
        // its replies.
        UserCenterServer.start();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Unity3DMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        // Forgets the intents started during setup, so started only finds screens that the test
        // itself triggered.
        shadowOf(activity).clearNextStartedActivities();
        // Both lists are static and shared by every test, so they are emptied here rather than
        // relying on a fresh instance.
        UnityPlayer.messages.clear();
        MobclickAgent.calls.clear();
    }

    /**
     * Matches on name and argument count only, searching the target's own class and not its
     * superclasses. Method.invoke unboxes wrappers such as 6.0f or 60 into the primitive
     * parameters.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        // Also thrown when the method exists but takes a different number of arguments.
        throw new NoSuchMethodException(name);
    }

    /**
     * Reads the activity's private sgHandler, the object that receives the Unity_* calls below.
     */
    private Object sgHandler() throws Exception {
        Field f = Unity3DMainActivity.class.getDeclaredField("sgHandler");
        f.setAccessible(true);
        return f.get(activity);
    }

    public static List<String> messages() {
        // Each entry is an object, method and argument triple, so
        // {"GameMain","OnSGLoginCallBack",""} renders as GameMain.OnSGLoginCallBack().
        return UnityPlayer.messages.stream().map(m -> m[0] + "." + m[1] + "(" + m[2] + ")")
                .collect(Collectors.toList());
    }

    /** Waits for an activity of that class to be started, and builds it. */
    private <T extends Activity> T started(Class<T> cls) {
        // A one-element array lets the lambda hand its result out.
        Intent[] found = new Intent[1];
        TestSupport.idleUntil(() -> {
            // Drains every queued intent and keeps the last one aimed at cls; intents with no
            // component are skipped.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())
                        ? i : found[0];
            }
            return found[0] != null;
        });
        // Builds the matching activity from its launch intent and takes it through setup to the
        // resumed state.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    private static View view(Activity a, String id) {
        // Resolves the id by its resource name in the activity's package at run time.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    @Test
    public void engineLoginSendsMidAndTokenOrEmptyWithTheReason() throws Exception {
        // Unity_Init stores the messenger name that later login replies are addressed to.
        call(activity, "Unity_Init", "GameMain");
        assertEquals("GameMain", Unity3DMainActivity.GetUnityMessenger());
        UserCenterServer.reset(); // a new device: the new-user screens come first
        call(sgHandler(), "Unity_Login");
        Activity login = started(SGLoginActivity.class);
        view(login, "sg_exist_acount").performClick();
        // Runs the main looper so any change posted by the click is finished before the fields are
        // filled.
        shadowOf(getMainLooper()).idle();
        // The name is time-based, so on each run the account is unknown to the server.
        String user = "eng" + System.nanoTime() % 100000000;
        ((TextView) view(login, "sg_input_account")).setText(user);
        ((TextView) view(login, "sg_input_password")).setText("secret01");
        view(login, "sg_fast_login").performClick();
        // The unknown account fails: the first engine message arrives and a toast gives the
        // reason.
        TestSupport.idleUntil(() -> !UnityPlayer.messages.isEmpty());
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());

        TestSupport.Result registered = new TestSupport.Result();
        // Registers the same account directly through SGSDKManager and blocks until its callback
        // reports.
        SGSDKManager.registerLogin(user, "secret01", "", "0", registered);
        assertEquals(2000, (int) registered.await().code);
        // The same form, submitted again, now logs in because the account exists.
        view(login, "sg_fast_login").performClick();
        TestSupport.idleUntil(() -> UnityPlayer.messages.size() == 2);
        // The failed login sent an empty argument; the successful one sends mid and token joined
        // by a semicolon.
        assertEquals(asList("GameMain.OnSGLoginCallBack()", "GameMain.OnSGLoginCallBack("
                + SGFastLoginBean.getMid() + ";" + SGFastLoginBean.getToken() + ")"), messages());
        // Success also signs the profile in with the analytics agent under the channel ixderia and
        // the new mid.
        assertTrue(MobclickAgent.calls.contains("UMGameAgent.onProfileSignIn(ixderia, " + SGFastLoginBean.getMid() + ")"));
    }

    private Activity payScreen(String order, int payFor) throws Exception {
        // The product, price 6.0, 60 and 2 stay fixed, and only the order and payFor vary; the
        // helper then waits for the pay screen.
        call(sgHandler(), "Unity_Pay", "pets.diamond60", order, 6.0f, 60, 2, payFor, "");
        return started(SGPayActivity.class);
    }

    private static void paid() {
        // Reports a successful billing result using whatever goods and price PayUtil currently
        // holds.
        PayUtil.PayResult(0, PayUtil.getGoods(), PayUtil.getPrice());
    }

    @Test
    public void payGoesThroughTheSgPayScreenAndRecordsStatisticsByKindOnSuccess() throws Exception {
        // An order id 33 characters long is refused: a toast appears, and the server never records
        // that order.
        String longId = "123456789012345678901234567890123", order = "o" + System.nanoTime();
        call(sgHandler(), "Unity_Pay", "pets.diamond60", longId, 6.0f, 60, 2, 0, "");
        assertEquals("订单号有误", ShadowToast.getTextOfLatestToast());
        Activity screen = payScreen(order, 0); // price and name from the host's product table
        // The label and price shown come from the host's product table for pets.diamond60.
        assertEquals("60钻石 6.0元", ((TextView) view(screen, "sg_game_id")).getText() + " "
                + ((TextView) view(screen, "sg_game_price")).getText());
        view(screen, "sg_aipay").performClick(); // the billing stand-in answers unpaid
        // The order reached the server with its amount in fen: 6.0 yuan becomes "600".
        assertEquals("600", new JSONObject(UserCenterServer.order(order)).getString("amount"));
        assertNull(UserCenterServer.order(longId));
        // Closing the screen without paying gives OnPayCancel.
        view(payScreen(order + "c", 0), "sg_pay_close").performClick();
        // With payFor 1, success records pay with the item name and count, then exchange with this
        // order id.
        payScreen(order + "g", 1);
        paid();
        // With payFor 0, success records the shorter pay form, then exchange with this order id.
        payScreen(order + "d", 0);
        paid();
        paid(); // no fresh Unity_Pay: the reset values record nothing
        // One engine message per outcome, in order: fail, cancel, then three successes, the last
        // being the repeated result.
        assertEquals(asList("SGPay.OnPayFail(支付失败)", "SGPay.OnPayCancel(支付取消)", "SGPay.OnPaySuccess(支付成功)",
                "SGPay.OnPaySuccess(支付成功)", "SGPay.OnPaySuccess(支付成功)"), messages());
        // 54 is the channel of UMENG_CHANNEL "ixderia".
        assertEquals(asList("UMGameAgent.pay(6.0, 60钻石, 2, 60.0, 54)",
                "UMGameAgent.exchange(6.0, CNY, 60.0, 54, " + order + "g)", "UMGameAgent.pay(6.0, 60.0, 54)",
                "UMGameAgent.exchange(6.0, CNY, 60.0, 54, " + order + "d)"), MobclickAgent.calls.stream()
                .filter(c -> c.matches("UMGameAgent\\.(pay|exchange).*")).collect(Collectors.toList()));
    }

    @Test
    public void engineStatisticsReachUmengAndNegativesAreRefused() throws Exception {
        Object h = sgHandler();
        // A counted event goes straight to onEvent with its name.
        call(h, "Unity_CountingEvent", "feed_dog");
        call(h, "Unity_BuyGoodsInVC", "bone", 3, 30);
        call(h, "Unity_UseGoodsRecord", "ball", 1, 10);
        // A negative count or a negative price is refused for both purchase and use, so these
        // eight calls add nothing.
        for (String method : asList("Unity_BuyGoodsInVC", "Unity_UseGoodsRecord")) {
            call(h, method, "bone", -1, 30);
            call(h, method, "bone", 1, -30);
        }
        // Counts stay integers while prices arrive as floats, so 30 becomes 30.0.
        assertEquals(asList("MobclickAgent.onEvent(feed_dog)", "UMGameAgent.buy(bone, 3, 30.0)",
                "UMGameAgent.use(ball, 1, 10.0)"), MobclickAgent.calls);
    }

    private static void click(int button) {
        // Presses a button on the newest alert dialog, then runs the main looper so the button's
        // handler completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void exitAsksThroughTheSgPluginAndQuitsAtOnceWhenThePluginSaysIsExit() throws Exception {
        // exit shows the SG plug-in's confirm dialog; the negative button dismisses it and leaves
        // the activity running.
        activity.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("心动小狗: 确定要退出游戏吗？", shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing() || activity.isFinishing());
        // A fresh dialog is needed because the first was dismissed; its positive button finishes
        // the activity.
        activity.exit();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // The SG plug-in hands back the game's (null) params; a channel passing "isExit" through it quits at once.
        Unity3DMainActivity second = Robolectric.buildActivity(Unity3DMainActivity.class).setup().get();
        // Swaps UserProxy's private plug-in for a wrapper that forwards exit to the SG plug-in
        // with isExit TRUE. The real plug-in is restored in finally so later tests get it back.
        Field f = UserProxy.class.getDeclaredField("mPlugin");
        f.setAccessible(true);
        UserPluginAdapter sg = (UserPluginAdapter) f.get(UserProxy.getInstance());
        UserProxy.getInstance().setPlugin(new UserPluginAdapter() {
            public boolean isSupportMethod(String m) { return false; }
            public void login(Activity a, Map<String, String> p) { }
            public void submitExtraData(UserExtraData d) { }
            public void exit(Activity a, Map<String, String> p, IExitListener l) {
                sg.exit(a, Collections.singletonMap("isExit", "TRUE"), l);
            }
        });
        try {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            second.exit();
            assertTrue(second.isFinishing());
            // The latest dialog is still the earlier one, so this exit showed no dialog at all.
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            UserProxy.getInstance().setPlugin(sg);
        }
    }

    @Test
    public void lifecycleAndEveryActivityResultReachTheHostAndFocusTurnsImmersive() {
        List<String> host = new ArrayList<String>(), results = new ArrayList<String>();
        // The host listener records each callback the activity forwards, by name or by intent
        // action.
        SGProxy.getInstance().registerActivityListener(new ActivityListenerAdapter() {
            public void onStart() { host.add("start"); }
            public void onRestart() { host.add("restart"); }
            public void onResume() { host.add("resume"); }
            public void onPause() { host.add("pause"); }
            public void onStop() { host.add("stop"); }
            public void onDestroy() { host.add("destroy"); }
            public void onNewIntent(Intent i) { host.add(i.getAction()); }
            public void onActivityResult(int rq, int rs, Intent d) { host.add("result " + rq + " " + rs); }
        });
        // Two result listeners and one destroy listener, to show both result listeners run in
        // registration order.
        Unity3DMainActivity.addOnActivityResultListener((rq, rs, d) -> results.add("a" + rq));
        Unity3DMainActivity.addOnActivityResultListener((rq, rs, d) -> results.add("b" + rq));
        Unity3DMainActivity.addOnActivityDestroyListener(() -> results.add("destroyed"));

        View decor = activity.getWindow().getDecorView();
        // Cleared first, so the assertion sees only the flags set by the focus change.
        decor.setSystemUiVisibility(0);
        // Gaining focus sets sticky immersive full screen with a stable layout and hidden
        // navigation.
        controller.windowFocusChanged(true);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility());

        // The controller's restart runs onRestart and then onStart, which is why "restart" is
        // followed by "start".
        controller.pause().stop().restart().resume().newIntent(new Intent("pets.NOTIFICATION"));
        Intent request = new Intent("pets.SOMETHING");
        activity.startActivityForResult(request, 77);
        // A cancelled result (0) with no data for request 77 reaches the host as "result 77 0" and
        // both listeners as a77 and b77.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.pause().stop().destroy();
        assertEquals(asList("pause", "stop", "restart", "start", "resume", "pets.NOTIFICATION", "result 77 0",
                "pause", "stop", "destroy"), host);
        // The listeners see the request code only; the destroy listener fires after the results.
        assertEquals(asList("a77", "b77", "destroyed"), results);
    }

    private void importance(int importance) {
        // A single running process for this package with the chosen importance, read back through
        // ActivityManager.
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(asList(p));
    }

    @Test
    public void delayedNotificationShowsOnlyIfTheAppIsInTheBackgroundWhenTheDelayEnds() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // First round: the app is in the background when the notification is scheduled but in the
        // foreground when the 5 s delay ends, so nothing is posted.
        importance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        activity.makeNotification("小狗饿了", 5000);
        importance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Second round: the app stays in the background; nothing is posted at 4999 ms, and the
        // notification appears at exactly 5000 ms.
        importance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        activity.makeNotification("小狗饿了", 5000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(0, shadowOf(nm).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The title is the app name, and the text is the message passed in.
        assertEquals("心动小狗: 小狗饿了", n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void trafficIsReportedToTheEngineEveryInterval() {
        // Schedules a report every 2000 ms, so none arrives in the first 1999 ms.
        activity.getNetTotalBytes(2000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, messages().size());
        // 1999 + 2001 = 4000 ms covers two intervals, hence two reports.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2001));
        // Robolectric has no per-uid traffic: TrafficStats.UNSUPPORTED (-1).
        String report = "GameMainLogic.SetMobileFlowBytes(-1B(Receiver), -1B(Sender), -2B(Sum))";
        // Sum adds received and sent bytes, -1 + -1 = -2, and each value carries its unit suffix.
        assertEquals(asList(report, report), messages());
    }

    @Test
    public void flowBytesAreWholeBytesKilobytesOrMegabytes() throws Exception {
        List<Object> units = new ArrayList<Object>();
        // Below 1024 stays in bytes. From 1024 the value is whole kilobytes rounded down, so 2047
        // gives 1KB. From 1048576 it is whole megabytes, so 2147483648 / 1048576 gives 2048MB.
        for (long bytes : new long[] { 1023, 2047, 1048575, 1048576, 2147483648L }) {
            units.add(call(activity, "getFlowBytes", bytes));
        }
        assertEquals(asList("1023B", "1KB", "1023KB", "1MB", "2048MB"), units);
    }

    @Test
    public void photoFromCameraOrGalleryIsCroppedSavedAndAnnounced() {
        ShadowActivity sa = shadowOf(activity);
        // takePhoto asks the camera to write into temp.jpg on external storage.
        activity.TakePhoto("takePhoto");
        IntentForResult camera = sa.getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), photo);
        // The camera returns OK with no data, so a crop starts on the file it wrote: square,
        // 92x92, with the bitmap returned in the result.
        sa.receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP " + photo + " 1:1 92x92 true", crop.getAction() + " "
                + crop.getData() + " " + crop.getIntExtra("aspectX", 0) + ":" + crop.getIntExtra("aspectY", 0) + " "
                + crop.getIntExtra("outputX", 0) + "x" + crop.getIntExtra("outputY", 0) + " "
                + crop.getBooleanExtra("return-data", false));

        // album picks an image from the media store, and the picked uri is then sent to the crop
        // step.
        activity.TakePhoto("album");
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " image/*",
                pick.getAction() + " " + pick.getData() + " " + pick.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, sa.getNextStartedActivityForResult().intent.getData());

        Bitmap cropped = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);
        // Delivering the cropped bitmap saves test.jpg under DATA_STORAGE_DIRECTORY and tells the
        // engine to load it by name.
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(new File(activity.DATA_STORAGE_DIRECTORY, "test.jpg").length() > 0);
        assertEquals(asList("ChangeRoleImage.LoadPicture(test.jpg)"), messages());
    }

    @Test
    public void feedbackUpdateAndSmsOpenTheirScreens() {
        activity.FeedBack("admin@pets.example");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " mailto:support@mail.example 心动小狗意见反馈", chooser.getAction() + " "
                + mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.OpenURL("http://pets.example/update");
        // OpenURL starts UpdateProject, which opens the URL with ACTION_VIEW and then finishes
        // itself.
        UpdateProject update = started(UpdateProject.class);
        Intent browse = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://pets.example/update", browse.getAction() + " " + browse.getData());
        assertTrue(update.isFinishing());

        // Makes startActivity fail when no activity resolves, so the first SMS attempt reports
        // SendMsgNotSupport.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.SendMessage("来玩心动小狗"); // no app takes it
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.example.sms";
        sms.activityInfo.name = "com.example.sms.Compose";
        // Registers an app for smsto:, so the second attempt starts it with the text in sms_body.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
        activity.SendMessage("来玩心动小狗");
        assertEquals("来玩心动小狗", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        assertEquals(asList("UI Container.SendMsgNotSupport(Fail)", "UI Container.InviteSendMsgSuccess(SharePicFail)"),
                messages());
    }

    @Test
    public void deviceIdConnectionTypeAndLanguageAreReadFromTheDevice() {
        // The permission is granted so the device id can be read at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Context base = activity.getBaseContext();
        TelephonyManager tm = (TelephonyManager) base.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        // With a device id, GetMachineCode returns it; with none, it falls back to the Wi-Fi MAC
        // address.
        String imei = activity.GetMachineCode();
        shadowOf(tm).setDeviceId(null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) base.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("860000000000001 02:11:22:33:44:55", imei + " " + activity.GetMachineCode());

        ConnectivityManager cm = (ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE);
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // Mobile is connected here: EDGE counts as a slow link and LTE as a fast one.
        shadowOf(cm).setNetworkInfo(mobile, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, mobile, 0, true,
                State.CONNECTED));
        List<Boolean> fast = new ArrayList<Boolean>();
        for (int type : new int[] { TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_LTE }) {
            shadowOf(tm).setNetworkType(type);
            fast.add(activity.CheckConnection());
        }
        shadowOf(cm).setNetworkInfo(mobile, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, mobile, 0,
                true, State.DISCONNECTED));
        fast.add(activity.CheckConnection()); // still EDGE, but not connected
        shadowOf(cm).setNetworkInfo(mobile, null); // no mobile radio
        fast.add(activity.CheckConnection());
        // Among these cases, CheckConnection is false only for a connected mobile link on a slow
        // network type.
        assertEquals(asList(false, true, true, true), fast);

        // The default locale is global state, so it is saved and restored in finally.
        Locale saved = Locale.getDefault();
        List<Byte> langs = new ArrayList<Byte>();
        try {
            for (Locale l : asList(Locale.CHINA, new Locale("en", "CN"), Locale.TAIWAN, new Locale("zh", "HK"), Locale.US)) {
                Locale.setDefault(l);
                langs.add(activity.getCurrentLanguage());
            }
        } finally {
            Locale.setDefault(saved);
        }
        // In these cases the country decides the code: CN gives 1 even with English, TW and HK
        // give 2, and US gives 0.
        assertEquals(asList((byte) 1, (byte) 1, (byte) 2, (byte) 2, (byte) 0), langs);
    }

    @Test
    public void httpToServerPostsJsonAndParsesTheUrlDecodedReplyOrGivesNull() throws Exception {
        String[] got = new String[2];
        // A local server on a free port records the method and body and replies with URL-encoded
        // JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got[0] = ex.getRequestMethod();
            got[1] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            byte[] reply = URLEncoder.encode("{\"code\":2000,\"name\":\"心动 小狗\"}", "UTF-8").getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/score";
        try {
            // The reply is URL-decoded before parsing, so the '+' that encoding put in place of
            // the space turns back into a space.
            assertEquals("{\"code\":2000,\"name\":\"心动 小狗\"}", activity.httpToServer("{\"score\":9}", url).toString());
            assertEquals(asList("POST", "{\"score\":9}"), asList(got));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped the connection fails, and null comes back instead of an
        // exception.
        assertNull(activity.httpToServer("{\"score\":9}", url));
    }
}
