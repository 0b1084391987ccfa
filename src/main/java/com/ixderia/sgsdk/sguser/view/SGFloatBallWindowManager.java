package com.ixderia.sgsdk.sguser.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 悬浮球管理: keeps at most one SGFloatBallWindowView in the WindowManager.
 */
public class SGFloatBallWindowManager {

    private static SGFloatBallWindowView floatBall;

    /**
     * Adds the float ball at the left edge, half way down the screen; does nothing when it is shown.
     */
    public static void createFloatWindow(Context context) {
        if (floatBall != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatBall = new SGFloatBallWindowView(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = windowManager.getDefaultDisplay().getHeight() / 2;
        floatBall.setParams(params);
        windowManager.addView(floatBall, params);
    }

    /**
     * Removes the float ball; does nothing when none is shown.
     */
    public static void removeFloatWindow(Context context) {
        if (floatBall != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatBall);
            floatBall = null;
        }
    }
}
