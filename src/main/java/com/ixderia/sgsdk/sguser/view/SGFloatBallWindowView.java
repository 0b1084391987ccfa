/*
 * Shows a draggable floating ball in a window managed by WindowManager and opens an
 * SGFloatPopupWindow menu when the ball is tapped. onTouchEvent records the finger position on
 * DOWN and moves the window on MOVE through updateViewPosition, which writes into the layout
 * parameters passed to setParams. setParams must therefore be called before the first drag. On UP,
 * the screen is split by its two diagonals into four triangles. A tap (under 10 px of travel)
 * opens the menu on the side facing the screen centre, and a drag snaps the ball to the nearest
 * edge. After a tap the icon switches to its moving image, and a background thread switches it
 * back through the handler about two seconds later.
 */
package com.ixderia.sgsdk.sguser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * 悬浮球布局
 */
public class SGFloatBallWindowView extends LinearLayout {
    /**
     * 记录悬浮球的宽度
     */
    public static int viewWidth;

    /**
     * 记录悬浮球的高度
     */
    public static int viewHeight;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新悬浮球的位置
     */
    private WindowManager windowManager;

    /**
     * 悬浮球的布局参数
     */
    private WindowManager.LayoutParams mParams;

    /**
     * 记录Popmenu
     */
    private SGFloatPopupWindow window;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 记录手指按下时在小悬浮球的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮球的View上的纵坐标的值
     */
    private float yInView;

    LayoutInflater inflater;

    private LinearLayout sg_popup;

    private ImageView img;

    View popupView;

