package com.avoscloud.leanchatconversation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avoscloud.leanchatlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The notices of the message centre, one row each: title, time and details, over the list it
 * holds (nothing in the app fills it).
 */
public class MessageCentreAdapter extends BaseAdapter {
    private static final String KEY_TITLE = "title";
    private static final String KEY_TIME = "time";
    private static final String KEY_DETAILS = "details";

    private Context mContext;
    private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

    public MessageCentreAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.messagecentrelist_item, parent, false);
        }
        Map<String, String> notice = mData.get(position);
        ((TextView) convertView.findViewById(R.id.message_send_title)).setText(notice.get(KEY_TITLE));
        ((TextView) convertView.findViewById(R.id.message_send_time)).setText(notice.get(KEY_TIME));
        ((TextView) convertView.findViewById(R.id.message_send_details)).setText(notice.get(KEY_DETAILS));
        return convertView;
    }
}
