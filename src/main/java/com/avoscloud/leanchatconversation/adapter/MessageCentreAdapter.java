package com.avoscloud.leanchatconversation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avoscloud.leanchatlib.R;
import com.dalrirel.utils.MBaseAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * The notices of the message centre, one row each: title, time and details, over the list it
 * holds (nothing in the app fills it).
 */
public class MessageCentreAdapter extends MBaseAdapter<Map<String, String>> {
    private static final String KEY_TITLE = "title";
    private static final String KEY_TIME = "time";
    private static final String KEY_DETAILS = "details";

    public MessageCentreAdapter(Context context) {
        super(context, new ArrayList<Map<String, String>>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.messagecentrelist_item, parent, false);
        }
        Map<String, String> notice = mList.get(position);
        ((TextView) convertView.findViewById(R.id.message_send_title)).setText(notice.get(KEY_TITLE));
        ((TextView) convertView.findViewById(R.id.message_send_time)).setText(notice.get(KEY_TIME));
        ((TextView) convertView.findViewById(R.id.message_send_details)).setText(notice.get(KEY_DETAILS));
        return convertView;
    }
}