    /**
     * Bound to the looper of the thread that creates the view, so icon changes posted from the
     * sleeper thread run on that thread. Message 0 restores the resting icon.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 0:
                    img.setBackgroundResource(getResources().getIdentifier("sgtool_btn_home","drawable",context.getPackageName()));
                    break;
            }
        }
    };
    Context context;
    public SGFloatBallWindowView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Resources are looked up by name at run time from the host package, so the layout and ids
        // must exist under these exact names.
        LayoutInflater.from(context).inflate(getResources().getIdentifier("sg_float_ball_window_view", "layout", context.getPackageName()), this);
        View view = findViewById(getResources().getIdentifier("small_window_layout", "id", context.getPackageName()));
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated without a parent and wrapped in a single popup window that
        // is reused for every tap.
        popupView = inflater.inflate(getResources().getIdentifier("sg_float_ppw_layout", "layout", context.getPackageName()), null);
        sg_popup = (LinearLayout) popupView.findViewById(getResources().getIdentifier("sg_popup", "id", context.getPackageName()));
        window = new SGFloatPopupWindow(context,popupView);
        img = (ImageView) view.findViewById(getResources().getIdentifier("percent","id",context.getPackageName()));
    }
    private void setImgBackground()
    {
        img.setBackgroundResource(getResources().getIdentifier("sgtool_btn_home_move","drawable",context.getPackageName()));
        // Sleeping on a separate thread keeps the touch handling unblocked. The icon change itself
        // goes through the handler, so the view is touched on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);

                    Message msg = handler.obtainMessage(0);
                    msg.sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮球的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                float width = wm.getDefaultDisplay().getWidth();
                float height = wm.getDefaultDisplay().getHeight() - getStatusBarHeight();
                // 如果手指离开屏幕时，按下与抬起的横纵坐标差值都小于10，则视为触发了单击事件
                if (Math.abs(xDownInScreen - xInScreen) < 10 && Math.abs(yDownInScreen - yInScreen) < 10) {
                    setImgBackground();
                    // With width 1080 and usable height 1800, the slope is 1.667. For a finger at
                    // (1000, 900): 900 <= 1666.7 and 900 >= 1800 - 1666.7 = 133.3, so the point is
                    // in the right triangle. At (540, 100): 100 <= 900 and 100 < 900, so the third
                    // branch (top) is taken, and the menu drops down below the ball.
                    if (yInScreen <= height / width * xInScreen && yInScreen >= -height / width * xInScreen + height) {
                        showRightPopupWindow();
                    } else if (yInScreen > height / width * xInScreen && yInScreen < -height / width * xInScreen + height) {
                        showLeftPopupWindow();
                    } else if (yInScreen <= height / width * xInScreen && yInScreen < -height / width * xInScreen + height) {
                        // A ball in the top triangle opens its menu downward, and one in the
                        // bottom triangle opens it upward (showUPPopupWindow).
                        showDownPopupWindow();
                    } else if (yInScreen > height / width * xInScreen && yInScreen >= -height / width * xInScreen + height) {
                        showUPPopupWindow();
                    }
                    img.setBackgroundResource(getResources().getIdentifier("sgtool_btn_home_move","drawable",context.getPackageName()));
                }else{
                    // 按屏幕两条对角线划分的区域，将悬浮球贴到最近的屏幕边缘
                    if (yInScreen <= height / width * xInScreen && yInScreen >= -height / width * xInScreen + height) {
                        // Only the coordinate toward the chosen edge is replaced. The other one
                        // keeps the finger's last position.
                        xInScreen = width;
                        updateViewPosition();
                    } else if (yInScreen > height / width * xInScreen && yInScreen < -height / width * xInScreen + height) {
                        xInScreen = 0;
                        updateViewPosition();
                    } else if (yInScreen <= height / width * xInScreen && yInScreen < -height / width * xInScreen + height) {
                        yInScreen = getStatusBarHeight();
                        updateViewPosition();
                    } else if (yInScreen > height / width * xInScreen && yInScreen >= -height / width * xInScreen + height) {
                        yInScreen = height;
                        updateViewPosition();
                    }
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the MOVE and UP events that follow
        // a DOWN.
        return true;
    }

    /**
     * 悬浮球在屏幕左侧时展示弹出菜单
     */
    private void showLeftPopupWindow() {
        sg_popup.setOrientation(LinearLayout.HORIZONTAL);
        // The popup has not been laid out yet, so it is measured with no limits to get its natural
        // size before its position is computed.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The ball sits on the left edge, so the menu starts at the ball's right side, level with
        // its top.
        window.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + getWidth(), location[1]);
    }
    private void showRightPopupWindow() {
        sg_popup.setOrientation(LinearLayout.HORIZONTAL);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The menu's own measured width is subtracted so that it ends at the ball's left side.
        window.showAtLocation(this, Gravity.NO_GRAVITY, location[0] - popupWidth, location
                [1]);
    }
    private void showUPPopupWindow() {
        sg_popup.setOrientation(LinearLayout.VERTICAL);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = popupView.getMeasuredWidth();
        int popupHeight =  popupView.getMeasuredHeight();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Centred horizontally above the ball. For example, with the ball's left at 500, its width
        // 60 and a popup 300 wide: 500 + 30 - 150 = 380, and y is the ball's top minus the popup
        // height.
        window.showAtLocation(this, Gravity.NO_GRAVITY, (location[0]+(getWidth()/2)-(popupWidth/2)), location[1]
                -popupHeight);
    }
    private void showDownPopupWindow() {
        sg_popup.setOrientation(LinearLayout.VERTICAL);
        // The vertical orientation stacks the buttons, and showAsDropDown places the menu just
        // below the ball.
        window.showAsDropDown(this);

    }

    /**
     * 将小悬浮球的参数传入，用于更新小悬浮球的位置。
     *
     * @param params
     *            小悬浮球的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        // This must be the same parameters object the view was added to the window with, because
        // updateViewPosition changes it and hands it back to WindowManager.
        mParams = params;
    }

    /**
     * 更新小悬浮球在屏幕中的位置。
     */
    private void updateViewPosition() {
        // The window's top-left corner is the finger position minus the offset recorded on DOWN.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {

            try {
                // The internal dimension id is read by reflection and then resolved to pixels
                // through this view's resources. On any failure the height stays 0 and y values go
                // unadjusted.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

}
