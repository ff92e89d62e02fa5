/*
 * Offers a quick login with a saved account token, defaulting to the last account in the list
 * passed in. A drop-down popup under the name row lists every saved account; tapping one selects
 * its uid and token, and its delete icon removes it and saves the shortened list. Logging in posts
 * the selected uid and token to "/token" with the hosting NewLoginActivity as listener. On first
 * show, and before any login, a stored protocol text may have to be accepted through a
 * LoginAlertDialog; acceptance is remembered in config. "Other login" asks the listener to switch
 * views and closes this dialog.
 */
package com.raldator.sdk.app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenLoginDialog extends BaseDialog{

    private NewLoginActivity mContext;
    private IDialogListener iDialogListener;
    /**
     * The caller's list is used directly: deletions in the popup remove entries from it, and
     * init() needs it to be non-empty.
     */
    private List<Account> accounts;

    private TextView tv_username;
    private PopupWindow selectPopupWindow;
    private RelativeLayout rl_popup;
    private LoginAPI loginAPI;
    /**
     * uid and token hold the current selection; init() sets them from the last account, item
     * clicks replace them, and login() sends them.
     */
    private String uid;
    private String token;
    private ConfigUtil mCfg;

    public TokenLoginDialog(NewLoginActivity context, List<Account> accounts, IDialogListener iDialogListener) {
        // Passes theme id 0 to the two-argument superclass constructor.
        this(context, 0, accounts, iDialogListener);
    }

    public TokenLoginDialog(NewLoginActivity context, int themeResId, List<Account> accounts, IDialogListener iDialogListener) {
        super(context, themeResId);
        this.mContext = context;
        this.accounts = accounts;
        this.iDialogListener = iDialogListener;
        mCfg = ConfigUtil.ins(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tells the listener to make the caller's UI visible again; unlike otherListener this
        // does not check for a null listener.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            iDialogListener.RefreshUI(View.VISIBLE);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_token_dialog"), null);
        setContentView(contentView);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Passing false means showing the dialog never logs in by itself unless the
                // protocol alert appears and the user agrees.
                isShowLoginAlert(false);
            }
        });
        findID();
        init();
        // Posting to the view's queue delays popup creation until after layout, so
        // rl_popup.getWidth() returns the laid-out width instead of 0.
        rl_popup.post(new Runnable() {

            @Override
            public void run() {
                initPopup();
            }
        });
    }

    private void initPopup() {
        View po_view = LayoutInflater.from(mContext).inflate(
                Util.getIdByName(mContext, "layout", "raldator_login_popup"), null);

        // The popup matches rl_popup's width and is focusable; setting a background drawable is
        // what lets outside touches dismiss it.
        selectPopupWindow = new PopupWindow(po_view, rl_popup.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        ListView mListView = po_view.findViewById(Util.getIdByName(mContext, "id", "raldator_login_po_lv"));
        mListView.setAdapter(new PopupWindowAdapter());
    }

    private void findID() {
        findViewById(Util.getIdByName(mContext, "id", "btn_login")).setOnClickListener(loginListener);
        rl_popup = findViewById(Util.getIdByName(mContext, "id", "rl_popup"));
        findViewById(Util.getIdByName(mContext, "id", "iv_open_popup")).setOnClickListener(popupListener);
        tv_username = findViewById(Util.getIdByName(mContext, "id", "tv_username"));
        findViewById(Util.getIdByName(mContext, "id", "rl_other_login")).setOnClickListener(otherListener);
    }

    private void init() {
        loginAPI = new LoginAPI();
        // The last list entry is the default selection; an empty list throws
        // IndexOutOfBoundsException here.
        Account account = accounts.get(accounts.size() - 1);
        String username = account.getAccount();
        token = account.getToken();
        uid = account.getUserid();
        tv_username.setText(username);
    }

    /**
     * The alert appears only when a "protocol" text is stored and "isProtocolFirst" is not yet 1.
     * Example: first show with a stored protocol and flag false shows the alert; agreeing stores 1
     * and logs in, and later button presses skip the alert and log in directly because flag is
     * true.
     */
    private void isShowLoginAlert(boolean flag) {
        if (mCfg.hasShareData("protocol") &&
                mCfg.getIntShareData("isProtocolFirst", 0)
                        != 1) {

            new LoginAlertDialog(mContext, new LoginAlertDialog.IAgreeListener() {
                @Override
                public void agree() {

                    mCfg.storeIntShareData("isProtocolFirst",
                            1);
                    login();
                }
            }, mCfg.getStringShareData("protocol")).show();
        } else {
            if (flag) {
                login();
            }
        }
    }

    private void login() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        // Posts the selected uid and token; the activity is both context and result listener, with
        // request code LOGIN.
        loginAPI.post("/token", params, true, mContext, NewLoginActivity.LOGIN, mContext);
    }

    /**
     * Reads the shared accounts list on every call, so removals show up after
     * notifyDataSetChanged().
     */
    private class PopupWindowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in the view's tag and skip inflating and
            // id lookups again.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_option_item"), null);

                holder.tv = convertView.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_tv"));
                holder.iv = convertView.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_ib"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(accounts.get(position).getAccount());
            // Listeners are attached again on each bind because a recycled row may now show a
            // different position.
            holder.tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Changes only the selection and label; the actual login waits for the login
                    // button.
                    Account account = accounts.get(position);
                    token = account.getToken();
                    uid = account.getUserid();
                    tv_username.setText(account.getAccount());

                    if (selectPopupWindow != null) {
                        if (selectPopupWindow.isShowing()) {
                            selectPopupWindow.dismiss();
                        }
                    }
                }
            });
            holder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the account and stores the list again, so it stays deleted.
                    accounts.remove(position);
                    UserInfo.setAccount(mCfg, AccountParse.listToString(accounts));
                    // Rebinding gives every row listeners for its new position after the removal
                    // shifts later entries down.
                    PopupWindowAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView tv;
            private ImageView iv;
        }
    }

    private View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passing true makes the button log in directly when no protocol alert is needed.
            isShowLoginAlert(true);
        }
    };

    private View.OnClickListener popupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the list just below rl_popup with a vertical offset of 2 pixels; the window is
            // the one created by the posted initPopup().
            selectPopupWindow.showAsDropDown(rl_popup, 0, 2);
        }
    };

    private View.OnClickListener otherListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (iDialogListener != null) {
                // Notifies the listener with 1, unlike the View.VISIBLE sent on back, then closes
                // this dialog.
                iDialogListener.RefreshUI(1);
            }
            TokenLoginDialog.this.dismiss();
        }
    };

}
