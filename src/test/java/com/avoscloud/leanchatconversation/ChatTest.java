/*
 * Shared setup for the chat tests. Before each test, the IM server's static clients and convs maps
 * are emptied, ChatManager's static instance is cleared and the current user's store is closed, so
 * nothing carries over. openBuyer opens client 12 and collects what it receives into received,
 * while fetch and buyerSends act for the seller and the buyer. After each test the message handler
 * is removed.
 */
package com.avoscloud.leanchatconversation;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatconversation.activity.ChatRoomActivity;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.db.DBHelper;
import com.dalrirel.android.overseasshopping.AppTest;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chat tests: the IM stand-in, ChatManager and the message store start empty in each test; the seller opens
 * through the app (signInWithChat), the buyer (12) is another client in this process whose received messages are kept.
 */
public abstract class ChatTest extends AppTest {
	protected static final String BUYER = "12";
	/**
	 * Appended by the message handler that openBuyer registers; tests poll its size through
	 * waitFor.
	 */
	protected final List<AVIMMessage> received = new ArrayList<AVIMMessage>();
	protected AVIMClient buyer;

	@Before
	public void resetChat() throws Exception {
		// Reflection reaches IMServer's fields by name, so if either is renamed every test fails
		// in setup.
		for (String name : new String[]{"clients", "convs"}) {
			Field f = Class.forName("com.avos.avoscloud.im.v2.IMServer").getDeclaredField(name);
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		}
		Field f = ChatManager.class.getDeclaredField("chatManager");
		f.setAccessible(true);
		f.set(null, null);
		// The store may not be open yet, hence the null check.
		if (DBHelper.getCurrentUserInstance() != null) {
			DBHelper.getCurrentUserInstance().closeHelper();
		}
	}

	@After
	public void dropBuyerHandler() {
		AVIMMessageManager.registerMessageHandler(AVIMMessage.class, null);
	}

	protected void openBuyer() {
		buyer = AVIMClient.getInstance(BUYER);
		final boolean[] opened = {false};
		buyer.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVException e) {
				// Only an open without error sets opened, so a failed open ends in waitFor's
				// failure after 10 s.
				opened[0] = e == null;
			}
		});
		waitFor(() -> opened[0]);
		AVIMMessageManager.registerMessageHandler(AVIMMessage.class, new AVIMMessageHandler() {
			@Override
			public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
				// The handler is global, so messages to the seller's client also arrive here and
				// are dropped.
				if (client == buyer) {
					received.add(message);
				}
			}
		});
	}

	protected void buyerSends(String convId, String text) {
		AVIMTextMessage msg = new AVIMTextMessage();
		msg.setText(text);
		// No callback is passed; callers wait for the message's effect instead.
		buyer.getConversation(convId).sendMessage(msg, null);
	}

	protected AVIMConversation fetch(String productId) {
		final AVIMConversation[] conv = {null};
		// productId may be null, as in the tests that need no product.
		ChatManager.getInstance().fetchConversationWithUserId(BUYER, productId, new AVIMConversationCreatedCallback() {
			@Override
			public void done(AVIMConversation c, AVException e) {
				conv[0] = c;
			}
		});
		waitFor(() -> conv[0] != null);
		return conv[0];
	}

	protected static View lastRow(ChatRoomActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.messageListView);
		ListAdapter adapter = list.getAdapter();
		// Built fresh for the last position on each call, so repeated polls see the latest data.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}
}
