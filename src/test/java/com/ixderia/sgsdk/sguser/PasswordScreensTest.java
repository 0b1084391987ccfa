/*
 * Drives phone registration, both forgot-password flows and account switching through the SDK's
 * own screens under Robolectric. Each test clicks and types into views found by resource name,
 * then checks the text, toasts, saved preferences and login callbacks those screens leave behind.
 * SMS codes are read back with UserCenterServer.lastSmsCode(phone), so smsCode and phoneAccount
 * can complete verification without a device. The screen and view helpers used here come from
 * LoginScreensTest's static members.
 */
package com.ixderia.sgsdk.sguser;

import static android.os.Looper.getMainLooper;
import static com.ixderia.sgsdk.sguser.LoginScreensTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.elberex.pets.AppTestRunner;
import com.elberex.pets.TestSupport;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.activities.SGLoginAppActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.fragments.SGAccountRegisterFragment;
import com.ixderia.sgsdk.sguser.fragments.SGConnectionCustomerServiceFragment;
import com.ixderia.sgsdk.sguser.fragments.SGFastLoginFragment;
import com.ixderia.sgsdk.sguser.fragments.SGForgetPasswordFragment;
import com.ixderia.sgsdk.sguser.fragments.SGForgetPwdFragment;
import com.ixderia.sgsdk.sguser.fragments.SGLoginModifyPwdFragment;
import com.ixderia.sgsdk.sguser.fragments.SGPhoneRegisterFragment;
import com.ixderia.sgsdk.sguser.fragments.SGResetPwdFragment;
import com.ixderia.sgsdk.sguser.fragments.SGSettingPwdFragment;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowView;

import example.vendor.uc.UserCenterServer;

import java.time.Duration;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Phone register, both forgot-password screens and switching account, driven through their views. */
@RunWith(AppTestRunner.class)
public class PasswordScreensTest {

    @Before
    public void setUp() throws Exception {
        freshSdk();
    }

    /** Asks for the SMS code on that screen; returns the code sent once the countdown shows. */
    static String smsCode(FragmentActivity a, String button, String phone) {
        // The code is remembered before the click because this phone may already hold a code from
        // an earlier request, and waiting for any code would then return the old one at once.
        String before = UserCenterServer.lastSmsCode(phone);
        click(a, button);
        // Both conditions must hold: the server has issued a new code, and the button already
        // shows the countdown, which the caller then reads at its first value.
        TestSupport.idleUntil(() -> !Objects.equals(before, UserCenterServer.lastSmsCode(phone))
                && text(a, button).startsWith("再次获取("));
        return UserCenterServer.lastSmsCode(phone);
    }

    /** A phone account registered through the SDK calls. */
    static String phoneAccount() {
        // The same number must be used for the whole chain, because the SMS request, the code
        // check and the registration each name the phone.
        String phone = unique("13", 9);
        TestSupport.Result r = new TestSupport.Result();
        SGSDKManager.getPhoneRegisterSms(phone, r);
        r.await();
        // The code is checked with type "4" before registering, and a new Result is made for each
        // call so each await reads that call's answer.
        SGSDKManager.smsCodeVerify(phone, UserCenterServer.lastSmsCode(phone), "4", r = new TestSupport.Result());
        r.await();
        SGSDKManager.registerLogin(phone, "phone12", "", "1", r = new TestSupport.Result());
        // 2000 is the success code checked throughout these tests, and the server message becomes
        // the assertion text so a failure shows the reason.
        assertEquals(r.await().msg, 2000, (int) r.code);
        return phone;
    }

