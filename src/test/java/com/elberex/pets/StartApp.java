/*
 * Launches the app under Robolectric from start to finish and prints a transcript of each screen,
 * toast and engine message; nothing is asserted. The launcher activity is built from the package's
 * launch intent, and Unity_Init and the handler's Unity_Login are called through GameAppTest.call.
 * The login activity is then built from the intent the game started. logIn fills the fields, taps
 * login and waits until UnityPlayer.messages grows; an empty last payload together with the
 * missing-account toast leads to a registerLogin call and a second login. show and texts share the
 * static counters toasts and lines.
 */
package com.elberex.pets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.unity3d.player.UnityPlayer;

import example.vendor.uc.UserCenterServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the game as Android does, does the engine's start (Unity_Init, Unity_Login)
 * and logs in on the SDK's screen with -Daccount / -Dpassword (registering the account first when the
 * stand-in server has none), printing each screen and engine message.
 * Run only when asked: mvn -B -q test -Dtest=StartApp -Daccount=NAME -Dpassword=PWD
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    /**
     * toasts is the shown-toast count already reported, so show prints only when it rises; lines
     * counts the TextViews printed by the current walk.
     */
    private static int toasts, lines;

    /**
     * The ">> " prefix marks transcript lines in the test's console output.
     */
    private static void say(String line) {
        System.out.println(">> " + line);
    }

    /**
     * The walk is depth-first and checks visibility first, so a hidden ViewGroup drops its whole
     * subtree.
     */
    private static void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Newlines become spaces so each view fits on one printed line.
            String text = t.getText().toString().trim().replace('\n', ' ');
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
                // In password fields every character becomes a bullet: "abc" prints as "•••",
                // which shows the length but not the text.
                text = text.replaceAll(".", "•");
            }
            // Empty fields are still printed when they have a hint, so blank input boxes appear in
            // the transcript.
            if (text.length() > 0 || t.getHint() != null) {
                lines++;
                say("   [" + v.getClass().getSimpleName() + "] " + text
                        + (t.getHint() == null ? "" : "  (hint: " + t.getHint() + ")"));
            }
        } else if (v instanceof ViewGroup) {
            // Children are visited in index order, which matches their order in the layout.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Lets queued work run, then prints new toasts and what the activity's screen shows. */
    private static void show(String title, Activity a) {
        // The condition is already true, so idleUntil runs the main looper once and returns
        // without sleeping.
        TestSupport.idleUntil(() -> true);
        // Only the latest toast text is printed, even if several were shown since the last call.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // isFinishing is true once the activity has called finish, and is printed as "closed".
        say("screen " + title + " (" + a.getClass().getSimpleName() + (a.isFinishing() ? ", closed" : "") + "):");
        // Reset for each screen, so that the check below refers only to this walk.
        lines = 0;
        texts(a.getWindow().getDecorView());
        if (lines == 0) {
            say("   (no text: only the engine's render view)");
        }
    }

    @Test
    public void start() throws Exception {
        // The defaults apply when -Daccount or -Dpassword is not given.
        String account = System.getProperty("account", "player01");
        String password = System.getProperty("password", "secret01");
        // The server is started before the activity is built, because building it runs the SDK's
        // initialisation, which the toast wait below depends on.
        UserCenterServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // This resolves the manifest's launcher activity; a null result would make the next line
        // throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("launching " + launch.getComponent().getClassName());
        Unity3DMainActivity game = Robolectric.buildActivity(Unity3DMainActivity.class, launch).setup().get();
        // The SDK's init reports itself with a toast, the same signal TestSupport.initSdk waits
        // for; idleUntil fails after about 10 s.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        show("game", game);

        say("engine: Unity_Init(\"GameMain\"), SGHandler.Unity_Login()");
        GameAppTest.call(game, "Unity_Init", "GameMain");
        // sgHandler is private, so it is read by reflection.
        Field handler = Unity3DMainActivity.class.getDeclaredField("sgHandler");
        handler.setAccessible(true);
        GameAppTest.call(handler.get(game), "Unity_Login");
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are dropped while waiting for the login screen's.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(SGLoginActivity.class.getName()));
        // The login screen is built from that intent so that it gets the SDK's extras.
        Activity login = Robolectric.buildActivity(SGLoginActivity.class, started[0]).setup().get();
        show("login", login);

        // The link can be missing from the layout or hidden; isShown also requires every ancestor
        // to be visible.
        View existing = view(login, "sg_exist_acount");
        if (existing != null && existing.isShown()) {
            say("click: " + ((TextView) existing).getText());
            existing.performClick();
            show("login", login);
        }
        logIn(login, account, password);
        // logIn returns only after at least one new message has arrived, so the last element
        // exists. Its third field is the payload.
        if ("".equals(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2])
                && "账号不存在".equals(ShadowToast.getTextOfLatestToast())) {
            // The stand-in server starts empty: the account is registered through the SDK, then used.
            say("the server has no account " + account + ": SGSDKManager.registerLogin, then log in again");
            TestSupport.Result registered = new TestSupport.Result();
            SGSDKManager.registerLogin(account, password, "", "0", registered);
            say("register: " + registered.await().code + " " + registered.msg);
            logIn(login, account, password);
        }
    }

    /**
     * The same screen and fields are reused for the second attempt after registration.
     */
    private static void logIn(Activity login, String account, String password) {
        // sent is the message count before the tap, so the subList below covers only what this
        // login caused.
        int sent = UnityPlayer.messages.size();
        say("type account " + account + ", password " + password.replaceAll(".", "*") + " and log in");
        ((TextView) view(login, "sg_input_account")).setText(account);
        ((TextView) view(login, "sg_input_password")).setText(password);
        view(login, "sg_fast_login").performClick();
        // This waits until the engine gets at least one new message, or fails after about 10 s.
        TestSupport.idleUntil(() -> UnityPlayer.messages.size() > sent);
        show("login", login);
        for (String[] m : UnityPlayer.messages.subList(sent, UnityPlayer.messages.size())) {
            // Each message is printed as object.method("payload") from its three fields.
            say("engine message: " + m[0] + "." + m[1] + "(\"" + m[2] + "\")");
        }
    }

    /**
     * The id is looked up by its resource name in the app's package at run time.
     */
    private static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }
}
