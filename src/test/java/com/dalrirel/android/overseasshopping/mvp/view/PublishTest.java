/*
 * Robolectric tests drive the photo publish form from a two-photo album pick, through its name,
 * description, category, price, count, property and spec rows, to the finish button, then check
 * the product that the test server's snapshot holds. Each sub-screen is handled the same way: the
 * test takes the intent the form started, builds that screen with it, and feeds the screen's
 * result back to the form with receiveResult. The first test follows the published product on to
 * the success, details and main screens. The other two cover a refused spec, the form's own
 * checks, a failed request and the back dialog.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.extra.customviews.DEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;


public class PublishTest extends AppTest {

	/** Album, two photos, the cover cropped: the publish form. */
	private PhotoPublishActivity form() throws Exception {
		// Signing in comes first, because the album and the publish requests run as the seller.
		signInWithChat();
		GridView grid = PhotosTest.openBucket(2, "Download");
		// Both photos are picked in grid order, and the first becomes the cover that is later
		// checked for its square crop.
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		Activity screen = (Activity) grid.getContext();
		// The next button leads to the crop step, and clip finishes it and returns the publish
		// form.
		screen.findViewById(R.id.next).performClick();
		return PhotosTest.clip(screen);
	}

	/** Taps a row of the form, fills the screen it opens and hands back its result. */
	private static void edit(PhotoPublishActivity form, int row, Class<? extends Activity> type, int edit, String text) {
		form.findViewById(row).performClick();
		// This takes the intent the row tap queued, so the next call sees only screens started
		// after it.
		Intent intent = shadowOf(form).getNextStartedActivity();
		// The screen is built with the form's own intent, so it starts exactly as the form asked.
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		((EditText) screen.findViewById(edit)).setText(text);
		screen.findViewById(R.id.caction_right_textbtn).performClick();
		// The same intent is passed back, so the form matches the result to the request it made.
		shadowOf(form).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * The spec fields sit inside list rows, not the activity, so the parent may be either a row
	 * View or an Activity.
	 */
	private static void set(Object parent, int id, String text) {
		View view = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		((DEditText) view).getEditText().setText(text);
	}

	/** A variant's stock item: "count backorderable". */
	/** Name, description and a category picked (as the category screen answers) for "Tea set". */
	private static void describe(PhotoPublishActivity form) {
		edit(form, R.id.name, EditProductName.class, R.id.editname_edit, "Tea set");
		edit(form, R.id.description, EditDescriptionActivity.class, R.id.editintroduce_edit, "Four cups");
		form.findViewById(R.id.category).performClick();
		// The category screen is not built here; its answer, a category named Tea with id 1, is
		// handed straight to the form.
		Intent pick = new Intent().putExtra("KEY_CATEGORY", "Tea").putExtra("KEY_CATEGORY_ID", 1);
		// This also takes the started category intent off the queue, so later
		// getNextStartedActivity calls don't see it.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 103, pick);
	}

	/**
	 * Only the first stock item of the variant is read; count 3 with backorderable true gives "3
	 * true".
	 */
	private static String stock(JsonElement variant) {
		JsonObject item = variant.getAsJsonObject().getAsJsonArray("stock_items").get(0).getAsJsonObject();
		return item.get("count_on_hand").getAsInt() + " " + item.get("backorderable").getAsBoolean();
	}

	/**
	 * This reads the message of the newest alert dialog, which is where the form's checks report a
	 * refusal.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aPublishedProductIsOnSaleWithItsSpecs() throws Exception {
		PhotoPublishActivity form = form();
		edit(form, R.id.name, EditProductName.class, R.id.editname_edit, "Tea set");
		edit(form, R.id.description, EditDescriptionActivity.class, R.id.editintroduce_edit, "Four cups");

		form.findViewById(R.id.category).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		// Unlike describe, this uses the real category screen, which loads its list from the
		// server before a row can be picked.
		Activity classify = Robolectric.buildActivity(ProductClassifyActivity.class, intent).setup().get();
		ListView categories = (ListView) classify.findViewById(R.id.classify_list);
		waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
		categories.getAdapter().getView(0, null, categories).performClick();
		// Lets 300 ms of the clock run after the pick, before the screen's result is read.
		runFor(300);
		shadowOf(form).receiveResult(intent, shadowOf(classify).getResultCode(), shadowOf(classify).getResultIntent());
		// The form shows the category text that the picked row showed.
		assertEquals(text(classify, R.id.text), text(form, R.id.categoryText));

		set(form, R.id.priceText, "12.5");
		set(form, R.id.countText, "3");
		// The property area is opened before the material field inside it is filled.
		form.findViewById(R.id.propertyLayout).performClick();
		set(form, R.id.materialEdit, "Porcelain");
		// Two taps add two spec rows. Only the second row gets its own count, so the first keeps
		// the form's values.
		form.findViewById(R.id.addDimensions).performClick();
		form.findViewById(R.id.addDimensions).performClick();
		ListView specs = (ListView) form.findViewById(R.id.dimensionsList);
		View one = specs.getAdapter().getView(0, null, specs), two = specs.getAdapter().getView(1, null, specs);
		set(one, R.id.dimensionsEdit, "Blue");
		set(two, R.id.dimensionsEdit, "Red");
		set(two, R.id.countText, "5");
		// Two quick taps on finish; the loop below proves that only one product is created.
		form.findViewById(R.id.finish).performClick();
		form.findViewById(R.id.finish).performClick();

		PublishSuccessActivity success = next(form, PublishSuccessActivity.class);
		JsonObject product = null;
		// Every product is scanned by name, so a second "Tea set" would fail the check.
		for (JsonElement p : server.snapshot().getAsJsonArray("products")) {
			if (p.getAsJsonObject().get("name").getAsString().equals("Tea set")) {
				assertEquals(null, product); // a double tap publishes once
				product = p.getAsJsonObject();
			}
		}
		assertEquals(2, product.getAsJsonObject("master").getAsJsonArray("images").size());
		String cover = product.getAsJsonObject("master").getAsJsonArray("images").get(0).getAsJsonObject().get("original_url").getAsString();
		// The cover is fetched from the shop server by its original_url, so the test checks the
		// stored image, not the local file.
		BufferedImage served = ImageIO.read(new URL("http://shop.example/" + cover));
		assertEquals(served.getWidth(), served.getHeight()); // the square crop, not the tall photo
		// The typed price "12.5" comes back as "12.50", and the material is stored under the
		// property name "材质".
		assertEquals("12.50 [\"材质\",\"Porcelain\"]", product.get("price").getAsString() + " ["
				+ product.getAsJsonArray("product_properties").get(0).getAsJsonObject().get("property_name") + ","
				+ product.getAsJsonArray("product_properties").get(0).getAsJsonObject().get("value") + "]");
		JsonElement blue = product.getAsJsonArray("variants").get(0), red = product.getAsJsonArray("variants").get(1);
		assertEquals("3 true", stock(blue)); // the first row takes the form's count and presale
		// The second spec row set its own count of 5, and it is not backorderable.
		assertEquals("5 false", stock(red));

		// The photo popup brings up a mask view behind it, and closing the popup must hide the
		// mask again.
		success.findViewById(R.id.successs_add).performClick(); // add another: the photo popup
		assertEquals(View.VISIBLE, success.findViewById(R.id.mask).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(View.GONE, success.findViewById(R.id.mask).getVisibility());
		success.findViewById(R.id.successs_preview).performClick();
		ProductDetailsActivity details = next(success, ProductDetailsActivity.class);
		waitFor(() -> text(details, R.id.product_name).equals("Tea set"));
		assertTrue(text(details, R.id.product_price).contains("12.5"));
		ListView types = (ListView) details.findViewById(R.id.types_id);
		// The details screen joins the spec values into one text, each followed by "；".
		assertEquals("Blue；Red；", ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.type_val_id)).getText());

		success.findViewById(R.id.caction_close).performClick();
		MainActivity main = next(success, MainActivity.class); // the product tab, on sale first
		ListView onSale = (ListView) main.findViewById(R.id.list);
		waitFor(() -> onSale.getAdapter() != null && onSale.getAdapter().getCount() > 0);
		// The list has header views, so the first product is at getHeaderViewsCount(), not at 0.
		assertEquals("Tea set", ((Product) onSale.getAdapter().getItem(onSale.getHeaderViewsCount())).getName());
	}

	@Test
	public void afterAFailedSpecIsRemovedThePublishSetsTheProductsOwnStock() throws Exception {
		PhotoPublishActivity form = form();
		describe(form);
		set(form, R.id.priceText, "12.5");
		set(form, R.id.countText, "4");
		form.findViewById(R.id.addDimensions).performClick();
		ListView specs = (ListView) form.findViewById(R.id.dimensionsList);
		set(specs.getAdapter().getView(0, null, specs), R.id.dimensionsEdit, " "); // a blank spec: the server refuses it
		form.findViewById(R.id.finish).performClick();
		// The server refuses the blank spec, and the form shows its network error toast.
		waitFor(() -> "网络异常".equals(toast()));

		specs.getAdapter().getView(0, null, specs).findViewById(R.id.deleteButton).performClick();
		// A second of clock passes before finish is tapped again, as after each refusal in the
		// checks test.
		runFor(1000);
		form.findViewById(R.id.finish).performClick();
		next(form, PublishSuccessActivity.class);
		JsonArray products = server.snapshot().getAsJsonArray("products");
		// The newest product is the last one in the snapshot.
		JsonObject product = products.get(products.size() - 1).getAsJsonObject();
		assertEquals("Tea set 4 true", product.get("name").getAsString() + " " + stock(product.get("master")));
	}

	@Test
	public void checksStopThePublishAndBackAsksFirst() throws Exception {
		PhotoPublishActivity form = form();
		// The product count is taken now, to show later that no refused publish added one.
		int products = server.snapshot().getAsJsonArray("products").size();
		form.findViewById(R.id.finish).performClick();
		// With no name given, finish is stopped by a dialog before any request is sent.
		assertEquals("请添加商品名称后发布", alert());
		runFor(1000);

		describe(form);
		set(form, R.id.priceText, "0");
		form.findViewById(R.id.finish).performClick();
		assertEquals("价格不能小于0.01元", alert());
		runFor(1000);
		set(form, R.id.priceText, ".");
		form.findViewById(R.id.finish).performClick();
		assertEquals("价格不能小于0.01元", alert());
		runFor(1000);
		assertEquals(products, server.snapshot().getAsJsonArray("products").size());

		BaseApplication.getUtilVolley().addHeader("Authorization", "expired"); // the first call fails
		set(form, R.id.priceText, "12.5");
		form.findViewById(R.id.finish).performClick();
		waitFor(() -> "网络异常".equals(toast()));
		// After the failed request, finish can be tapped again.
		assertTrue(form.findViewById(R.id.finish).isEnabled());

		// Back on an edited form asks first, and confirming leads to MainActivity.
		form.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃已编辑内容", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivity main = next(form, MainActivity.class);
		assertTrue(form.isFinishing());
		// The main screen is opened on tab position 3 through the "keybundle" extra.
		assertEquals(3, main.getIntent().getBundleExtra("keybundle").getInt("KEY_TAB_POSITION"));
		// Leaving the form empties the helper's list of stored image paths.
		assertEquals(0, PhotoUploadHelper.getImageSdUrl().size());
	}
}
