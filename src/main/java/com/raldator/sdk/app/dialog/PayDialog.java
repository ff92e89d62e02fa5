/*
 * Shows a small 200 by 120 dp dialog without the dimmed background. It holds an image that spins
 * endlessly, with no other controls. The layout is inflated in onCreate and kept in a field so
 * init can size the window and find the image.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.raldator.sdk.app.util.DensityUtil;
import com.raldator.sdk.app.util.Util;

/**
 * Description: 收银台弹框
 */

public class PayDialog extends AlertDialog {

    private Context mContext;
    private View view;

    public PayDialog(Context context) {
        // Defaults to a dialog that the back key can cancel and that has no cancel listener.
        this(context, true, null);
    }

    public PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_pay_dialog"), null);
        setContentView(view);
        init();
    }

    private void init() {
        Window window = getWindow();
        // Clearing FLAG_DIM_BEHIND leaves the screen behind at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes are given in dp and converted to pixels, so the box keeps its physical size across
        // screen densities.
        params.width = DensityUtil.dip2px(mContext, 200);
        params.height = DensityUtil.dip2px(mContext, 120);
        window.setAttributes(params);


        ImageView iv_pro = view.findViewById(Util.getIdByName(mContext, "id", "iv_pro"));
        // Rotates a full turn about the image's own centre, both pivots at 0.5 of its size.
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(RotateAnimation.RESTART);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        // Each turn takes 700 ms at a constant speed, and INFINITE with RESTART repeats it until
        // the dialog goes away.
        animation.setDuration(700);
        iv_pro.startAnimation(animation);
    }
}
