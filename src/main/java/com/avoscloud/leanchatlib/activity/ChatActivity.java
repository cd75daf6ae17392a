package com.avoscloud.leanchatlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.adapter.ChatMessageAdapter;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.MessageAgent;
import com.avoscloud.leanchatlib.db.DBHelper;
import com.avoscloud.leanchatlib.model.ConversationType;

import java.util.List;

/**
 * The chat screen of the conversation registered under the "convid" extra: its messages, a text
 * field with a send button, and the add panel (product, location, video).
 */
public class ChatActivity extends Activity implements View.OnClickListener {
    private static final String CONVID = "convid";
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_VIDEO = 2;

    private AVIMConversation conversation;
    protected ListView messageListView;
    protected ChatMessageAdapter adapter;
    protected MessageAgent messageAgent;
    protected View chatAddLayout;
    protected View addLocationBtn;
    private EditText textEdit;
    private ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(AVIMTypedMessage message) {
            loadMessagesWhenInit(adapter.getCount() + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);
        conversation = ChatManager.getInstance().lookUpConversationById(getIntent().getStringExtra(CONVID));
        findView();
        initListViewHeader();
        bindAdapterToListView(ConversationType.Single);
        messageAgent = createMessageAgent(conversation);
        messageAgent.setSendCallback(new MessageAgent.SendCallback() {
            @Override
            public void onError(AVIMTypedMessage message, Exception e) {
                toast(e.getMessage());
                loadMessagesWhenInit(adapter.getCount());
            }

            @Override
            public void onSuccess(AVIMTypedMessage message) {
                loadMessagesWhenInit(adapter.getCount());
            }

            @Override
            public void onSending(AVIMTypedMessage message) {
                loadMessagesWhenInit(adapter.getCount() + 1);
            }
        });
        ChatManager.getInstance().setMessageListener(conversation.getConversationId(), messageListener);
        loadMessagesWhenInit(PAGE_SIZE);
        fetchHistory();
        cacheUsers();
    }

    @Override
    protected void onDestroy() {
        ChatManager.getInstance().removeMessageListener(messageListener);
        super.onDestroy();
    }

    protected void findView() {
        messageListView = (ListView) findViewById(R.id.messageListView);
        textEdit = (EditText) findViewById(R.id.textEdit);
        chatAddLayout = findViewById(R.id.chatAddLayout);
        addLocationBtn = findViewById(R.id.addLocationBtn);
        findViewById(R.id.sendBtn).setOnClickListener(this);
        findViewById(R.id.showAddBtn).setOnClickListener(this);
        findViewById(R.id.addVideoBtn).setOnClickListener(this);
        addLocationBtn.setOnClickListener(this);
    }

    /**
     * A hook to add list headers; it runs before the adapter is set.
     */
    protected void initListViewHeader() {
    }

    protected void bindAdapterToListView(ConversationType conversationType) {
        adapter = new ChatMessageAdapter(this, conversationType, null);
        messageListView.setAdapter(adapter);
    }

    protected MessageAgent createMessageAgent(AVIMConversation conversation) {
        return new MessageAgent(conversation);
    }

    /**
     * Shows the latest count stored messages of the conversation, the newest in view.
     */
    protected void loadMessagesWhenInit(int count) {
        adapter.setDatas(DBHelper.getCurrentUserInstance().getLatestMessages(conversation.getConversationId(), count));
        adapter.notifyDataSetChanged();
        messageListView.setSelection(messageListView.getCount() - 1);
    }

    /**
     * Stores the server's latest messages (those that came while no client of this user was
     * open), then shows the list again.
     */
    private void fetchHistory() {
        conversation.queryMessages(PAGE_SIZE, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVException e) {
                if (e == null) {
                    for (AVIMMessage message : messages) {
                        if (message instanceof AVIMTypedMessage) {
                            DBHelper.getCurrentUserInstance().saveMessage((AVIMTypedMessage) message);
                        }
                    }
                }
                loadMessagesWhenInit(Math.max(PAGE_SIZE, adapter.getCount()));
            }
        });
    }

    /**
     * Has the app fetch the members' names on a worker thread, then shows them.
     */
    private void cacheUsers() {
        final List<String> members = conversation.getMembers();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatManager.getInstance().getChatManagerAdapter().cacheUserInfoByIdsInBackground(members);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendBtn) {
            String text = textEdit.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                textEdit.setText("");
                messageAgent.sendText(text);
            }
        } else if (id == R.id.showAddBtn) {
            chatAddLayout.setVisibility(chatAddLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.addLocationBtn) {
            onAddLocationButtonClicked(v);
        } else if (id == R.id.addVideoBtn) {
            chatAddLayout.setVisibility(View.GONE);
            startActivityForResult(new Intent(this, RecordVideoActivity.class), REQUEST_VIDEO);
        }
    }

    /**
     * Sends the video RecordVideoActivity returns under "video_path".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
            messageAgent.sendVideo(data.getStringExtra("video_path"));
        }
    }

    protected void onAddLocationButtonClicked(View v) {
    }

    protected void onLocationMessageViewClicked(AVIMLocationMessage locationMessage) {
    }

    protected void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void hideSoftInputView() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
