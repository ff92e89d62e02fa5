/*
 * Shows the agreement prompt in a window 90% as tall as the screen. The text is the caller's
 * protocol content followed by a localized welcome string, with bold and clickable, colored spans.
 * Agree closes the dialog and calls IAgreeListener.agree. Disagree stacks a LoginSecondAlertDialog
 * that can close this one without calling agree.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorWebViewActivity;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.Util;

public class LoginAlertDialog extends AlertDialog {

    private Context mContext;
    private IAgreeListener mListener;
    /**
     * Protocol text supplied by the caller; it must not be null, because init calls replace on it.
     */
    private String mProtocolContent;

    public LoginAlertDialog(Context context,IAgreeListener mListener, String content) {
        super(context, Util.getIdByName(context, "style", "MyDialog"));
        this.mContext = context;
        this.mListener = mListener;
        this.mProtocolContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_alert"), null);
        Window dialogWindow = getWindow();
        //设置弹框高度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕分辨率
        // On a 2000-pixel-tall screen this gives a 1800-pixel window; the cast truncates any
        // fraction.
        lp.height = (int) (d.heightPixels * 0.9); // 高度设置为屏幕的0.9
        setContentView(view,lp);
        init();
    }

    private void init(){

        //点击同意
        findViewById(Util.getIdByName("btn_agree","id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.agree();
                }
            }
        });

        //点击不同意
        findViewById(Util.getIdByName("btn_nu_agree","id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog stays open beneath the confirmation; only that dialog's confirm
                // button closes it.
                new LoginSecondAlertDialog(mContext, LoginAlertDialog.this).show();
            }
        });

        TextView tv_msg = findViewById(Util.getIdByName("tv_message_content","id"));
        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());//使可点击文字生效

        String welcome = RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_alert_dialog_content"));
        StyleSpan bold = new StyleSpan(Typeface.BOLD);//加粗样式
        // Turns literal backslash-n pairs in the supplied text into real line breaks.
        mProtocolContent = mProtocolContent.replace("\\n","\n");
        SpannableStringBuilder style = new SpannableStringBuilder(mProtocolContent);
        style.append(welcome);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffffbb33"));
        // The combined text must contain "[请注意]" and a later "！". Otherwise indexOf gives -1 and
        // setSpan rejects the range. The bold run stops just before the last "！".
        style.setSpan(bold,style.toString().indexOf("[请注意]"),style.toString().lastIndexOf("！"),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //添加点击事件
        style.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag",2);
                intent.putExtra("url",HttpImpl.getAbsoluteUrl("/service.html"));
                mContext.startActivity(intent);
            }
        },style.toString().indexOf("《用户协议》"),style.toString().indexOf("《用户协议》") + 6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//开始和结束决定点击部分
        // The offset of 6 equals the length of "《用户协议》", both brackets included; only the first
        // occurrence gets the link and colour.
        style.setSpan(colorSpan, style.toString().indexOf("《用户协议》"), style.toString().indexOf("《用户协议》") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag",3);
                intent.putExtra("url",HttpImpl.getAbsoluteUrl("/registerProtocol.html"));
                mContext.startActivity(intent);
            }
        },style.toString().indexOf("《隐私政策》"),style.toString().indexOf("《隐私政策》") + 6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//开始和结束决定点击部分
        // Gives the privacy link the same colour as the agreement link, again covering only the
        // first occurrence and its 6 characters.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffbb33")), style.toString().indexOf("《隐私政策》"), style.toString().indexOf("《隐私政策》") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_msg.setText(style);
    }

    /**
     * Callback run once the user taps agree, after the dialog has already been dismissed.
     */
    public interface IAgreeListener{
        void agree();
    }
}
