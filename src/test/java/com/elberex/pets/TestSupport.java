package com.elberex.pets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;

import example.vendor.uc.UserCenterServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Drives the PAUSED main looper while the stand-in server answers on its own threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** An activity of the game with the SDK initialised against the stand-in server. */
    public static Activity initSdk() {
        UserCenterServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowToast.reset();
        SGSDKManager.init(activity, "elberexpets");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** What an SDK call reports to its SGHttpSimpleListener. */
    public static final class Result implements SGHttpSimpleListener {
        public Integer code;
        public String msg;

        @Override
        public void onRequestCallback(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /** Waits for the answer. */
        public Result await() {
            idleUntil(() -> code != null);
            return this;
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        for (long waited = 0; ; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (waited >= 10000) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The top-level windows of the given class that are on the screen now. */
    public static List<View> windows(Class<? extends View> type) {
        List<View> found = new ArrayList<View>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (type.isInstance(root)) {
                found.add(root);
            }
        }
        return found;
    }
}
