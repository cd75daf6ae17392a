/*
 * Drives the chat screens as the seller would. The message tab lists a buyer's new conversation
 * and opens it. The chat shows the product header and text and image rows, and sends replies. The
 * product chooser and the video recorder hand their results back as messages, while the card
 * adapter, product details and the message centre are checked on their own. Screens are built with
 * Robolectric and advanced by waitFor, next, runFor and simulated clicks and touches.
 */
package com.avoscloud.leanchatconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatconversation.activity.ChatRoomActivity;
import com.avoscloud.leanchatconversation.activity.MessageCentreActivity;
import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.avoscloud.leanchatconversation.activity.SelectProductActivity;
import com.avoscloud.leanchatconversation.adapter.MyChatMessageAdapter;
import com.avoscloud.leanchatconversation.bean.Product;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.activity.ImageBrowserActivity;
import com.avoscloud.leanchatlib.activity.RecordVideoActivity;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatScreensTest extends ChatTest {
	/**
	 * Expected display name of buyer 12, both in the tab's row and in the chat's title.
	 */
	private static final String NICKNAME = "小王爱买买买";

	/** The seller on the message tab, a buyer's first message about product 5, and its chat opened from the tab. */
	private ChatRoomActivity chatFromMessageTab() {
		signInWithChat();
		openBuyer();
		Bundle tab = new Bundle();
		// Tab position 1, passed under the keybundle extra that PageChange uses, opens
		// MainActivity on its message list.
		tab.putInt("KEY_TAB_POSITION", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("keybundle", tab)).setup().get();
		Map<String, Object> attrs = new HashMap<String, Object>();
		// The buyer creates the conversation with product 5 as an attribute, which the chat later
		// shows as its header card.
		attrs.put("product_id", "5");
		final AVIMConversation[] conv = {null};
		buyer.createConversation(Arrays.asList("7"), attrs, new AVIMConversationCreatedCallback() {
			@Override
			public void done(AVIMConversation c, AVException e) {
				conv[0] = c;
			}
		});
		waitFor(() -> conv[0] != null);
		buyerSends(conv[0].getConversationId(), "你好，有货吗");

		ListView list = (ListView) main.findViewById(R.id.convList);
		// The row's name is waited for along with the count before the other fields of row 0 are
		// read.
		waitFor(() -> list.getAdapter().getCount() == 1 && NICKNAME.equals(rowText(list, 0, R.id.recent_teim_text)));
		assertEquals("你好，有货吗", rowText(list, 0, R.id.recent_msg_text));
		assertEquals("1", rowText(list, 0, R.id.recent_unread));
		// Clicking row 0 starts ChatRoomActivity; next then takes that intent from main's started
		// activities and builds the screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ChatRoomActivity chat = next(main, ChatRoomActivity.class);
		waitFor(() -> NICKNAME.equals(text(chat, R.id.ohter_name)));
		return chat;
	}

	@Test
	public void aBuyersMessageShowsInTheTabAndTheSellerAnswersInTheChat() throws Exception {
		ChatRoomActivity chat = chatFromMessageTab();
		// The last row is the buyer's message; row 0 holds the product card.
		assertEquals("你好，有货吗", ((TextView) lastRow(chat).findViewById(R.id.textContent)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.messageListView);
		View header = list.getAdapter().getView(0, null, list);
		// The card fills in once product 5's details are fetched, so its name is waited for before
		// the price is read.
		waitFor(() -> "保温杯 480ml".equals(((TextView) header.findViewById(R.id.textContent)).getText().toString()));
		assertEquals("￥219.00", ((TextView) header.findViewById(R.id.price_text)).getText().toString());

		((EditText) chat.findViewById(R.id.textEdit)).setText("有的，今天发货");
		chat.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> received.size() == 1);
		assertEquals("有的，今天发货", ((AVIMTextMessage) received.get(0)).getText());

		// The buyer answers in the conversation id taken from the seller's message it received.
		buyerSends(((AVIMTextMessage) received.get(0)).getConversationId(), "好的，谢谢");
		waitFor(() -> "好的，谢谢".equals(((TextView) lastRow(chat).findViewById(R.id.textContent)).getText().toString()));

		// An empty temp file is enough, since the test only checks that an image row appears and
		// that tapping it opens ImageBrowserActivity.
		File photo = File.createTempFile("photo", ".png");
		buyer.getConversation(received.get(0).getConversationId()).sendMessage(new AVIMImageMessage(photo.getPath()), null);
		waitFor(() -> lastRow(chat).findViewById(R.id.imageView) != null);
		lastRow(chat).findViewById(R.id.imageView).performClick();
		next(chat, ImageBrowserActivity.class);
	}

	@Test
	public void aChosenProductGoesToTheBuyerAsACard() {
		ChatRoomActivity chat = chatFromMessageTab();
		chat.findViewById(R.id.addProductBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		SelectProductActivity select = Robolectric.buildActivity(SelectProductActivity.class, started.intent).setup().get();
		GridView grid = (GridView) select.findViewById(R.id.product_grid);
		waitFor(() -> grid.getAdapter() != null);

		View tick = null;
		// Finds the tick of product 5's cell. If product 5 is absent, tick stays null and the
		// first click throws.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Product) grid.getAdapter().getItem(i)).getId() == 5) {
				tick = grid.getAdapter().getView(i, null, grid).findViewById(R.id.isselect_icon);
			}
		}
		tick.performClick();
		tick.performClick(); // chosen, then unchosen
		select.findViewById(R.id.select_send_product).performClick();
		// With nothing chosen, sending shows a toast and the result stays cancelled.
		assertEquals("请选择要发送的商品", toast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		tick.performClick();
		select.findViewById(R.id.select_send_product).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The chooser's result intent is handed to the chat as the result of the request it
		// started.
		shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		waitFor(() -> received.size() == 1);
		assertEquals("5", ((ProductMessage) received.get(0)).getAttrs().get("product_id"));
		View card = lastRow(chat);
		waitFor(() -> "保温杯 480ml".equals(((TextView) card.findViewById(R.id.textContent)).getText().toString()));
		assertTrue(((TextView) card.findViewById(R.id.price_text)).getText().toString().contains("219"));
	}

	@Test
	public void aCardReusedForAnotherProductKeepsItWhenTheFirstFetchEndsLate() throws Exception {
		signInWithChat();
		// A plain Activity serves as the adapter's context; no chat screen is built.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MyChatMessageAdapter adapter = new MyChatMessageAdapter(screen, ConversationType.Single, BUYER);
		adapter.setDatas(Arrays.asList(card("5"), card("9")));
		ListView list = new ListView(screen);
		List<String> finished = new ArrayList<String>();
		// Records the URL of each Volley request as it finishes, so the test can tell when product
		// 5's late answer has been handled.
		BaseApplication.getUtilVolley().getRequestQueue().addRequestFinishedListener(r -> finished.add(r.getUrl()));
		// Port 0 picks any free port. Nothing is read or answered on this socket, so a request
		// sent to it stays open.
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); // a server that holds what it is sent
		slow.setSoTimeout(10000);
		// Pointing the proxy port at that socket sends the next request, product 5's fetch for row
		// 0, there.
		System.setProperty("http.proxyPort", "" + slow.getLocalPort());
		View row = adapter.getView(0, null, list);
		// accept waits up to the 10 s timeout for that request to connect.
		Socket first = slow.accept(); // product 5's fetch hangs here
		// Later requests, such as product 9's, go to the shop server again.
		server.useAsProxy();
		// Passing row as convertView reuses it for position 1, as a scrolled list would.
		adapter.getView(1, row, list); // scrolled: the row now shows the card of product 9
		TextView name = (TextView) row.findViewById(R.id.textContent);
		waitFor(() -> "白巧克力饼干".equals(name.getText().toString()));
		slow.close();
		// Closing both sockets ends product 5's request. Once the listener sees its URL, the name
		// must still be product 9's.
		first.close(); // only now does product 5's fetch end
		waitFor(() -> finished.stream().anyMatch(url -> url.endsWith("api/products/5")));
		assertEquals("白巧克力饼干", name.getText().toString());
	}

	@Test
	public void aProductThatCannotBeHadStopsTheDetailsSpinner() {
		signInWithChat();
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent().putExtra(ProductDetailsActivity.P_PRODUCT_ID, 999)).setup().get();
		// Product 999 must end with the spinner gone and the failure toast shown.
		waitFor(() -> details.findViewById(R.id.mprogressbar).getVisibility() == View.GONE);
		assertEquals("请求失败", toast());
	}

	@Test
	public void aClosedChatIsNotKeptByItsMessageHandler() {
		signInWithChat();
		AVIMConversation conv = fetch(null);
		ChatManager.getInstance().registerConversation(conv);
		Intent intent = new Intent().putExtra("convid", conv.getConversationId()).putExtra(ChatRoomActivity.P_OTHER_ID, BUYER);
		ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
		// Only a weak reference is kept, so once the controller is dropped the screen can be
		// collected if nothing else holds it.
		WeakReference<ChatRoomActivity> chat = new WeakReference<ChatRoomActivity>(controller.get());
		waitFor(() -> NICKNAME.equals(text(chat.get(), R.id.ohter_name)));
		// Destroying the screen and dropping the controller removes the test's own strong
		// references.
		controller.pause().stop().destroy();
		controller = null;
		waitFor(() -> {
			// gc runs on each poll until the reference clears, or waitFor fails after 10 s.
			System.gc();
			return chat.get() == null;
		});
	}

	@Test
	public void aRecordedVideoIsSentAndATooShortOneIsNot() {
		ChatRoomActivity chat = chatFromMessageTab();
		chat.findViewById(R.id.addVideoBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		RecordVideoActivity record = Robolectric.buildActivity(RecordVideoActivity.class, started.intent).setup().get();
		View shoot = record.findViewById(R.id.shoot_button);
		touch(shoot, MotionEvent.ACTION_DOWN);
		// Releasing right after pressing is too short, which gives a toast and no result.
		touch(shoot, MotionEvent.ACTION_UP);
		assertEquals("视频录制时间太短", toast());

		touch(shoot, MotionEvent.ACTION_DOWN);
		// The looper clock runs 3 s while the button is held.
		runFor(3000);
		touch(shoot, MotionEvent.ACTION_UP);
		runFor(10);
		// The positive button of the latest dialog is clicked, after which the recorder must have
		// set RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runFor(10);
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(record).getResultIntent());
		waitFor(() -> received.size() == 1);
		assertTrue(received.get(0) instanceof AVIMVideoMessage);
	}

	@Test
	public void theMessageCentreShowsItsListAndGoesBack() {
		MessageCentreActivity centre = Robolectric.buildActivity(MessageCentreActivity.class).setup().get();
		assertEquals(0, ((ListView) centre.findViewById(R.id.message_centre_list)).getAdapter().getCount());
		centre.findViewById(R.id.message_list_back).performClick();
		assertTrue(centre.isFinishing());
	}

	/**
	 * A text message with only an id and a product_id attribute, used as a product card row.
	 */
	private static AVIMTextMessage card(String productId) {
		AVIMTextMessage msg = new AVIMTextMessage();
		msg.setMessageId("card-" + productId);
		msg.setAttrs(Collections.<String, Object>singletonMap("product_id", productId));
		return msg;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}

	private static String rowText(ListView list, int position, int id) {
		// A fresh row is built on each call, with no convert view.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