    @Test
    public void phoneRegisterCountsDownVerifiesTheCodeAndSetsThePassword() throws Exception {
        Login cb = new Login();
        FragmentActivity a = openLogin(cb);
        // The test reaches the phone form through the one-key register screen, checking each
        // fragment on the way so a wrong screen fails here rather than at a missing view.
        click(a, "sgser_one_key_register");
        on(a, SGAccountRegisterFragment.class);
        click(a, "sg_register_phone");
        on(a, SGPhoneRegisterFragment.class);
        String phone = unique("13", 9);
        type(a, "sg_input_phone_num", phone);
        String code = smsCode(a, "sg_get_verity_code", phone);
        View getCode = v(a, "sg_get_verity_code");
        // The countdown starts at 60 and the button stays disabled while it runs, so a second
        // request cannot be sent from it.
        assertEquals("再次获取(60)", text(a, "sg_get_verity_code"));
        assertFalse(getCode.isEnabled());
        // Advancing the main looper 61 seconds, one past the countdown, lets every tick run and
        // brings the button back to its first label, enabled again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(a, "sg_get_verity_code"));
        assertTrue(getCode.isEnabled());

        // This picks a code that always differs from the real one: 111111 if the server happened
        // to send 000000, otherwise 000000.
        type(a, "sg_input_verity_code", code.equals("000000") ? "111111" : "000000");
        click(a, "sg_register_next_btn");
        toastIs("验证码错误");
        type(a, "sg_input_verity_code", code);
        click(a, "sg_register_next_btn");
        on(a, SGSettingPwdFragment.class);
        // Two different passwords are refused with a toast, and the second field is then corrected
        // to match.
        type(a, "sg_input_pwd", "phone12");
        type(a, "sg_input_pwd_again", "phone13");
        click(a, "sg_sure_btn");
        assertEquals("请输入相同的密码", toast());
        type(a, "sg_input_pwd_again", "phone12");
        click(a, "sg_sure_btn");
        // Success is checked in three ways: the host callback gets the mid the bean holds, the
        // login activity finishes, and both the preferences and the saved list hold the phone as
        // the account.
        cb.awaitSuccess();
        assertEquals(SGFastLoginBean.getMid(), cb.mid);
        assertTrue(a.isFinishing());
        assertEquals(phone, prefs().getString("account_value", ""));
        assertEquals(phone, saved());
        // A phone account: it logs in with its phone and password, the phone bound.
        TestSupport.Result r = new TestSupport.Result();
        // Logging in with the phone and the chosen password returns the same mid as msg, so the
        // form created one account keyed by that phone, with the phone bound.
        SGSDKManager.fastLogin(phone, "phone12", r);
        assertEquals(cb.mid, r.await().msg);
        assertEquals(phone, SGFastLoginBean.getMobile());
    }

    @Test
    public void forgotPasswordByPhoneVerifiesTheCodeResetsAndLogsIn() throws Exception {
        // The account is created through the SDK calls rather than the screens, so this test
        // covers only the recovery flow.
        String phone = phoneAccount();
        Login cb = new Login();
        FragmentActivity a = openLogin(cb);
        click(a, "sg_forget_password");
        on(a, SGForgetPasswordFragment.class);
        type(a, "sg_input_phone_num", phone);
        String code = smsCode(a, "sg_get_code", phone);
        // The same countdown rule as in registration applies here: 60 on the button, and the
        // button disabled.
        assertEquals("再次获取(60)", text(a, "sg_get_code"));
        assertFalse(v(a, "sg_get_code").isEnabled());
        type(a, "sg_input_verity_code", code);
        click(a, "sg_next_btn");
        on(a, SGResetPwdFragment.class);
        // Mismatched passwords are refused before the matching pair goes through.
        type(a, "sg_input_pwd", "newpwd1");
        type(a, "sg_input_pwd_again", "newpwd2");
        click(a, "sg_sure_btn");
        assertEquals("请输入相同的密码", toast());
        type(a, "sg_input_pwd_again", "newpwd1");
        click(a, "sg_sure_btn");
        cb.awaitSuccess();
        assertEquals(SGFastLoginBean.getMid(), cb.mid);
        assertTrue(a.isFinishing());
        // The reset password replaces the saved one in the preferences, which shows the reset form
        // logged in with the new password.
        assertEquals("newpwd1", prefs().getString("pwd_value", ""));
        assertEquals(phone, saved());
    }

