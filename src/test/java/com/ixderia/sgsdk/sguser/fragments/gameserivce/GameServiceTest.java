/*
 * Exercises the game-service centre with a real logged-in user created in setUp: the service tab's
 * signed POST, the forum tab and forum activity, and the account centre's password change and
 * phone bind and unbind. The PostingWebView shadow is installed for the whole class and copies the
 * URL and body of any WebView post into static fields, which the first test reads after its
 * activity is set up. Each screen is built from the intent its start method queued. click resets
 * the toast shadow before every click, so submit can wait for the toast that click produces.
 */
package com.ixderia.sgsdk.sguser.fragments.gameserivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elberex.pets.AppTestRunner;
import com.elberex.pets.TestSupport;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.bean.SGInitConfigurationDataBean;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGForumActivity;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGGameServiceHelpActivity;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowView;

import example.vendor.uc.UserCenterServer;

import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
@Config(shadows = GameServiceTest.PostingWebView.class)
public class GameServiceTest {

    /** Keeps what a WebView was asked to POST (Robolectric's WebView drops it). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * These fields are static so the test can read them after the activity posts; each post
         * overwrites the previous values.
         */
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String u, byte[] d) {
            url = u;
            data = d;
        }
    }

    private Application app;
    private String user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.initSdk();
        // nanoTime mod 100000000 keeps the suffix to at most eight digits; for example,
        // 123456789012 gives gs56789012, so names differ between runs.
        user = "gs" + System.nanoTime() % 100000000;
        TestSupport.Result r = new TestSupport.Result();
        // This registers and logs in at once, with type "0" and no phone; 2000 is the success
        // code.
        SGSDKManager.registerLogin(user, "abc123", "", "0", r);
        assertEquals(Integer.valueOf(2000), r.await().code);
        // Every test needs a logged-in session with its ball up before any centre screen opens.
        awaitBall();
    }

    /** Waits for the float ball that a login's float-config answer shows. */
    private static void awaitBall() {
        // This idles until at least one ball window exists, so a ball already showing passes at
        // once.
        TestSupport.idleUntil(() -> !TestSupport.windows(SGFloatBallWindowView.class).isEmpty());
    }

    private SGGameServiceHelpActivity open(int tab) {
        // Under Robolectric, actionStart only queues the intent; the activity is built from that
        // queued intent and taken through create, start and resume by setup, so the tab extra
        // reaches it.
        SGGameServiceHelpActivity.actionStart(app, tab);
        return Robolectric.buildActivity(SGGameServiceHelpActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity a, String name) {
        // The id is looked up by name at run time, and the unchecked cast fails with
        // ClassCastException only where the result is used as the wrong type.
        return (T) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static String text(Activity a, String name) {
        return String.valueOf(((TextView) view(a, name)).getText());
    }

    private static void click(Activity a, String name) {
        // Clearing toasts first means any toast seen afterwards came from this click.
        ShadowToast.reset();
        view(a, name).performClick();
        // Work the click posted to the main looper runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field, clicks the button and returns the toast that answers. */
    private static String submit(Activity a, String field, String value, String button) {
        ((EditText) view(a, field)).setText(value);
        click(a, button);
        // Server answers arrive later, so this idles until a toast exists rather than reading one
        // straight after the click.
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serviceTabPostsTheSignedRequestForumTabAndForumPageLoadTheForum() throws Exception {
        SGSDKManager.upReportData("s2", "role9", "阿黄", "5"); // the game's role goes with the request
        SGGameServiceHelpActivity a = open(0);
        // Tab 0 posts its page rather than loading it, so the shadow holds the request.
        assertEquals("https://uc.vendor.example/api.php?s=custom/index", PostingWebView.url);
        JSONObject body = new JSONObject(new String(PostingWebView.data, "UTF-8"));
        // The body is JSON whose appkey, server, role id, role name and VIP level must match the
        // values reported above, in that order.
        assertEquals("elberexpets s2 role9 阿黄 5", body.getString("appkey") + " " + body.getString("gsrvname") + " "
                + body.getString("guserid") + " " + body.getString("gusername") + " " + body.getString("gviplev"));
        // What the WebView would show: the stand-in server accepts the signature.
        HttpURLConnection c = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        // The same URL and bytes are posted by hand, since the shadow never loads the page.
        c.setDoOutput(true);
        c.getOutputStream().write(PostingWebView.data);
        // The \A delimiter matches only the start of input, so next() returns the whole response
        // body.
        String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The page must contain the help contact from the init configuration; the page itself is
        // the failure message.
        assertTrue(page, page.contains(SGInitConfigurationDataBean.getHelpData_contact()));

        String forum = "http://uc.vendor.example/api.php?s=sns/index";
        // The forum tab and the forum activity both load the sns URL from the init configuration.
        assertEquals(forum, SGInitConfigurationDataBean.getAddData_sns_url());
        // Switching to the forum tab shows its WebView and hides the service container.
        click(a, "sg_service_tab_forum");
        WebView web = view(a, "sg_service_forum_web");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view(a, "sg_service_container").getVisibility());
        assertEquals(forum, shadowOf(web).getLastLoadedUrl());
        click(a, "sg_service_close");
        assertTrue(a.isFinishing());

        // The standalone forum activity is queued by showGameForum and built from that intent in
        // the same way.
        SGSDKManager.showGameForum();
        Activity f = Robolectric.buildActivity(SGForumActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertEquals(forum, shadowOf((WebView) view(f, "sg_forum_web")).getLastLoadedUrl());
        click(f, "sg_forum_close");
        assertTrue(f.isFinishing());
    }

    @Test
    public void accountCentreModifiesThePassword() throws Exception {
        // Tab 2 is the account centre, and an account with no phone shows the bind label.
        SGGameServiceHelpActivity a = open(2);
        assertEquals(user, text(a, "account_name"));
        assertEquals("绑定手机", text(a, "banding_mobile_phone_text"));
        click(a, "modify_psw");
        // The password form replaces the account view and hides the title bar.
        assertEquals(View.GONE, view(a, "sg_service_title_bar").getVisibility());
        assertEquals(user, text(a, "user_account"));
        // A single space counts as empty; 5 and 21 characters fall outside 6 to 20, while the
        // 8-character newpwd88 is accepted.
        assertEquals("密码不能为空", submit(a, "sg_new_pwd", " ", "sg_sure_modify_pwd"));
        assertEquals("请设置密码长度在6~20之间", submit(a, "sg_new_pwd", "abc12", "sg_sure_modify_pwd"));
        assertEquals("请设置密码长度在6~20之间", submit(a, "sg_new_pwd", "abcdefghij0123456789k", "sg_sure_modify_pwd"));
        assertEquals("密码修改成功", submit(a, "sg_new_pwd", "newpwd88", "sg_sure_modify_pwd"));

        // Back on the account view; the new password is saved and is the one the server takes.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the form close, so the title bar and the account view return.
        assertEquals(View.VISIBLE, view(a, "sg_service_title_bar").getVisibility());
        assertEquals(user, text(a, "account_name"));
        assertEquals("newpwd88", app.getSharedPreferences("user_info", 0).getString("pwd_value", null));
        // loginAccount.txt holds a serialized list of maps with userName and userPwd; the loop ORs
        // over every entry, so one entry with this user and the new password is enough.
        ObjectInputStream in = new ObjectInputStream(app.openFileInput("loginAccount.txt"));
        boolean listed = false;
        for (Map<String, String> m : (List<Map<String, String>>) in.readObject()) {
            listed |= user.equals(m.get("userName")) && "newpwd88".equals(m.get("userPwd"));
        }
        in.close();
        assertTrue(listed);
        // The current ball is removed so that awaitBall below waits for the ball this new login
        // shows, not the old one.
        SGSDKManager.removeFloat();
        TestSupport.Result r = new TestSupport.Result();
        // Logging in again with the new password must succeed, which shows the server took the
        // change.
        SGSDKManager.fastLogin(user, "newpwd88", r);
        assertEquals(Integer.valueOf(2000), r.await().code);
        awaitBall();
    }

    @Test
    public void accountCentreBindsThenUnbindsAPhone() {
        SGGameServiceHelpActivity a = open(2);
        click(a, "banding_mobile_phone");
        assertEquals(user, text(a, "user_account"));
        // Empty input, an 11-digit number starting with 2, and a 10-digit number are each refused
        // with a toast.
        assertEquals("手机号不能为空", submit(a, "sg_edit_phone", "", "sg_sure_banding_phone_get_code"));
        assertEquals("请输入正确的手机号", submit(a, "sg_edit_phone", "23800138000", "sg_sure_banding_phone_get_code"));
        assertEquals("请输入正确的手机号", submit(a, "sg_edit_phone", "1380013800", "sg_sure_banding_phone_get_code"));

        // The phone is 13 followed by nine zero-padded digits of nanoTime; for example,
        // 123456789012 gives 13456789012.
        String phone = String.format("13%09d", System.nanoTime() % 1000000000L);
        ((EditText) view(a, "sg_edit_phone")).setText(phone);
        click(a, "sg_sure_banding_phone_get_code");
        // Only the countdown label is waited for here, because the code is read after the
        // countdown has run out.
        TestSupport.idleUntil(() -> text(a, "sg_sure_banding_phone_get_code").startsWith("再次获取("));
        assertFalse(view(a, "sg_sure_banding_phone_get_code").isEnabled());
        // 61 seconds of looper time runs out the 60-second countdown and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(a, "sg_sure_banding_phone_get_code"));
        assertTrue(view(a, "sg_sure_banding_phone_get_code").isEnabled());
        String code = UserCenterServer.lastSmsCode(phone);
        // Appending a digit makes the code wrong, so the server answers with the wrong-code toast
        // before the right code binds.
        assertEquals("验证码错误", submit(a, "sg_edit_code", code + "0", "sg_sure_banding_phone"));
        assertEquals("手机绑定成功", submit(a, "sg_edit_code", code, "sg_sure_banding_phone"));
        shadowOf(Looper.getMainLooper()).idle();
        // The account view's label switches to unbind once the bind succeeds.
        assertEquals("解绑手机", text(a, "banding_mobile_phone_text"));

        // The same entry now opens the unbind flow, using the same views.
        click(a, "banding_mobile_phone");
        ((EditText) view(a, "sg_edit_phone")).setText(phone);
        click(a, "sg_sure_banding_phone_get_code");
        // This waits for a code different from the bind code, since lastSmsCode would otherwise
        // still return the old one.
        TestSupport.idleUntil(() -> !code.equals(UserCenterServer.lastSmsCode(phone))
                && text(a, "sg_sure_banding_phone_get_code").startsWith("再次获取("));
        assertEquals("解绑成功",
                submit(a, "sg_edit_code", UserCenterServer.lastSmsCode(phone), "sg_sure_banding_phone"));
        shadowOf(Looper.getMainLooper()).idle();
        // After unbinding, the label returns to bind.
        assertEquals("绑定手机", text(a, "banding_mobile_phone_text"));
    }
}
