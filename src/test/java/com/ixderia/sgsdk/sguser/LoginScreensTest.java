/*
 * Drives the login flow through SGSDKManager.showLoginView and the SGLoginActivity it starts.
 * Tests click views by resource name and read the outcome from the host callback, toasts, dialogs,
 * the user_info preferences and the serialized loginAccount.txt list. freshSdk clears static
 * account lists and flags that would otherwise carry over between tests. Server replies arrive
 * later, so helpers poll with TestSupport.idleUntil: started() waits for the next activity intent,
 * on() for the fragment in sg_login_container, and toastIs() for a message. Whether showLoginView
 * logs in silently or opens a screen depends on the login file, is_switch_login and the saved
 * password, so tests set these up before calling it.
 */
package com.ixderia.sgsdk.sguser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.pets.AppTestRunner;
import com.elberex.pets.TestSupport;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.fragments.SGAccountRegisterFragment;
import com.ixderia.sgsdk.sguser.fragments.SGFastLoginFragment;
import com.ixderia.sgsdk.sguser.fragments.SGNewUserLoginFragment;
import com.ixderia.sgsdk.sguser.fragments.SGNewUserPhoneRegisterFragment;
import com.ixderia.sgsdk.sguser.fragments.SGProtocolFragment;
import com.ixderia.sgsdk.sguser.fragments.SGSettingPwdFragment;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowView;

import example.vendor.uc.UserCenterServer;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** showLoginView's branches and the login / register / new-user screens, driven through their views. */
@RunWith(AppTestRunner.class)
public class LoginScreensTest {
    /**
     * The initialised host activity from freshSdk; it is static so the static helpers can reach
     * its files and preferences.
     */
    static Activity sdk;

    /** What the host's login callback was told. */
    static final class Login implements SGLoginCallBack {
        /**
         * These stay null until a callback arrives, so awaitSuccess can tell no answer from an
         * answer.
         */
        String mid, token, failMsg;
        Integer failCode;

        @Override
        public void loginSuccess(String mid, String token) {
            this.mid = mid;
            this.token = token;
        }

        @Override
        public void loginFail(int code, String msg) {
            failCode = code;
            failMsg = msg;
        }

        /**
         * Polls until either callback has fired, then fails with the server message if it was
         * loginFail.
         */
        Login awaitSuccess() {
            TestSupport.idleUntil(() -> mid != null || failCode != null);
            assertNull(failMsg, failCode);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        freshSdk();
    }

    /** Initialised SDK, with no app statics, float ball or stuck request left by earlier tests. */
    static void freshSdk() throws Exception {
        sdk = TestSupport.initSdk();
        // These lists are static and outlive the activity, so accounts from earlier tests would
        // otherwise appear on the login screens.
        SGFastLoginFragment.getMList().clear();
        SGNewUserLoginFragment.getMList().clear();
        SGSDKManager.isFirsVisitorLogin = false;
        // Also drop the first-visitor flag and any login callbacks left pending by an earlier
        // test.
        SGSDKManager.loginCallBacks = null;
    }

    /**
     * Keeps the last digits of nanoTime: unique("u", 10) at 1234567890123 gives "u4567890123". The
     * prefixes and digit counts used keep names within the 6 to 20 characters the register screen
     * requires.
     */
    static String unique(String prefix, int digits) {
        String n = String.valueOf(System.nanoTime());
        return prefix + n.substring(n.length() - digits);
    }

    /** An account registered through the SDK, now the saved login: {name, password, mid}. */
    static String[] account() {
        // The success message of registerLogin is the mid, kept as the third element.
        String name = unique("u", 10), pwd = unique("p", 7);
        TestSupport.Result r = new TestSupport.Result();
        SGSDKManager.registerLogin(name, pwd, "", "0", r);
        assertEquals(r.await().msg, 2000, (int) r.code);
        return new String[]{name, pwd, r.msg};
    }

