package com.elberex.pets;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.ixderia.sgsdk.sgapp.SGVolleyQueue;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.fragments.SGFastLoginFragment;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;
import com.soul.sdk.SGProxy;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app of every test (robolectric.properties). One JVM runs all tests, but each test is a new
 * app process: forget the request queue (it holds back requests whose answers an earlier test never
 * delivered), the float ball, the host's activity listeners, the saved-accounts list and the login and
 * role that earlier tests left in statics.
 */
public class TestApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            RequestQueue queue = (RequestQueue) field(SGVolleyQueue.class, "requestQueue").get(null);
            if (queue != null) {
                queue.cancelAll(request -> true);
                queue.stop();
            }
            field(SGVolleyQueue.class, "requestQueue").set(null, null);
            field(SGFloatBallWindowManager.class, "floatBall").set(null, null);
            ((List<?>) field(SGProxy.class, "mListeners").get(SGProxy.getInstance())).clear();
            ((List<?>) field(SGFastLoginFragment.class, "mList").get(null)).clear();
            for (String name : new String[] {"mid", "username", "mobile", "pwd", "token", "gusername", "gsrvname",
                    "guserid", "gviplev"}) {
                field(SGFastLoginBean.class, name).set(null, "");
            }
            SGFastLoginBean.setIsLoginSuccess(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
