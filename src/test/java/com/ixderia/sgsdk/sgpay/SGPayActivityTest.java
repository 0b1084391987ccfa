/*
 * Drives the pay screen under Robolectric. Each test asks SGSDKManager.showPayView for an order,
 * builds the SGPayActivity from the intent that call started, then checks the fields shown and
 * clicks its controls. The anonymous PayCallBack records every answer as one string in answers, so
 * tests check both the order and the content of callbacks by list index. setUp must run first so
 * the SDK is initialised before showPayView.
 */
package com.ixderia.sgsdk.sgpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elberex.pets.AppTestRunner;
import com.elberex.pets.TestSupport;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowView;
import com.soulsdk.third.util.PayCallBack;
import com.soulsdk.third.util.PayUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SGPayActivityTest {
    private Application app;
    /** What reached the caller's PayCallBack: "kind goods money order code". */
    private final List<String> answers = new ArrayList<String>();

    /**
     * Records PayOk and PayFailed with all four values, but PayCancel with its code only, which is
     * why cancels appear as "cancel -2".
     */
    private final PayCallBack caller = new PayCallBack() {
        @Override
        public void PayOk(String goods, String money, String gameOrder, int code) {
            answers.add("ok " + goods + " " + money + " " + gameOrder + " " + code);
        }

        @Override
        public void PayFailed(String goods, String money, String gameOrder, int code) {
            answers.add("failed " + goods + " " + money + " " + gameOrder + " " + code);
        }

        @Override
        public void PayCancel(String goods, String money, String gameOrder, int code) {
            answers.add("cancel " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Initialise the SDK before each test, since open() relies on showPayView starting an
        // activity.
        TestSupport.initSdk();
    }

    /**
     * Passes fixed other arguments, goods "钻石" and price 6.0 for the given order id, then builds
     * the started activity through setup() so its lifecycle runs. The price 6.0 is shown as "6.0元"
     * and reaches callbacks as "6.0".
     */
    private Activity open(String order) {
        SGSDKManager.showPayView("u1", "s1", order, "钻石", "60颗钻石", 6.0, caller);
        return Robolectric.buildActivity(SGPayActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Finds views by resource name at run time, so a renamed layout id gives a null view and a
     * NullPointerException rather than a compile error.
     */
    private static View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static String text(Activity a, String name) {
        return String.valueOf(((TextView) view(a, name)).getText());
    }

    @Test
    public void showsTheOrderAndForwardsTheBillingAnswers() {
        // nanoTime modulo 10^8 gives a name that differs from run to run, so registration does not
        // collide with earlier accounts.
        String user = "py" + System.nanoTime() % 100000000;
        TestSupport.Result r = new TestSupport.Result();
        SGSDKManager.registerLogin(user, "abc123", "", "0", r);
        assertEquals(Integer.valueOf(2000), r.await().code);
        // Wait until the login's follow-up work has shown the float ball before the pay screen is
        // opened.
        TestSupport.idleUntil(() -> !TestSupport.windows(SGFloatBallWindowView.class).isEmpty());

        Activity a = open("o1");
        assertEquals("心动小狗", text(a, "sg_game_name"));
        assertEquals(View.VISIBLE, view(a, "sg_game_account_ll").getVisibility());
        assertEquals(user, text(a, "sg_game_account"));
        assertEquals("钻石", text(a, "sg_game_id"));
        assertEquals("6.0元", text(a, "sg_game_price"));
        // The billing stand-in answers unpaid: Alipay and WeChat both report a failure and close.
        view(a, "sg_aipay").performClick();
        assertEquals("failed 钻石 6.0 o1 -1", answers.get(0));
        assertTrue(a.isFinishing());
        a = open("o2");
        view(a, "sg_weixin").performClick();
        assertEquals("failed 钻石 6.0 o2 -1", answers.get(1));
        assertTrue(a.isFinishing());
        // Paid (only a test makes the billing stand-in say so) reaches the caller as PayOk.
        a = open("o3");
        view(a, "sg_aipay").performClick();
        // Reports a paid result with code 0 for the goods and price the billing layer currently
        // holds, which are those of order o3.
        PayUtil.PayResult(0, PayUtil.getGoods(), PayUtil.getPrice());
        assertEquals("ok 钻石 6.0 o3 0", answers.get(3));
    }

    @Test
    public void noAccountRowWithoutLoginAndCloseOrBackCancel() {
        // An empty user name hides both the account row and its divider line.
        SGFastLoginBean.setUsername("");
        Activity a = open("o4");
        assertEquals(View.GONE, view(a, "sg_game_account_ll").getVisibility());
        assertEquals(View.GONE, view(a, "sg_game_lineview").getVisibility());
        view(a, "sg_pay_close").performClick();
        assertEquals("cancel -2", answers.get(0));
        assertTrue(a.isFinishing());
        a = open("o5");
        // The back key cancels the same way the close button does, with code -2.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel -2", answers.get(1));
        assertTrue(a.isFinishing());
    }
}
