/*
 * Lists saved login accounts, each row showing the account name and a delete icon. Taps are not
 * handled here but forwarded to the owner's Handler: what 1 with "selIndex" to select, what 2 with
 * "delIndex" to delete. The list is held by reference, so the positions sent index into the
 * owner's list, and the owner must call notifyDataSetChanged after changing it.
 */
package com.raldator.sdk.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;

/**
 * 登录账号选择列表适配器
 */
public class OptionsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Account> mList;
    private Handler mHandler;

    public OptionsAdapter(Context context, Handler handler, ArrayList<Account> list) {
        this.mContext = context;
        this.mHandler = handler;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when an earlier account is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // Inflates and looks up the two child views only for new rows; the holder stored as the
        // tag lets recycled rows skip the lookups.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            View view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_login_option_item"), null);

            mViewHolder.tv = view.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_tv"));
            mViewHolder.iv = view.findViewById(Util.getIdByName(mContext, "id", "raldator_login_oi_ib"));

            view.setTag(mViewHolder);
            convertView = view;
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.tv.setText(mList.get(position).getAccount());

        // Listeners are replaced on every bind so a recycled row reports its current position; a
        // row reused from index 0 to show index 7 sends selIndex 7.
        mViewHolder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });

        // Deletion is left to the handler, which gets only the index; this adapter never changes
        // mList itself.
        mViewHolder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("delIndex", position);
                message.setData(bundle);
                message.what = 2;
                mHandler.sendMessage(message);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView tv;
        private ImageView iv;
    }
}