    @Test
    public void forgotPasswordByAccountSetsTheNewPasswordAndShowsTheHelpContact() throws Exception {
        // acc[0] is the account name typed into the screens, and acc[2] is the mid the final login
        // must return.
        String[] acc = account();
        String phone = unique("13", 9);
        TestSupport.Result r = new TestSupport.Result();
        // A phone is bound to the account first, because the account flow later sends its
        // verification code to that phone; bandingPhone names only the phone and the code.
        SGSDKManager.getPhoneCode(phone, "0", r);
        r.await();
        SGSDKManager.bandingPhone(phone, UserCenterServer.lastSmsCode(phone), r = new TestSupport.Result());
        assertEquals(r.await().msg, 2000, (int) r.code);

        // Nothing in the app opens this screen: put it on the login activity's stack as the screens do.
        Login cb = new Login();
        FragmentActivity a = openLogin(cb);
        ((SGLoginAppActivity) a).addFragment(SGForgetPwdFragment.newInstance(acc[0]));
        on(a, SGForgetPwdFragment.class);
        // The fragment is built with the account name, which it shows prefilled.
        assertEquals(acc[0], text(a, "sg_input_account"));
        click(a, "sg_contact_customer_service_text");
        on(a, SGConnectionCustomerServiceFragment.class);
        // The help screen shows the contact line, and its back button returns to the same recovery
        // screen.
        assertEquals("客服邮箱：service@uc.vendor.example", text(a, "sg_protocol_text"));
        click(a, "sg_protocol_login");
        on(a, SGForgetPwdFragment.class);

        // The phone goes into the field named sguser_input_password on this screen, and the code
        // sent to that phone unlocks the password change.
        type(a, "sguser_input_password", phone);
        String code = smsCode(a, "sg_get_code", phone);
        type(a, "sg_verification_code", code);
        click(a, "sg_sure");
        on(a, SGLoginModifyPwdFragment.class);
        // After the new password is set, the flow lands on the fast-login screen without logging
        // in, so the test logs in by hand with the changed password.
        type(a, "sg_new_pwd", "changed1");
        click(a, "sg_modify_login");
        on(a, SGFastLoginFragment.class);
        type(a, "sg_input_account", acc[0]);
        type(a, "sg_input_password", "changed1");
        click(a, "sg_fast_login");
        // The mid from the callback must be the account's own, acc[2].
        assertEquals(acc[2], cb.awaitSuccess().mid);
    }

    @Test
    public void switchAccountAndTheFloatMenuSwitchOpenTheLoginScreenWithTheRegisteredCallback() throws Exception {
        String[] acc = account();
        // Opening the saved-account file with mode 0 (private) truncates it to empty before
        // showLoginView runs.
        sdk.openFileOutput("loginAccount.txt", 0).close();
        Login first = new Login();
        SGSDKManager.showLoginView(first);
        first.awaitSuccess();
        // The test waits for the login's float ball, which later steps count and tap.
        TestSupport.idleUntil(() -> floatBalls() == 1);

        // switchAccount: flag saved, logged out, the login screen with showLoginView's callback.
        SGSDKManager.switchAccount(new Login());
        assertTrue(prefs().getBoolean("is_switch_login", false));
        assertFalse(SGFastLoginBean.getIsLoginSuccess());
        FragmentActivity a = started();
        // The login screen keeps the callback that showLoginView registered, not the Login passed
        // to switchAccount.
        assertSame(first, SGLoginActivity.getLoginCallBack());
        on(a, SGFastLoginFragment.class);
        // The switched-out account's name is prefilled.
        assertEquals(acc[0], text(a, "sg_input_account"));
        // The current ball is removed first, so the wait below passes only once the new login has
        // shown its own ball.
        SGSDKManager.removeFloat();
        click(a, "sg_fast_login");
        TestSupport.idleUntil(() -> SGFastLoginBean.getIsLoginSuccess() && floatBalls() == 1);
        // The switch flag is cleared once the login completes.
        assertFalse(prefs().getBoolean("is_switch_login", true));

        // The float menu's switch button: the host's switchLogin listener, then the same.
        boolean[] told = new boolean[1];
        // The listener records whether, at the moment it runs, the flag is already saved and the
        // user is already logged out, which checks the order of those steps.
        SGSDKManager.switchLogin(() -> told[0] = prefs().getBoolean("is_switch_login", false)
                && !SGFastLoginBean.getIsLoginSuccess());
        View ball = TestSupport.windows(SGFloatBallWindowView.class).get(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point with no move between them is a tap, which opens the float
        // menu as a popup window.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(menu.findViewById(id(a, "sguser_switch_login")));
        assertTrue(told[0]);
        // After the switch no ball is shown, and a login activity has started with the first
        // callback still registered.
        assertEquals(0, floatBalls());
        started();
        assertSame(first, SGLoginActivity.getLoginCallBack());
    }
}
