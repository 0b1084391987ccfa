/*
 * Checks the float ball window: that a login shows one ball, how dragging moves and snaps it,
 * where its popup menu opens, and which menu buttons the init configuration shows. It also checks
 * how host pause, resume and switch login add or remove the ball. Touches are dispatched straight
 * to the ball's view, and balls() idles the main looper before counting windows so pending adds
 * and removes are applied first. startByService drives createFloat through the service it starts,
 * and shown turns the visible menu buttons into a digit string in the same form as the
 * functiondata config.
 */
package com.ixderia.sgsdk.sguser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elberex.pets.AppTestRunner;
import com.elberex.pets.TestSupport;
import com.ixderia.sgsdk.SGSdkProxy;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitConfigurationDataBean;
import com.ixderia.sgsdk.sguser.fragments.gameserivce.activities.SGGameServiceHelpActivity;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.interfaces.SGSwitchLoginCallBack;
import com.ixderia.sgsdk.sguser.service.SGFloatWindowService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FloatBallTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // initSdk returns the host activity that the first test later passes to the proxy's init.
        activity = TestSupport.initSdk();
    }

    private static List<View> balls() {
        // Idling first applies any window adds and removes still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.windows(SGFloatBallWindowView.class);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        e.recycle();
    }

    private static WindowManager.LayoutParams params(View v) {
        // The ball is a window view, so its layout params are WindowManager params whose x and y
        // place it on screen.
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** SGSDKManager.createFloat: the service it starts shows the ball. */
    private void startByService() {
        SGSDKManager.createFloat();
        // createFloat only records a service start under Robolectric, so the test checks the class
        // and runs create and startCommand itself for the service to show the ball.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SGFloatWindowService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SGFloatWindowService.class, service).create().startCommand(0, 1);
    }

    /** Taps the ball: the menu that opens. */
    private PopupWindow tap(int x, int y) {
        View ball = balls().get(0);
        // A down then an up at one point, with no move between, is a tap rather than a drag.
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        // The latest popup must be the float menu, and it must already be showing.
        assertTrue(menu instanceof SGFloatPopupWindow);
        assertTrue(menu.isShowing());
        return menu;
    }

    private static int id(String name) {
        Context c = RuntimeEnvironment.getApplication();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    private static String shown(PopupWindow menu) {
        StringBuilder sb = new StringBuilder();
        String[] names = {"sguser_service", "sguser_forum", "sguser_account", "sguser_switch_login"};
        for (int i = 0; i < names.length; i++) {
            // Each visible button's 1-based position is appended; for example, forum and switch
            // visible gives "24".
            if (menu.getContentView().findViewById(id(names[i])).getVisibility() == View.VISIBLE) {
                sb.append(i + 1);
            }
        }
        return sb.toString();
    }

    @Test
    public void loginShowsOneBallThatDragsSnapsOpensTheMenuAndFollowsTheHost() {
        SGSdkProxy.getInstance().init(activity);
        TestSupport.Result r = new TestSupport.Result();
        // A new name for each run is registered and logged in at once; code 2000 is success.
        SGSDKManager.registerLogin("fb" + System.nanoTime() % 100000000, "abc123", "", "0", r);
        assertEquals(Integer.valueOf(2000), r.await().code);
        TestSupport.idleUntil(() -> balls().size() == 1);
        // The login answer set the config so that all four buttons show.
        assertEquals("1234", SGInitConfigurationDataBean.getFunctiondata_config());

        // Starting the service again while a ball is up must not add a second one.
        startByService();
        assertEquals(1, balls().size());

        View ball = balls().get(0);
        Display d = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int w = d.getWidth();
        int h = d.getHeight();
        Resources sys = Resources.getSystem();
        // The status bar height is read from the system dimension because the ball's y is measured
        // below the bar.
        int bar = sys.getDimensionPixelSize(sys.getIdentifier("status_bar_height", "dimen", "android"));
        // Grabbed 20 px into the ball, dragged right of the middle: it follows, then snaps right.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        // As a worked example with w 480, h 800 and bar 50, moving to (360, 400) with the 20 px
        // grab offset puts the ball at x 340 and y 330, since y also drops the bar.
        touch(ball, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2);
        assertEquals(w * 3 / 4 - 20, params(ball).x);
        assertEquals(h / 2 - bar - 20, params(ball).y);
        touch(ball, MotionEvent.ACTION_UP, w * 3 / 4, h / 2);
        // Released right of the middle, x snaps to w - 20, which is 460 for w 480.
        assertEquals(w - 20, params(ball).x);
        PopupWindow right = tap(w - 5, h / 2);
        int[] at = new int[2];
        ball.getLocationOnScreen(at);
        // The menu's root view carries the popup window's layout params.
        WindowManager.LayoutParams lp = params(right.getContentView().getRootView());
        // The menu opens beside the ball: left of it, at its height.
        assertEquals((at[0] - right.getContentView().getMeasuredWidth()) + "," + at[1], lp.x + "," + lp.y);
        right.dismiss();
        // Dragged near the top middle: snaps to the top, below the status bar.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball, MotionEvent.ACTION_MOVE, w / 2, bar + 30);
        touch(ball, MotionEvent.ACTION_UP, w / 2, bar + 30);
        // Released near the top, y snaps to bar - 20, which is 30 for a bar of 50.
        assertEquals(bar - 20, params(ball).y);
        // All four buttons show for config 1234.
        assertEquals("1234", shown(tap(w / 2, bar + 30)));

        // The host's pause removes it; resume brings it back while logged in.
        SGSdkProxy.getInstance().onPause();
        assertEquals(0, balls().size());
        SGSdkProxy.getInstance().onResume();
        assertEquals(1, balls().size());

        // Switch login: flag saved, callback told, login screen opened, ball gone and not back.
        final boolean[] told = {false};
        SGSDKManager.switchLogin(new SGSwitchLoginCallBack() {
            @Override
            public void switchLogin() {
                told[0] = !SGFastLoginBean.getIsLoginSuccess();
            }
        });
        // A non-null login callback lets switch login go ahead; with null, the second test gets a
        // toast instead.
        SGSDKManager.loginCallBacks = new SGLoginCallBack() {
            @Override
            public void loginSuccess(String mid, String token) {
            }

            @Override
            public void loginFail(int code, String msg) {
            }
        };
        // Started activities are cleared so the next one checked below is the one switch login
        // opened.
        shadowOf(app).clearNextStartedActivities();
        tap(5, 200).getContentView().findViewById(id("sguser_switch_login")).performClick();
        // told is true only if the user was already logged out when the host listener ran.
        assertTrue(told[0]);
        assertTrue(app.getSharedPreferences("user_info", 0).getBoolean("is_switch_login", false));
        assertEquals(SGLoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, balls().size());
        // Pause and resume do not bring the ball back while logged out.
        SGSdkProxy.getInstance().onPause();
        SGSdkProxy.getInstance().onResume();
        assertEquals(0, balls().size());
    }

    @Test
    public void menuButtonsOpenTheCentreTabsAndShowOnlyTheConfiguredOnes() {
        // All four buttons are enabled so every tab button is reachable.
        SGInitConfigurationDataBean.setFunctiondata_config("1234");
        String[] buttons = {"sguser_service", "sguser_forum", "sguser_account"};
        for (int tab = 0; tab < 3; tab++) {
            // Each button click dismisses the menu and removes the ball, so every round starts the
            // service again.
            startByService();
            PopupWindow menu = tap(5, 200);
            menu.getContentView().findViewById(id(buttons[tab])).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(SGGameServiceHelpActivity.class.getName(), started.getComponent().getClassName());
            // A button's position in buttons is the tab index carried in the intent's tab extra.
            assertEquals(tab, started.getIntExtra("tab", -1));
            assertFalse(menu.isShowing());
            assertEquals(0, balls().size());
        }
        // Only the buttons named in the config show; switch login with no login callback asks to log in.
        SGInitConfigurationDataBean.setFunctiondata_config("24");
        // With no login callback registered, switch login refuses.
        SGSDKManager.loginCallBacks = null;
        startByService();
        PopupWindow menu = tap(5, 200);
        // Config 24 shows only the forum and switch buttons.
        assertEquals("24", shown(menu));
        menu.getContentView().findViewById(id("sguser_switch_login")).performClick();
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        // No activity is started when switch login refuses.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
