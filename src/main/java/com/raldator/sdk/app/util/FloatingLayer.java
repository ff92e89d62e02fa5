/*
 * Draggable 48 dp icon added as its own window over an activity, with a listener told of show,
 * close and click. The constructor builds the view and its layout params; show attaches them on
 * the main thread using the activity's window token, and close removes them. Touches are handled
 * here: a move past the touch slop drags the window, and a touch that never passes it becomes a
 * click. The icon follows the vip, yz and hint state through updateIcon.
 */
package com.raldator.sdk.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 浮标：用户中心入口，悬浮在游戏界面上，可拖动，点击回调 onClick
 */
public class FloatingLayer {
    private Context mContext;
    private ImageView mFloatView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Main-looper handler, so the window is added on the UI thread whatever thread calls show.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private FloatingLayerListener mListener;
    /**
     * True only between a successful addView and close; guards against adding or removing the view
     * twice.
     */
    private boolean isShow = false;
    /**
     * Highlighted until the user opens the user centre.
     */
    private boolean isHint = true;
    /**
     * Levels whose nonzero value selects the VIP icon.
     */
    private int mYz;
    private int mVip;
    /**
     * Finger travel in pixels below which a touch still counts as a tap.
     */
    private int mTouchSlop;
    private float mDownX, mDownY;
    private int mStartX, mStartY;
    private boolean isMove;

    public FloatingLayer(Context context, int yz, int vip) {
        mContext = context;
        mYz = yz;
        mVip = vip;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFloatView = new ImageView(context);
        int size = DensityUtil.dip2px(context, 48);
        // An attached-dialog window needs the activity window's token, set in show; not focusable,
        // so keys and focus stay with the game.
        mLayoutParams = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.x = 0;
        // Starts at the left edge a quarter down the screen, e.g. y 480 on a 1920-pixel-high
        // display.
        mLayoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 4;
        // The touch listener consumes every event, so the click listener runs only through
        // performClick on a tap.
        mFloatView.setOnTouchListener(mTouchListener);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
        updateIcon();
    }

    public void setListener(FloatingLayerListener listener) {
        mListener = listener;
    }

    /**
     * Added on the activity's window on the next main-loop turn, so a listener set right after
     * show gets onShow.
     */
    public void show(final Activity activity) {
        if (isShow) return;
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Drops an earlier pending show so only the latest post runs.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Re-checked on the main thread, where isShow is changed.
                    if (isShow) return;
                    mLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
                    // Fails when the activity's window has no token yet or is gone; the exception
                    // is swallowed and isShow stays false, so a later show can try again.
                    mWindowManager.addView(mFloatView, mLayoutParams);
                    isShow = true;
                    if (mListener != null) {
                        mListener.onShow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void close() {
        // Also cancels a show still waiting for its loop turn; then nothing was shown and onClose
        // is not called.
        mHandler.removeCallbacksAndMessages(null);
        if (!isShow) return;
        isShow = false;
        try {
            // Removed at once instead of on a later traversal.
            mWindowManager.removeViewImmediate(mFloatView);
        } catch (Exception e) {
        }
        if (mListener != null) {
            mListener.onClose();
        }
    }

    /**
     * true: highlighted icon, false: plain icon.
     */
    public void setXFIcon(boolean hint) {
        isHint = hint;
        updateIcon();
    }

    /**
     * The VIP icon when either level is not 0.
     */
    public void setXFIcon(int vip, int yz) {
        mVip = vip;
        mYz = yz;
        updateIcon();
    }

    private void updateIcon() {
        String name;
        // VIP wins over the hint state: a nonzero level shows the VIP icon even when isHint is
        // true.
        if (mVip != 0 || mYz != 0) {
            name = "raldator_float_vip";
        } else if (isHint) {
            name = "raldator_float_hint";
        } else {
            name = "raldator_float";
        }
        // A drawable missing from the app gives id 0.
        mFloatView.setImageResource(Util.getIdByName(mContext, "drawable", name));
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates, since the view itself moves during the drag and its
                    // local coordinates would shift with it.
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = mLayoutParams.x;
                    mStartY = mLayoutParams.y;
                    isMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    // Once past the slop, the gesture stays a drag until the next ACTION_DOWN,
                    // even if the finger comes back.
                    if (!isMove && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                        isMove = true;
                    }
                    if (isMove && isShow) {
                        // Offset from the position at touch-down: starting at x 0 and moving 120
                        // pixels right puts the window at x 120.
                        mLayoutParams.x = mStartX + (int) dx;
                        mLayoutParams.y = mStartY + (int) dy;
                        try {
                            mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isMove) {
                        // Only a tap reaches the click listener; a drag ending here is not a
                        // click.
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the MOVE and UP events coming to this listener.
            return true;
        }
    };

    public interface FloatingLayerListener {
        void onShow();

        void onClose();

        void onClick();
    }
}
