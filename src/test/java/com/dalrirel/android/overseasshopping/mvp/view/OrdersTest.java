/*
 * Drives the order tab of the main screen under Robolectric against the stub shop server, along
 * with the screens it opens: details, price edit, shipment and remark. A single MainActivity per
 * test is built lazily by tab(), which switches the order pager to one state page and waits for
 * its list to load. Row helpers build fresh views from the list adapter instead of reading
 * on-screen children. Results of child screens are handed back manually through back(). The
 * server's resulting state is checked in snapshot JSON by order number.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.OrderDetailsProductListAdapter;
import com.dalrirel.android.overseasshopping.adapter.OrderListAdapter;
import com.dalrirel.android.overseasshopping.mvp.model.Order;
import com.dalrirel.android.overseasshopping.mvp.model.OrderLineItem;
import com.extra.customviews.AutoCompleteDEditText;
import com.extra.customviews.DEditText;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class OrdersTest extends AppTest {
	/**
	 * Child indexes in the order_page_tab strip; they also index the labels array in the paging
	 * test.
	 */
	private static final int PAYMENT = 0, DELIVERY = 1, RECEIVE = 2, COMPLETE = 3;
	/**
	 * Built on the first tab() call and reused, so tests can see the lists refresh after child
	 * screens return.
	 */
	private MainActivity main;

	/** The order tab's list on the given page, once loaded. */
	private ListView tab(final int index) {
		if (main == null) {
			signIn();
			Bundle keys = new Bundle();
			keys.putInt("KEY_TAB_POSITION", 2);
			main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("keybundle", keys)).setup().get();
		}
		// "tab2" is the fragment tag of the main screen's tab at position 2, the one opened above.
		View host = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
		((ViewGroup) host.findViewById(R.id.order_page_tab)).getChildAt(index).performClick();
		ViewPager pager = (ViewPager) host.findViewById(R.id.order_view_pager);
		// The adapter is asked for the item at the pager's current index; the wait below needs
		// that page's view with its loading view gone.
		final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		waitFor(() -> page.getView() != null && page.getView().findViewById(R.id.lib_loadingView).getVisibility() == View.GONE);
		return (ListView) page.getView().findViewById(android.R.id.list);
	}

	private static int rows(ListView list) {
		// A ListView with footers returns an adapter whose count includes them, so they are
		// subtracted to leave the order rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int row) {
		// A null convertView makes the adapter build a new row bound to that position, independent
		// of what the list has laid out.
		return list.getAdapter().getView(row, null, list);
	}

	private static String number(ListView list, int row) {
		return ((Order) list.getAdapter().getItem(row)).getNumber();
	}

	private static String total(ListView list, int row) {
		return ((TextView) row(list, row).findViewById(R.id.order_total)).getText().toString();
	}

	/** The shipment screen, from the button of the first order awaiting delivery. */
	private ShipmentActivity openShipment() {
		row(tab(DELIVERY), 0).findViewById(R.id.order_button).performClick();
		return next(main, ShipmentActivity.class);
	}

	private OrderDetailActivity detail(int tab, int row) {
		row(tab(tab), row).performClick();
		final OrderDetailActivity d = next(main, OrderDetailActivity.class);
		waitFor(() -> d.findViewById(R.id.lib_loadingView).getVisibility() == View.GONE);
		return d;
	}

	/** Gives the closed screen's result to the one that started it. */
	private static void back(Activity from, Activity to) {
		// Robolectric does not deliver a finished activity's result by itself, so the result is
		// fed to the starting activity once the child is finishing.
		waitFor(to::isFinishing);
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private String order(String number, String key) {
		for (JsonElement e : server.snapshot().getAsJsonArray("orders")) {
			// toString of the JSON element keeps the quotes around string values, so callers
			// compare with "\"ready\"".
			if (e.getAsJsonObject().get("number").getAsString().equals(number)) return e.getAsJsonObject().get(key).toString();
		}
		return null;
	}

	private static void type(final ListView list, final int row, int id, String text) {
		// Typed text must reach the rows the list itself has laid out, so this waits until that
		// child exists.
		waitFor(() -> list.getChildCount() > row);
		((DEditText) list.getChildAt(row).findViewById(id)).getEditText().setText(text);
	}

	@Test
	public void eachTabListsItsOrdersTenAPage() {
		// Each entry is tab, rows on the first page, rows after tapping the load-more footer.
		// Pages hold 10 rows, so DELIVERY grows from 10 to 11 and COMPLETE from 10 to 18, while
		// PAYMENT and RECEIVE stay at 2.
		int[][] counts = {{PAYMENT, 2, 2}, {DELIVERY, 10, 11}, {RECEIVE, 2, 2}, {COMPLETE, 10, 18}};
		String[] labels = {"待付款", "待发货", "待收货", "已退货"};
		for (int[] c : counts) {
			ListView list = tab(c[0]);
			assertEquals(c[1], rows(list));
			list.findViewById(R.id.drop_down_list_footer_button).performClick();
			waitFor(() -> rows(list) == c[2]);
			// The last row after paging must show the status label of its tab.
			assertEquals(labels[c[0]], ((TextView) row(list, c[2] - 1).findViewById(R.id.order_status)).getText().toString());
		}
	}

	@Test
	public void aPageThatFailsIsAskedForAgainByTheNextTap() {
		ListView list = tab(DELIVERY);
		String token = BaseApplication.getmUserManager().getToken();
		BaseApplication.getmUserManager().saveCookie("expired");
		View footer = list.findViewById(R.id.drop_down_list_footer_button);
		footer.performClick();
		// The footer is enabled again once the failed request has finished.
		waitFor(footer::isEnabled);
		BaseApplication.getmUserManager().saveCookie(token);
		footer.performClick();
		// The retry must still load the second page, giving 10 + 1 = 11 rows.
		waitFor(() -> rows(list) == 11);
	}

	@Test
	public void aReusedRowOpensTheOrderLastBoundToIt() {
		ListView list = tab(DELIVERY);
		// An order without options whose number differs from row 0's, so a click on the wrong
		// order would show.
		Order noOptions = new Gson().fromJson("{number: 'R160399001', display_total: '¥59.00',"
				+ " line_items: [{quantity: 1, variant: {product_id: 1}}]}", Order.class);
		OrderListAdapter adapter = new OrderListAdapter(main, null,
				new ArrayList<>(Arrays.asList((Order) list.getAdapter().getItem(0), noOptions)), Order.State.DELIVERY);
		// Passing row 0's view as convertView for position 1 mimics list recycling; the click must
		// open the order bound last.
		adapter.getView(1, adapter.getView(0, null, list), list).performClick();
		assertEquals("R160399001", shadowOf(main).getNextStartedActivity().getStringExtra("order_id"));
	}

	@Test
	public void detailsShowConsigneeItemsTotalAndIdPhotos() {
		// The list total is read first so it can be compared with the amount on the details
		// screen.
		String total = total(tab(DELIVERY), 2);
		OrderDetailActivity d = detail(DELIVERY, 2);
		assertEquals("R160302003", text(d, R.id.order_number));
		assertEquals("王小明", text(d, R.id.order_detail_consignee));
		assertEquals(total, text(d, R.id.order_detail_amount));
		assertEquals(2, ((ListView) d.findViewById(R.id.order_detail_list)).getAdapter().getCount());
		d.findViewById(R.id.idcard_image_front).performClick();
		ImagePreviewActivity preview = next(d, ImagePreviewActivity.class);
		assertTrue(preview.getIntent().getStringExtra("img_url").endsWith("uploads/idcards/1/obverse.png"));
	}

	@Test
	public void aReusedItemRowShowsAndOpensTheItemLastBoundToIt() {
		OrderDetailActivity d = detail(DELIVERY, 2);
		ListView items = (ListView) d.findViewById(R.id.order_detail_list);
		OrderLineItem noOptions = new Gson().fromJson("{quantity: 3, variant: {product_id: 8}}", OrderLineItem.class);
		OrderDetailsProductListAdapter adapter = new OrderDetailsProductListAdapter(d,
				new ArrayList<>(Arrays.asList((OrderLineItem) items.getAdapter().getItem(0), noOptions)));
		// Reuses row 0's view for position 1; both the count and the click must follow the second
		// item's quantity 3 and product 8.
		View row = adapter.getView(1, adapter.getView(0, null, items), items);
		assertEquals("×3", ((TextView) row.findViewById(R.id.order_product_count)).getText().toString());
		row.findViewById(R.id.order_product_img).performClick();
		assertEquals(8, shadowOf(d).getNextStartedActivity().getIntExtra(ProductDetailsActivity.P_PRODUCT_ID, 0));
	}

	@Test
	public void tapsBeforeTheOrderHasComeDoNothingAndAFailedLoadSaysSo() {
		row(tab(RECEIVE), 0).performClick();
		// The server is stopped after the tap but before the detail screen is built, so its load
		// fails and no order data arrives.
		server.stop();
		final OrderDetailActivity d = next(main, OrderDetailActivity.class);
		for (int id : new int[] {R.id.order_detail_delivery_tag, R.id.idcard_image_front, R.id.idcard_image_back, R.id.order_detail_comment}) {
			d.findViewById(id).performClick();
		}
		// With no order loaded, none of the four taps starts a screen.
		assertNull(shadowOf(d).getNextStartedActivity());
		waitFor(() -> d.findViewById(R.id.lib_loadingView).getVisibility() == View.GONE);
		assertEquals("网络异常", toast());
	}

	@Test
	public void aNewPriceShowsInTheListAndTheDetails() {
		row(tab(PAYMENT), 0).findViewById(R.id.order_button).performClick();
		EditOrderPriceActivity edit = next(main, EditOrderPriceActivity.class);
		// The price screen shows the list's current total as its default price.
		assertEquals(total(tab(PAYMENT), 0), text(edit, R.id.order_default_price));
		((TextView) edit.findViewById(R.id.edit_price)).setText("88.8");
		edit.findViewById(R.id.caction_right_textbtn).performClick();
		back(main, edit);
		// The typed 88.8 comes back formatted with two decimals; tab() runs inside the wait, so
		// each poll reads the reloaded page.
		waitFor(() -> "¥88.80".equals(total(tab(PAYMENT), 0)));
		assertEquals("¥88.80", text(detail(PAYMENT, 0), R.id.order_detail_amount));
	}

	@Test
	public void shippingNeedsFullRowsAndMovesTheOrderToShipped() {
		ShipmentActivity ship = openShipment();
		ListView rows = (ListView) ship.findViewById(R.id.shipment_list);
		type(rows, 0, R.id.shipment_company, "顺丰速运");
		ship.findViewById(R.id.caction_right_textbtn).performClick();
		// A half-filled row is refused with a toast; no loading dialog and an unchanged shipment
		// state show that no request went out.
		assertEquals("请将物流信息填写完整", toast());
		assertNull(ShadowDialog.getLatestDialog()); // no handle loading: nothing sent
		assertEquals("\"ready\"", order("R160302001", "shipment_state"));

		type(rows, 0, R.id.shipment_number, "SF900");
		// Adds a second row, so the shipment sends two logistics entries.
		ship.findViewById(R.id.add_shipment).performClick();
		type(rows, 1, R.id.shipment_company, "EMS");
		type(rows, 1, R.id.shipment_number, "EA900JP");
		ship.findViewById(R.id.caction_right_textbtn).performClick();
		back(main, ship);
		// The shipped order leaves the delivery list; 11 − 1 = 10 orders remain, which fill the
		// first page again.
		waitFor(() -> rows(tab(DELIVERY)) == 10 && !number(tab(DELIVERY), 0).equals("R160302001"));
		assertEquals("R160302001", number(tab(RECEIVE), 0));
		OrderDetailActivity d = detail(RECEIVE, 0);
		assertEquals("顺丰速运", text(d, R.id.order_transmit_company));
		assertEquals("SF900", text(d, R.id.order_logistics_id));
		// The second row reaches the server as a company and tracking pair.
		assertTrue(order("R160302001", "shipments").contains("{\"company\":\"EMS\",\"tracking\":\"EA900JP\"}"));
		ListView again = (ListView) openShipment().findViewById(R.id.shipment_list);
		waitFor(() -> again.getChildCount() > 0);
		// On a new shipment screen for the next order, the company field offers two suggestions.
		assertEquals(2, ((AutoCompleteDEditText) again.getChildAt(0).findViewById(R.id.shipment_company))
				.getAutoCompleteEditText().getAdapter().getCount());
	}

	@Test
	public void aShipmentThatFailsStaysOnTheScreenAndSaysSo() {
		ShipmentActivity ship = openShipment();
		ListView rows = (ListView) ship.findViewById(R.id.shipment_list);
		type(rows, 0, R.id.shipment_company, "顺丰速运");
		type(rows, 0, R.id.shipment_number, "SF900");
		BaseApplication.getmUserManager().saveCookie("expired");
		ship.findViewById(R.id.caction_right_textbtn).performClick();
		waitFor(() -> "网络异常".equals(toast()));
		assertFalse(ship.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("\"ready\"", order("R160302001", "shipment_state"));
	}

	private static void confirm(Activity d, String title) {
		d.findViewById(R.id.caction_right_textbtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title shows which action the button offered: closing the deal on a delivery order,
		// or confirming receipt on a receive order.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void closingAndFinishingChangeTheStates() {
		OrderDetailActivity d = detail(DELIVERY, 0);
		confirm(d, "确定要关闭此次交易吗？");
		waitFor(() -> "交易关闭".equals(text(d, R.id.order_detail_status)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("\"canceled\"", order("R160302001", "state"));
		// The detail screen is finished and its result handed back, so the main screen refreshes
		// the delivery list.
		d.finish();
		back(main, d);
		waitFor(() -> !number(tab(DELIVERY), 0).equals("R160302001"));

		OrderDetailActivity r = detail(RECEIVE, 0);
		confirm(r, "提示");
		waitFor(() -> "交易完成".equals(text(r, R.id.order_detail_status)));
		// Finishing an order changes its shipment state, while closing changed the order state.
		assertEquals("\"received\"", order("R160303001", "shipment_state"));
	}

	@Test
	public void aDeliveryTagAndARemarkAreSavedAndShownAfterAReload() {
		final OrderDetailActivity d = detail(RECEIVE, 0);
		// a tap before the tags have come shows nothing, so tap until the picker is there
		waitFor(() -> d.getFragmentManager().findFragmentByTag("popwindow") != null
				|| !d.findViewById(R.id.order_detail_delivery_tag).performClick());
		// Lets the picker fragment create its view before its list is read.
		runFor(100);
		DialogFragment pop = (DialogFragment) d.getFragmentManager().findFragmentByTag("popwindow");
		((ListView) pop.getView().findViewById(R.id.popwindow_list)).performItemClick(null, 2, 2);
		assertEquals("已到达国内", text(d, R.id.order_logistics_status));

		d.findViewById(R.id.order_detail_comment).performClick();
		EditRemarkActivity remark = next(d, EditRemarkActivity.class);
		((TextView) remark.findViewById(R.id.order_edit_remark)).setText("周五前发出");
		remark.findViewById(R.id.caction_right_textbtn).performClick();
		back(d, remark);
		waitFor(() -> "周五前发出".equals(text(d, R.id.order_detail_comment)));

		// A new detail screen built from the same intent loads from the server, so both values
		// must have been saved there and not just shown.
		final OrderDetailActivity again = Robolectric.buildActivity(OrderDetailActivity.class, d.getIntent()).setup().get();
		waitFor(() -> "周五前发出".equals(text(again, R.id.order_detail_comment)));
		assertEquals("已到达国内", text(again, R.id.order_logistics_status));
	}
}
