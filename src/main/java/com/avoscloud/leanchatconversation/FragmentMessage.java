package com.avoscloud.leanchatconversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatconversation.activity.ChatRoomActivity;
import com.avoscloud.leanchatconversation.service.CacheService;
import com.avoscloud.leanchatconversation.service.LoginFinishEvent;
import com.avoscloud.leanchatlib.R;
import com.dalrirel.utils.MBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * The conversations of the chat user P_USER_ID, most recent first: the other user, the last
 * message, its time and how many messages came since the conversation was last opened. A tap
 * opens the chat. It reloads on every incoming message ("com.chat.receiveMessage") and on
 * LoginFinishEvent.
 */
public class FragmentMessage extends Fragment implements AdapterView.OnItemClickListener {
    public static final String P_USER_ID = "user_id";
    private static final String ACTION_RECEIVE_MESSAGE = "com.chat.receiveMessage";
    private static final int MAX_CONVERSATIONS = 100;
    /**
     * Messages looked at per conversation; more unread ones count as this many.
     */
    private static final int MAX_UNREAD = 99;

    private String mUserId;
    private boolean isBuyer;
    private List<Item> mItems = new ArrayList<Item>();
    private ConversationAdapter mAdapter;
    private String mOpenedConvId;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getArguments().getString(P_USER_ID);
        isBuyer = getArguments().getBoolean(ChatRoomActivity.P_IS_BUYER, false);
        mAdapter = new ConversationAdapter();
        getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_RECEIVE_MESSAGE));
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.convList);
        list.setEmptyView(view.findViewById(R.id.no_message_list));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat: what was read there is not new.
        if (mOpenedConvId != null) {
            markRead(mOpenedConvId);
            mOpenedConvId = null;
        }
        load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    public void onEventMainThread(LoginFinishEvent event) {
        load();
    }

    private SharedPreferences getReadTimes() {
        return getActivity().getSharedPreferences("chat_read_" + mUserId, Context.MODE_PRIVATE);
    }

    private void markRead(String convId) {
        getReadTimes().edit().putLong(convId, System.currentTimeMillis()).commit();
    }

    private void load() {
        AVIMClient client = AVIMClient.getInstance(mUserId);
        client.getQuery().containsMembers(Arrays.asList(mUserId)).setLimit(MAX_CONVERSATIONS)
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVException e) {
                        if (e != null || !isAdded()) {
                            return;
                        }
                        List<Item> items = new ArrayList<Item>();
                        List<String> otherIds = new ArrayList<String>();
                        for (AVIMConversation conv : conversations) {
                            Item item = new Item(conv);
                            items.add(item);
                            otherIds.add(item.otherId);
                            loadMessages(item);
                        }
                        mItems.clear();
                        mItems.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        loadNames(otherIds);
                    }
                });
    }

    /**
     * The other users' names, fetched off the main thread as CacheService blocks.
     */
    private void loadNames(final List<String> userIds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheService.cacheUsers(userIds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void loadMessages(final Item item) {
        final long readTime = getReadTimes().getLong(item.conv.getConversationId(), 0);
        item.conv.queryMessages(MAX_UNREAD, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVException e) {
                if (e != null || messages.isEmpty()) {
                    return;
                }
                item.last = messages.get(messages.size() - 1);
                item.unread = 0;
                for (AVIMMessage message : messages) {
                    if (!mUserId.equals(message.getFrom()) && message.getTimestamp() > readTime) {
                        item.unread++;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = mItems.get(position);
        mOpenedConvId = item.conv.getConversationId();
        markRead(mOpenedConvId);
        ChatRoomActivity.chatByConversation(getActivity(), item.conv, item.otherId,
                String.valueOf(item.conv.getAttribute(ChatRoomActivity.A_PRODUCT_ID)), isBuyer);
    }

    private static String describe(AVIMMessage message) {
        if (message instanceof AVIMTextMessage) {
            return ((AVIMTextMessage) message).getText();
        } else if (message instanceof AVIMImageMessage) {
            return "[图片]";
        } else if (message instanceof AVIMAudioMessage) {
            return "[语音]";
        } else if (message instanceof AVIMVideoMessage) {
            return "[视频]";
        } else if (message instanceof AVIMLocationMessage) {
            return "[位置]";
        }
        return "";
    }

    private class Item {
        AVIMConversation conv;
        String otherId;
        AVIMMessage last;
        int unread;

        Item(AVIMConversation conv) {
            this.conv = conv;
            otherId = mUserId;
            for (String member : conv.getMembers()) {
                if (!member.equals(mUserId)) {
                    otherId = member;
                }
            }
        }
    }

    private class ConversationAdapter extends MBaseAdapter<Item> {
        private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        ConversationAdapter() {
            super(getActivity(), mItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.conversation_item, parent, false);
            }
            Item item = mList.get(position);
            AVUser user = CacheService.lookupUser(item.otherId);
            String name = user != null && user.getUsername() != null ? user.getUsername() : item.otherId;
            ((TextView) convertView.findViewById(R.id.recent_teim_text)).setText(name);
            ((TextView) convertView.findViewById(R.id.recent_msg_text)).setText(item.last == null ? "" : describe(item.last));
            ((TextView) convertView.findViewById(R.id.recent_time_text)).setText(
                    item.last == null ? "" : mFormat.format(new Date(item.last.getTimestamp())));
            TextView unread = (TextView) convertView.findViewById(R.id.recent_unread);
            unread.setVisibility(item.unread > 0 ? View.VISIBLE : View.GONE);
            unread.setText("" + item.unread);
            return convertView;
        }
    }
}
