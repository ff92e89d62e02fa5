/*
 * Shows a welcome banner with the logged-in username as a window attached to an activity, slides
 * it leftwards from the right edge of the screen, and then removes it. The constructor inflates
 * the view and sets the start position. show schedules GetTokenRunnable after 500 ms; it adds the
 * view with the activity's window token and starts AnimationTimerTask on a Timer. Each tick moves
 * the x position and posts the layout update to mHandler. The static isRun flag lets a failed
 * update stop the animation, and close removes the view.
 */
package com.raldator.sdk.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class AccountFloatingLayer {
    private View mPopView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private int mWidth;
    private int mHeight;
    /**
     * new Handler() binds to the constructing thread's Looper, so the object must be built on a
     * looper thread, normally the main thread, where all window updates are then posted.
     */
    protected Handler mHandler = new Handler();
    private Timer mAnimationTimer; // 运行动画任务
    private AnimationTimerTask mAnimationTask;
    private Context mContext;
    /**
     * Timer period in milliseconds; each tick moves the banner by one pixel.
     */
    private int mAnimationPeriodTime = 2;
    private ConfigUtil cfg;

    public AccountFloatingLayer(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater.inflate(
                Util.getIdByName(mContext, "layout", "raldator_account_hint"), null);
        TextView show = (TextView) mPopView
                .findViewById(Util.getIdByName(mContext, "id", "raldator_account_hint_tv"));
        // cfg is always null at this point, so ConfigUtil.ins supplies it here; show relies on it
        // later for the token check.
        if (cfg == null) cfg = ConfigUtil.ins(mContext);
        show.setText(UserInfo.getUsername(cfg) + "，欢迎进入游戏！");
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // x starts at the screen width, which places the banner at the right edge. y is a tenth of
        // the height, with integer division done first: for example, 1920 / 10 * 1 = 192 pixels
        // from the top.
        mLayoutParams.x = mWidth;
        mLayoutParams.y = mHeight / 10 * 1;

    }


    /**
     * This field is static, so every instance shares it. show sets it, while close and a failed
     * layout update clear it. The timer task stops once it reads false.
     */
    public static boolean isRun;
    private GetTokenRunnable mGetTokenRunnable;
    public void show(Activity activity) {
        try {
            // No banner is shown when the stored token is empty.
            if (TextUtils.isEmpty(UserInfo.getToken(cfg))) return;
            isRun = true;
            mGetTokenRunnable= new GetTokenRunnable(activity);
            // The 500 ms delay gives the activity's decor view time to be attached, because the
            // runnable reads its window token only when it runs.
            mHandler.postDelayed(mGetTokenRunnable, 500);
        } catch (Exception e) {
            isRun = false;
        }
    }

    private void close() {
        isRun = false;
        try {
            // Exceptions are swallowed, so closing a view that was never added does nothing.
            mWindowManager.removeViewImmediate(mPopView);
        } catch (Exception e) {
        }
    }

    private class GetTokenRunnable implements Runnable {
        private Activity mActivity;

        public GetTokenRunnable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            try {
                // TYPE_APPLICATION_ATTACHED_DIALOG needs the parent window's token. If addView
                // throws, the exception is swallowed and no timer starts.
                IBinder windowToken = mActivity.getWindow().getDecorView().getWindowToken();
                mLayoutParams.token = windowToken;
                mWindowManager.addView(mPopView, mLayoutParams);
                mAnimationTimer = new Timer();
                mAnimationTask = new AnimationTimerTask();
                // The timer ticks every 2 ms off the handler's thread. Each tick posts the layout
                // update back through mHandler.
                mAnimationTimer.schedule(mAnimationTask, 0, mAnimationPeriodTime);
            } catch (Exception e) {
            }
        }
    }

    private class AnimationTimerTask extends TimerTask {
        /**
         * The target x is 220 dp converted to pixels and made negative, for example -660 at
         * density 3.
         */
        private int mDestX = -DensityUtil.dip2px(mContext, 220);

        /**
         * x is an int, so the += with this float casts back and moves the banner one pixel per
         * tick.
         */
        private float mStepX = -1;

        public void run() {
            try {
                // Snaps to the target once within one step. With mDestX at -660, an x of -659
                // gives 660 - 659 = 1, which is at most 1, so x becomes -660 instead of stepping
                // past it. From a 1080-pixel start this takes 1740 ticks, at least about 3.5 s at
                // 2 ms each.
                if (mLayoutParams.x < 0 && Math.abs(mDestX) - Math.abs(mLayoutParams.x) <= Math.abs(mStepX))
                    mLayoutParams.x = mDestX;
                else
                    mLayoutParams.x += mStepX;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        }catch (Exception e)
                        {isRun=false;}
                    }
                });
                // Cancelling inside the task stops further ticks. close goes through the same
                // handler queue as the update posted just before it, so the view is removed after
                // that last update.
                if (mLayoutParams.x == mDestX || !isRun) {
                    mAnimationTask.cancel();
                    mAnimationTimer.cancel();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }


}