    static SharedPreferences prefs() {
        return sdk.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** The accounts in loginAccount.txt, in order. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> savedList() throws Exception {
        // The file holds one Java-serialized List of maps with userName and userPwd keys, the same
        // form newUserScreen writes by hand.
        ObjectInputStream in = new ObjectInputStream(sdk.openFileInput("loginAccount.txt"));
        List<Map<String, String>> list = (List<Map<String, String>>) in.readObject();
        in.close();
        return list;
    }

    /** The user names in loginAccount.txt, in order. */
    static String saved() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> m : savedList()) {
            // Joined with commas so a whole list compares in one assertEquals; an empty list gives
            // "".
            sb.append(sb.length() == 0 ? "" : ",").append(m.get("userName"));
        }
        return sb.toString();
    }

    /** The login activity the SDK started, built as Android would. */
    static FragmentActivity started() {
        // A one-element array lets the lambda hand the intent it found back to this method.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails if any activity other than the login one was started.
        assertEquals(SGLoginActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(SGLoginActivity.class, next[0]).setup().get();
    }

    /** The login screen as showLoginView opens it when switching account. */
    static FragmentActivity openLogin(Login cb) throws Exception {
        // An existing loginAccount.txt, even an empty one, together with is_switch_login is what
        // sends showLoginView straight to the fast-login screen.
        if (!SGSDKManager.fileExsit()) {
            sdk.openFileOutput("loginAccount.txt", Context.MODE_PRIVATE).close();
        }
        prefs().edit().putBoolean("is_switch_login", true).commit();
        SGSDKManager.showLoginView(cb);
        FragmentActivity a = started();
        on(a, SGFastLoginFragment.class);
        return a;
    }

    static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** Waits until the screen on top is of that class. */
    static void on(FragmentActivity a, Class<?> screen) {
        // Keeps the last fragment seen, so a timeout reports what was on screen along with the
        // latest toast.
        Object[] top = new Object[1];
        try {
            TestSupport.idleUntil(() -> screen.isInstance(
                    top[0] = a.getSupportFragmentManager().findFragmentById(id(a, "sg_login_container"))));
        } catch (AssertionError e) {
            throw new AssertionError(screen.getSimpleName() + " expected, on " + top[0] + ", toast " + toast());
        }
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T v(Activity a, String name) {
        return (T) a.findViewById(id(a, name));
    }

    static String text(Activity a, String name) {
        return ((TextView) v(a, name)).getText().toString();
    }

    static void type(Activity a, String name, String text) {
        ((EditText) v(a, name)).setText(text);
    }

    static void click(View view) {
        // Reset first so that toast() afterwards shows only what this click produced; after the
        // click, run the work queued on the main looper.
        ShadowToast.reset();
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    static void click(Activity a, String name) {
        click(v(a, name));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for that toast (server answers come later). */
    static void toastIs(String msg) {
        try {
            TestSupport.idleUntil(() -> msg.equals(toast()));
        } catch (AssertionError e) {
            // On timeout, compare directly so the failure message shows the toast that was
            // actually there.
            assertEquals(msg, toast());
        }
    }

    static int floatBalls() {
        return TestSupport.windows(SGFloatBallWindowView.class).size();
    }

    @Test
    public void showLoginViewLogsInTheSavedAccountBehindTheLoadingDialogOrOpensTheLoginScreen() throws Exception {
        String[] acc = account();
        // An empty login file plus the password saved at registration make showLoginView log in
        // silently.
        sdk.openFileOutput("loginAccount.txt", Context.MODE_PRIVATE).close();

        Login ok = new Login();
        SGSDKManager.showLoginView(ok);
        // A progress dialog shows while the silent login runs and is dismissed afterwards, and no
        // activity is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ok.awaitSuccess();
        assertEquals(acc[2], ok.mid);
        assertFalse(ok.token.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A saved password the server refuses: loginFail, its toast, and the login screen with the account.
        prefs().edit().putString("pwd_value", "wrong123").commit();
        Login bad = new Login();
        SGSDKManager.showLoginView(bad);
        toastIs("密码错误");
        assertEquals(4003, (int) bad.failCode);
        // After the failure, the login screen opens with the saved account filled in.
        FragmentActivity a = started();
        on(a, SGFastLoginFragment.class);
        assertEquals(acc[0], text(a, "sg_input_account"));

        // Switching, or no saved password: the login screen at once.
        prefs().edit().putString("pwd_value", acc[1]).putBoolean("is_switch_login", true).commit();
        SGSDKManager.showLoginView(new Login());
        on(started(), SGFastLoginFragment.class);
        prefs().edit().putString("pwd_value", "").putBoolean("is_switch_login", false).commit();
        SGSDKManager.showLoginView(new Login());
        on(started(), SGFastLoginFragment.class);
    }

    @Test
    public void withoutLoginFileTheNewUserCheckPicksTheFirstScreen() {
        // A reset server makes this device new, so without a login file the phone-register screen
        // comes first; once account() has registered from this device, the same call opens fast
        // login.
        UserCenterServer.reset();
        SGSDKManager.showLoginView(new Login());
        on(started(), SGNewUserPhoneRegisterFragment.class);
        account();
        SGSDKManager.showLoginView(new Login());
        on(started(), SGFastLoginFragment.class);
    }

    @Test
    public void fastLoginScreenLogsInSavesAccountsAndListsThemNewestFirst() throws Exception {
        String[] a1 = account(), a2 = account();
        // Clearing the preferences means the screen opens with no saved account and empty fields.
        prefs().edit().clear().commit();
        Login cb = new Login();
        FragmentActivity a = openLogin(cb);
        click(a, "sg_fast_login");
        assertEquals("用户名或密码不能为空", toast());
        EditText pwd = v(a, "sg_input_password");
        // The eye toggle switches the password field between visible and hidden input types.
        click(a, "sg_login_show_pwd");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(a, "sg_login_show_pwd");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        type(a, "sg_input_account", a1[0]);
        type(a, "sg_input_password", a1[1]);
        click(a, "sg_fast_login");
        assertEquals(a1[2], cb.awaitSuccess().mid);
        assertTrue(a.isFinishing());
        assertEquals(a1[0], prefs().getString("account_value", ""));
        assertEquals(a1[1], prefs().getString("pwd_value", ""));

        SGFastLoginFragment.getMList().clear(); // a restart: the saved accounts are in the file alone
        a = openLogin(cb = new Login());
        type(a, "sg_input_account", a2[0]);
        type(a, "sg_input_password", a2[1]);
        click(a, "sg_sg_remember_pwd_fl"); // not remembered
        click(a, "sg_fast_login");
        assertEquals(a2[2], cb.awaitSuccess().mid);
        assertEquals(a1[0] + "," + a2[0], saved());
        // One concatenation checks both parts: the unremembered account is saved with an empty
        // password, and pwd_value is empty rather than missing.
        assertEquals("", savedList().get(1).get("userPwd") + prefs().getString("pwd_value", "?"));

        // The list, newest first: picking fills both fields; deleting the typed one clears them.
        a = openLogin(new Login());
        // The newest account, a2, is filled in.
        assertEquals(a2[0], text(a, "sg_input_account"));
        click(a, "sg_login_more_account_ranger");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id(a, "sg_account_show_list"));
        assertEquals(2, list.getCount());
        assertEquals(a2[0], ((Map<?, ?>) list.getItemAtPosition(0)).get("userName"));
        // Position 1 is a1, the older entry.
        list.performItemClick(null, 1, 1);
        assertEquals(a1[0], text(a, "sg_input_account"));
        assertEquals(a1[1], text(a, "sg_input_password"));
        click(a, "sg_login_more_account_ranger");
        // Deleting row 0 (a2) leaves a1, and the typed a1 stays; deleting a1, the typed account,
        // then clears both fields and account_value.
        click(list.getAdapter().getView(0, null, list).findViewById(id(a, "sg_login_delete_account")));
        assertEquals(a1[0], saved());
        assertEquals(a1[0], text(a, "sg_input_account"));
        click(list.getAdapter().getView(0, null, list).findViewById(id(a, "sg_login_delete_account")));
        assertEquals("", saved());
        assertEquals("", text(a, "sg_input_account") + text(a, "sg_input_password"));
        assertEquals("", prefs().getString("account_value", "?"));
    }

    @Test
    public void accountRegisterRefusesEachRuleWithItsMessageAndShowsTheProtocol() throws Exception {
        String[] taken = account();
        Login cb = new Login();
        FragmentActivity a = openLogin(cb);
        click(a, "sgser_one_key_register");
        on(a, SGAccountRegisterFragment.class);
        // Each row holds an account, a password and the expected toast. The cases are an empty
        // name, 5 and 21 characters, a leading digit, a hyphen, a 5-character password and a name
        // already taken; failCode afterwards holds 4004 from the taken name, which is the last
        // row.
        String[][] rules = {
                {"", "abc123", "账号不能为空"},
                {"abc12", "abc123", "请设置账号长度在6~20之间"},
                {"abcdefghij01234567890", "abc123", "请设置账号长度在6~20之间"},
                {"1abcdef", "abc123", "账号必须以字母开头"},
                {"abc-def", "abc123", "账号只能包含字母、数字和下划线！"},
                {"abc_de1", "abc12", "请设置密码长度在6~20之间"},
                {taken[0], "abc123", "账号已存在"}};
        for (String[] rule : rules) {
            type(a, "sg_input_account", rule[0]);
            type(a, "sg_input_password", rule[1]);
            click(a, "sg_quick_register");
            toastIs(rule[2]);
        }
        assertEquals(4004, (int) cb.failCode);
        assertNull(cb.mid);

        // Unticking the protocol box blocks registration with its own toast.
        click(a, "sg_agree_protocol");
        type(a, "sg_input_account", unique("r", 10));
        click(a, "sg_quick_register");
        assertEquals("请勾选示例科技网络服务协议，谢谢！", toast());

        // The protocol frame opens the protocol text, and closing it returns to the register
        // screen.
        click(a, "sg_agree_protocol_fl");
        on(a, SGProtocolFragment.class);
        String protocol = text(a, "sg_protocol_text");
        assertTrue(protocol, protocol.startsWith("用户协议\r\n") && protocol.contains("5. 如有疑问"));
        click(a, "sg_close_protocol");
        on(a, SGAccountRegisterFragment.class);
    }

    @Test
    public void accountRegisterLogsInSavesTheAccountAndOffersTheScreenshot() throws Exception {
        Login cb = new Login();
        FragmentActivity a = openLogin(cb);
        click(a, "sgser_one_key_register");
        on(a, SGAccountRegisterFragment.class);
        String name = unique("r", 10);
        type(a, "sg_input_account", name);
        type(a, "sg_input_password", "secret1");
        click(a, "sg_quick_register");
        assertFalse(cb.awaitSuccess().mid.isEmpty());
        assertEquals(name, prefs().getString("account_value", ""));
        assertEquals("secret1", prefs().getString("pwd_value", ""));
        assertEquals(name, saved());
        // The login's own float ball comes with the float config; take it away to see "save" bring it.
        TestSupport.idleUntil(() -> floatBalls() == 1);
        SGSDKManager.removeFloat();
        TestSupport.idleUntil(() -> floatBalls() == 0);

        // Create the parent of the screenshot folder so the save can write there; the folder must
        // end up holding exactly one screenshot file.
        File shots = new File(SGAccountRegisterFragment.IMAGE_DIR);
        shots.getParentFile().mkdirs();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        // Saving takes the screenshot, shows the float ball again, dismisses the dialog and
        // finishes the activity.
        click(save.findViewById(id(a, "sg_save_account_info")));
        assertEquals("截屏保存成功！", toast());
        assertTrue(shots.list()[0], shots.list().length == 1 && shots.list()[0].startsWith("screenshot"));
        assertEquals(1, floatBalls());
        assertFalse(save.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void newUserScreenLinksToTheNewUserLoginAndToPhoneRegister() throws Exception {
        // A reset server makes this device new, so phone register opens first.
        UserCenterServer.reset();
        Login cb = new Login();
        SGSDKManager.showLoginView(cb);
        FragmentActivity a = started();
        on(a, SGNewUserPhoneRegisterFragment.class);
        String phone = unique("13", 9);
        type(a, "sg_input_phone_num", phone);
        click(a, "sg_get_verity_code");
        // The code request is answered asynchronously, so wait until the server holds a code for
        // this number.
        TestSupport.idleUntil(() -> UserCenterServer.lastSmsCode(phone) != null);
        type(a, "sg_input_verity_code", UserCenterServer.lastSmsCode(phone));
        click(a, "sg_register_next_btn");
        on(a, SGSettingPwdFragment.class);
        // The account-login frame on the set-password screen leads back to phone register.
        click(a, "sg_account_login_fl");
        on(a, SGNewUserPhoneRegisterFragment.class);

        String[] acc = account();
        Map<String, String> earlier = new HashMap<String, String>();
        earlier.put("userName", "earlier1");
        earlier.put("userPwd", "secret9");
        // Overwrite the saved list with one earlier account so the test can check that the new
        // login is appended after it.
        ObjectOutputStream out = new ObjectOutputStream(sdk.openFileOutput("loginAccount.txt", Context.MODE_PRIVATE));
        out.writeObject(new ArrayList<Map<String, String>>(Collections.singletonList(earlier)));
        out.close();
        click(a, "sg_exist_acount");
        on(a, SGNewUserLoginFragment.class);
        type(a, "sg_input_account", acc[0]);
        type(a, "sg_input_password", acc[1]);
        click(a, "sg_login_show_pwd");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) v(a, "sg_input_password")).getInputType());
        click(a, "sg_remember_pass_world"); // not remembered: no password kept in the file or the settings
        click(a, "sg_fast_login");
        assertEquals(acc[2], cb.awaitSuccess().mid);
        assertTrue(a.isFinishing());
        assertEquals("earlier1," + acc[0], saved());
        assertEquals("", savedList().get(1).get("userPwd"));
        assertEquals("", prefs().getString("pwd_value", "?"));
    }

    @Test
    public void visitorLoginCreatesAnAccountShownOnTheLoginScreenThenOffersToSaveIt() {
        UserCenterServer.reset();
        Login cb = new Login();
        SGSDKManager.showLoginView(cb);
        FragmentActivity a = started();
        on(a, SGNewUserPhoneRegisterFragment.class);
        // Visitor login creates an account and shows it on fast login with the password visible,
        // without calling the host back yet.
        click(a, "sg_visitor_login");
        on(a, SGFastLoginFragment.class);
        String name = text(a, "sg_input_account"), pwd = text(a, "sg_input_password");
        assertTrue(name, name.startsWith("yk"));
        assertEquals(pwd, prefs().getString("pwd_value", ""));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) v(a, "sg_input_password")).getInputType());
        assertNull(cb.mid);

        // Logging in the new visitor calls the host back and offers a save dialog while the
        // activity stays open.
        click(a, "sg_fast_login");
        assertNotNull(cb.awaitSuccess().mid);
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        assertFalse(a.isFinishing());
        assertFalse(SGSDKManager.isFirsVisitorLogin);
        // Declining closes the dialog, and only then does the activity finish.
        click(save.findViewById(id(a, "sg_not_save")));
        assertFalse(save.isShowing());
        assertTrue(a.isFinishing());
    }
}
