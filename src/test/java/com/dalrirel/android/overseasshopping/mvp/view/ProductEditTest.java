/*
 * Edits a product through ProductEditActivity and checks the results in the server's state
 * snapshot and in the app's screens. productTab() comes from the launcher to the main screen's
 * product tab. row() waits for a product row by its name, and child() picks a list's child,
 * counting negative indexes from the end. save() repeats taps spaced more than 1 s apart until a
 * dialog shows, and waitForStart() waits for the return to MainActivity. Media answers the media
 * store's scan call so a camera start with an output file can go ahead.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.presenter.FragmentProductPresenter;
import com.extra.customviews.DEditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ProductEditTest extends AppTest {

	/** The media store's file scan, which a camera start with a file as output asks for at this target SDK. */
	public static class Media extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The scan answer is the file URI of the path passed as arg; the other methods answer
			// null or 0.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Signed in, from the launcher (which opens the chat client) to the main screen's product tab. */
	private ActivityController<MainActivity> productTab() {
		signIn();
		Activity start = Robolectric.buildActivity(StartActivty.class).setup().get();
		// Time is run forward 300 ms per check until the launcher has started its next screen;
		// peeking leaves that intent in place for the line that takes it.
		waitFor(() -> {
			runFor(300);
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		// The launcher's intent doesn't open the product tab, so the tab button is clicked.
		main.get().findViewById(R.id.tabProduct).performClick();
		return main;
	}

	/** The product list's row of that name, once loaded. */
	private static View row(Activity main, String name) {
		// A one-element array lets the lambda hand out the row it found, since a captured local
		// can't be reassigned.
		View[] row = new View[1];
		waitFor(() -> {
			ViewGroup list = (ViewGroup) main.findViewById(R.id.list);
			// The list is null until the product screen is built, which skips the loop; if several
			// rows match, the last one wins.
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				TextView n = (TextView) list.getChildAt(i).findViewById(R.id.name);
				if (n != null && name.equals(n.getText().toString())) row[0] = list.getChildAt(i);
			}
			return row[0] != null;
		});
		return row[0];
	}

	private static void type(View field, String text) {
		((DEditText) field).getEditText().setText(text);
	}

	private static View child(Activity a, int listId, int index) {
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		runFor(50);
		// A negative index counts back from the end: -1 with five children gives child 4, such as
		// the grid's add cell.
		return list.getChildAt(index < 0 ? list.getChildCount() + index : index);
	}

	private static File image(File f) throws Exception {
		// A 70 x 90 PNG, sized the same as the cover pick in PhotosTest, which goes to the server
		// without a crop.
		ImageIO.write(new BufferedImage(70, 90, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private JsonObject product(int id) {
		// Products are found by position, so ids must run from 1 in the snapshot's order.
		return server.snapshot().getAsJsonArray("products").get(id - 1).getAsJsonObject();
	}

	/** count_on_hand of each spec on the server. */
	private String stock(int product) {
		String out = "";
		for (JsonElement v : product(product).getAsJsonArray("variants")) {
			// Only each variant's first stock item is read; counts 20 and 7 give "20 7".
			out += v.getAsJsonObject().getAsJsonArray("stock_items").get(0).getAsJsonObject().get("count_on_hand").getAsInt() + " ";
		}
		return out.trim();
	}

	@Test
	public void editingNamePricePropertyPhotoAndSpecsSavesThemAndThePreviewShowsThem() throws Exception {
		ActivityController<MainActivity> main = productTab();
		row(main.get(), "氨基酸洗面奶").findViewById(R.id.button).performClick();
		ActivityController<ProductEditActivity> ctl = Robolectric.buildActivity(ProductEditActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		ProductEditActivity edit = ctl.get();

		edit.findViewById(R.id.name).performClick();
		EditProductName name = next(edit, EditProductName.class);
		((TextView) name.findViewById(R.id.editname_edit)).setText("氨基酸洁面乳");
		name.findViewById(R.id.caction_right_textbtn).performClick();
		// The name screen's result is handed back to the edit form by hand, with its own intent,
		// result code and result intent.
		shadowOf(edit).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		type(edit.findViewById(R.id.priceText), "66");
		type(edit.findViewById(R.id.materialEdit), "纯棉");

		// a photo from the camera, through the grid's "+" cell and the popup
		Robolectric.setupContentProvider(Media.class, "media");
		child(edit, R.id.gridView, -1).findViewById(R.id.image).performClick();
		// The popup is taken from the presenter, and its takePhoto row starts the camera.
		edit.mProductPresenter.getmPopWindow().getContentView().findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivity();
		image(new File(FragmentProductPresenter.mTakePhotoUrl));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera result makes the form start itself again; newIntent delivers that intent to
		// the same activity.
		ctl.newIntent(shadowOf(edit).getNextStartedActivity());

		// the second spec is deleted at once; the first one gets a new count
		type(child(edit, R.id.dimensionsList, 0).findViewById(R.id.countText), "25");
		// Deleting a spec goes to the server at once, leaving one variant before any save.
		child(edit, R.id.dimensionsList, 1).findViewById(R.id.deleteButton).performClick();
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(1, product(1).getAsJsonArray("variants").size());

		save(edit);
		Intent back = waitForStart(edit);
		assertEquals("更新成功", toast());
		// The one spec left carries the new count and the new price.
		assertEquals("25", stock(1));
		assertEquals("66.00", product(1).getAsJsonArray("variants").get(0).getAsJsonObject().get("price").getAsString());

		main.newIntent(back);
		// The row's container opens the preview, and the button opens the edit form.
		row(main.get(), "氨基酸洁面乳").findViewById(R.id.container).performClick();
		ProductDetailsActivity preview = next(main.get(), ProductDetailsActivity.class);
		waitFor(() -> "氨基酸洁面乳".equals(text(preview, R.id.product_name)));
		assertEquals("¥66.00", text(preview, R.id.product_price));
		assertEquals(4, ((ViewGroup) preview.findViewById(R.id.details_picture)).getChildCount());
		ListView types = (ListView) preview.findViewById(R.id.types_id);
		assertEquals("120g；", text(types.getAdapter().getView(0, null, types), R.id.type_val_id));

		// the property shows when the product is edited again
		row(main.get(), "氨基酸洁面乳").findViewById(R.id.button).performClick();
		ProductEditActivity again = next(main.get(), ProductEditActivity.class);
		// DEditText.getText returns the text shown in the material field.
		assertEquals("纯棉", ((DEditText) again.findViewById(R.id.materialEdit)).getText());
	}

	/** Taps save; a tap within 1 s of an accepted one (of any test: the time is static) is ignored. */
	private static void save(Activity edit) {
		// The first pass always taps; later passes tap again only while the latest dialog isn't
		// showing, and stop after ten taps. Each tap follows 1100 ms of run time, so it lies more
		// than 1 s after the one before.
		for (int i = 0; i < 10 && (i == 0 || !ShadowDialog.getLatestDialog().isShowing()); i++) {
			runFor(1100);
			edit.findViewById(R.id.finish).performClick();
		}
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private static Intent waitForStart(Activity from) {
		Intent[] started = new Intent[1];
		// The started intent is consumed, and it must target MainActivity.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@Test
	public void aDeletedPhotoAndANewCoverGoToTheServerAtOnceAndASaveEndsAfterAllItsRequests() throws Exception {
		ActivityController<MainActivity> ctl = productTab();
		MainActivity main = ctl.get();
		row(main, "氨基酸洗面奶").findViewById(R.id.button).performClick();
		ProductEditActivity edit = next(main, ProductEditActivity.class);
		JsonElement cover = product(1).getAsJsonObject("master").getAsJsonArray("images").get(0).getAsJsonObject().get("id");

		// Deleting grid cell 2 goes to the server at once, leaving two master images.
		child(edit, R.id.gridView, 2).findViewById(R.id.delete).performClick();
		waitFor(() -> product(1).getAsJsonObject("master").getAsJsonArray("images").size() == 2);
		child(edit, R.id.gridView, 0).findViewById(R.id.image).performClick();
		PhotoEditWatchActivity watch = next(edit, PhotoEditWatchActivity.class);
		assertEquals("封面", text(watch, R.id.title));
		watch.findViewById(R.id.bottom).performClick();
		Intent pick = shadowOf(watch).getNextStartedActivity();
		// The new cover keeps the first image's id on the server while its "v" becomes 2.
		shadowOf(watch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(new File(edit.getCacheDir(), "cover.png")))));
		ProductEditActivity again = next(watch, ProductEditActivity.class);
		JsonObject first = product(1).getAsJsonObject("master").getAsJsonArray("images").get(0).getAsJsonObject();
		assertEquals(cover, first.get("id"));
		assertEquals(2, first.get("v").getAsInt());

		// nothing changed: back to the product tab at once, with no request
		String before = toast();
		// With nothing edited, a save must send no request: the toast stays as before and the
		// product's JSON stays equal.
		JsonObject unchanged = product(1);
		save(again);
		ctl.newIntent(waitForStart(again));
		assertEquals(before, toast());
		assertEquals(unchanged, product(1));

		// a new price updates every spec, whose stock the screen sends after each spec's own answer
		row(main, "氨基酸洗面奶").findViewById(R.id.button).performClick();
		ProductEditActivity third = next(main, ProductEditActivity.class);
		type(third.findViewById(R.id.priceText), "70");
		// The price applies to every spec, and only the second spec's count changes, so stock
		// reads "20 7" with the first spec's 20 kept.
		type(child(third, R.id.dimensionsList, 1).findViewById(R.id.countText), "7");
		save(third);
		waitForStart(third);
		assertEquals("更新成功", toast());
		assertEquals("20 7", stock(1));
	}

	@Test
	public void aProductWithNoPhotoSavesAndItsFirstAddedPhotoIsUploaded() throws Exception {
		// The server restarts with its seed changed so the product has no images.
		restartServerWithSeed("\"images\":3,\"stock\":[0,false]", "\"images\":0,\"stock\":[0,false]");
		ActivityController<MainActivity> main = productTab();
		row(main.get(), "氨基酸洗面奶").findViewById(R.id.button).performClick();
		ProductEditActivity edit = next(main.get(), ProductEditActivity.class);
		type(edit.findViewById(R.id.priceText), "66");
		save(edit);
		main.newIntent(waitForStart(edit));
		assertEquals("66.00", product(1).getAsJsonArray("variants").get(0).getAsJsonObject().get("price").getAsString());

		// a photo from the album, through the grid's "+" cell and the popup
		row(main.get(), "氨基酸洗面奶").findViewById(R.id.button).performClick();
		ActivityController<ProductEditActivity> ctl = Robolectric.buildActivity(ProductEditActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		Robolectric.setupContentProvider(PhotosTest.Gallery.class, MediaStore.AUTHORITY);
		PhotosTest.Gallery.ROWS.clear();
		// One album row in a "Download" bucket, so PhotosTest.grid taps the album before the grid.
		PhotosTest.Gallery.ROWS.add(new Object[] {image(new File(ctl.get().getCacheDir(), "box.png")).getPath(), "1", "Download"});
		child(ctl.get(), R.id.gridView, -1).findViewById(R.id.image).performClick();
		ctl.get().mProductPresenter.getmPopWindow().getContentView().findViewById(R.id.photo).performClick();
		GridView album = PhotosTest.grid(ctl.get());
		album.getChildAt(0).performClick();
		album.getRootView().findViewById(R.id.next).performClick();
		// The grid's next button starts the edit form again; that intent goes to the same
		// activity, and the save then uploads the photo as the product's only image.
		ctl.newIntent(shadowOf((Activity) album.getContext()).getNextStartedActivity());
		save(ctl.get());
		waitForStart(ctl.get());
		assertEquals(1, product(1).getAsJsonObject("master").getAsJsonArray("images").size());
	}
}
