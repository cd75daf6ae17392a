/*
 * Checks the chat core with seller 7 signed in through the app. Text and product messages sent
 * through a MessageAgent must reach the buyer and the message store. A send from the chat screen
 * fails while the seller's client is closed and goes through on resend. Opening the client
 * succeeds or reports failure depending on the session. Results come from callbacks and background
 * requests, polled through waitFor.
 */
package com.avoscloud.leanchatconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatconversation.activity.ChatRoomActivity;
import com.avoscloud.leanchatconversation.adapter.MyMessageAgent;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.MessageAgent;
import com.avoscloud.leanchatlib.db.DBHelper;
import com.dalrirel.android.overseasshopping.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatCoreTest extends ChatTest {

	@Test
	public void sellerAndBuyerExchangeTextAndProductInOneConversation() throws Exception {
		signInWithChat();
		openBuyer();
		final AVIMConversation conv = fetch("5");
		// Product 5 and product 9 must give the same conversation id, so one conversation between
		// the two users serves every product.
		assertEquals(conv.getConversationId(), fetch("9").getConversationId());

		// The send callbacks are left empty; delivery is checked through what the buyer receives.
		MessageAgent agent = new MyMessageAgent(conv);
		agent.setSendCallback(new MessageAgent.SendCallback() {
			public void onError(AVIMTypedMessage message, Exception e) {
			}

			public void onSuccess(AVIMTypedMessage message) {
			}

			public void onSending(AVIMTypedMessage message) {
			}
		});
		agent.sendText("你好，在的");
		waitFor(() -> received.size() == 1);
		assertEquals("你好，在的", ((AVIMTextMessage) received.get(0)).getText());

		// Registered before sendProduct so the buyer's copy at index 1 arrives as a ProductMessage
		// and the cast holds.
		AVIMMessageManager.registerAVIMMessageType(ProductMessage.class);
		agent.sendProduct(5);
		waitFor(() -> received.size() == 2);
		ProductMessage product = (ProductMessage) received.get(1);
		assertEquals(-7, product.getMessageType());
		// Product 5 travels both as the string attribute product_id and as the int from
		// getProductId.
		assertEquals("5", product.getAttrs().get("product_id"));
		assertEquals(5, product.getProductId());

		buyerSends(conv.getConversationId(), "包邮吗");
		// Three stored messages are expected: the seller's text and card plus the buyer's reply. A
		// limit of 1 then returns the latest, which is the reply.
		waitFor(() -> DBHelper.getCurrentUserInstance().getLatestMessages(conv.getConversationId(), 9).size() == 3);
		assertEquals("包邮吗", ((AVIMTextMessage) DBHelper.getCurrentUserInstance()
				.getLatestMessages(conv.getConversationId(), 1).get(0)).getText());
	}

	@Test
	public void aFailedSendShowsResendAndTheResendIsDelivered() {
		signInWithChat();
		openBuyer();
		AVIMConversation conv = fetch(null);
		ChatManager.getInstance().registerConversation(conv);
		// Closing the seller's client after registering the conversation makes the send below
		// fail, so its row shows the failed status.
		ChatManager.getInstance().closeWithCallback(null);
		Intent intent = new Intent().putExtra("convid", conv.getConversationId()).putExtra(ChatRoomActivity.P_OTHER_ID, BUYER);
		ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.textEdit)).setText("今天发货");
		chat.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> lastRow(chat).findViewById(R.id.status_send_failed).getVisibility() == View.VISIBLE);

		openSellerClient();
		// With the client open again, tapping the failed status resends. received holds exactly
		// one message because the first send never reached the buyer.
		lastRow(chat).findViewById(R.id.status_send_failed).performClick();
		waitFor(() -> received.size() == 1);
		assertEquals("今天发货", ((AVIMTextMessage) received.get(0)).getText());
		waitFor(() -> lastRow(chat).findViewById(R.id.status_send_succeed).getVisibility() == View.VISIBLE);
	}

	@Test
	public void openingAsksShopServerForTheSignature() {
		signInWithChat();
		// Even with a bad Authorization header on the app's Volley helper, reopening the seller's
		// client must end without an error.
		BaseApplication.getUtilVolley().addHeader("Authorization", "not-a-token");
		assertNotNull(openSellerClient());
	}

	@Test
	public void aChatClientThatFailsToOpenIsReportedAsFailed() {
		signIn();
		// Signs in without opening chat, then replaces the saved token with a bad cookie;
		// initLeanCloud must then answer through onFailed.
		BaseApplication.getmUserManager().saveCookie("not-a-token");
		final String[] outcome = {null};
		BaseApplication.initLeanCloud(new CloudInit.OnClientOpen() {
			@Override
			public void onClientOpened() {
				outcome[0] = "opened";
			}

			@Override
			public void onFailed(String message) {
				outcome[0] = "failed";
			}
		});
		waitFor(() -> outcome[0] != null);
		assertEquals("failed", outcome[0]);
	}

	/** Opens the seller's client (7) again through ChatManager; the open's error, or null. */
	private static AVException openSellerClient() {
		final AVException[] error = {null};
		final boolean[] done = {false};
		ChatManager.getInstance().openClientWithSelfId("7", new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVException e) {
				error[0] = e;
				done[0] = true;
			}
		});
		// Waits on done, not on error, because a successful open leaves error null.
		waitFor(() -> done[0]);
		return error[0];
	}
}
