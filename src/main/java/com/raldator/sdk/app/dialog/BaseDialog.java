/*
 * Base dialog for the SDK: no title bar, transparent window background, and a touch outside the
 * dialog does not close it.
 */
package com.raldator.sdk.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

class BaseDialog extends Dialog {
    BaseDialog(Context context) {
        this(context, 0);
    }

    BaseDialog(Context context, int style) {
        super(context, style);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
    }
}
