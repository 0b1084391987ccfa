/*
 * Checks that the manifest's launcher is Unity3DMainActivity, and that starting it makes the
 * plug-in host build the user and pay plug-ins and initialise the SDK with that activity and app
 * key. Each proxy's private mPlugin is read by reflection and its class name is compared. The
 * ActivityController then drives pause and resume with the login flag set and then cleared, and
 * float-ball windows are counted after each step.
 */
package com.elberex.pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;
import android.content.Intent;

import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.bean.SGInitAppKey;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowView;
import com.soul.sdk.plugin.pay.PayProxy;
import com.soul.sdk.plugin.user.UserProxy;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * mPlugin is private to each proxy class; the name is taken from the plug-in object's runtime
     * class.
     */
    private static String pluginOf(Object proxy) throws Exception {
        Field f = proxy.getClass().getDeclaredField("mPlugin");
        f.setAccessible(true);
        return f.get(proxy).getClass().getName();
    }

    @Test
    public void launcherActivityStartsTheHostWithTheSgPluginsAndForwardsTheLifecycle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Unity3DMainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<Unity3DMainActivity> controller =
                Robolectric.buildActivity(Unity3DMainActivity.class, launch).setup();
        Unity3DMainActivity activity = controller.get();

        // The host created the plug-ins named in the manifest; SGUserPlugin's construction ran
        // SGSDKManager.init with the host's activity and the manifest's app key.
        assertEquals("com.ixderia.sgsdk.SGUserPlugin", pluginOf(UserProxy.getInstance()));
        assertEquals("com.ixderia.sgsdk.SGPayPlugin", pluginOf(PayProxy.getInstance()));
        // assertSame checks identity: the SDK holds this exact activity.
        assertSame(activity, SGAppUtils.getAppContext());
        assertEquals("elberexpets", SGInitAppKey.getAppkey());

        // Pause and resume reach SGSdkProxy through the host: the float ball goes, and comes back
        // only while logged in.
        SGFastLoginBean.setIsLoginSuccess(true);
        controller.pause();
        // Removing the window takes effect only after the main looper runs, so the looper is idled
        // before counting.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, TestSupport.windows(SGFloatBallWindowView.class).size());
        controller.resume();
        assertEquals(1, TestSupport.windows(SGFloatBallWindowView.class).size());
        controller.pause();
        // The flag is cleared while paused, so the next resume finds no login.
        SGFastLoginBean.setIsLoginSuccess(false);
        controller.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, TestSupport.windows(SGFloatBallWindowView.class).size());
    }
}
