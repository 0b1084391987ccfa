package com.elberex.pets;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the PAUSED main looper while the stand-in server answers on its own threads. */
public final class TestSupport {
    private TestSupport() {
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
