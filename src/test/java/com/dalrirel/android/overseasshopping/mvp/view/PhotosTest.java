/*
 * Drives the product photo flows of the app's screens under Robolectric and checks the picked
 * paths and cover bitmap that PhotoUploadHelper holds afterwards. Gallery is registered under
 * MediaStore's authority and answers queries from the static ROWS list, image() writes real JPEG
 * files, and shoot() answers a camera start by writing the file
 * FragmentProductPresenter.mTakePhotoUrl names. openBucket fills ROWS and then goes through
 * openPopup and grid, from the product tab's add button and popup to the album list and the photo
 * grid. clip() finishes the crop screen to reach the publish form. ROWS is static and is also used
 * by ProductEditTest, so each flow must fill it before grid() reads its first row.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.presenter.FragmentProductPresenter;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.extra.customviews.DEditText;
import com.extra.model.ImageItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class PhotosTest extends AppTest {

	/** The device's gallery: one bucket of MediaStore rows (path, bucket id, bucket name). */
	public static class Gallery extends ContentProvider {
		/**
		 * Each row is written straight into a cursor whose columns are the caller's projection,
		 * and MatrixCursor.addRow throws when a row's length differs from the column count, so the
		 * app's album query must ask for exactly three columns in path, bucket id, bucket name
		 * order.
		 */
		static final List<Object[]> ROWS = new ArrayList<Object[]>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
			// A null projection gets a single row with _ID 1, the same id that call() and the
			// viewer test's content URI end in, so a picked content URI resolves to a row but to
			// no file path.
			if (projection == null) { // a picked photo's own row, from a gallery that gives no file path
				MatrixCursor picked = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
				picked.addRow(new Object[] {1});
				return picked;
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : ROWS) {
				cursor.addRow(row);
			}
			return cursor;
		}
		@Override public Bundle call(String method, String arg, Bundle extras) {
			// Method, arg and extras are ignored: every call answers with the content URI ending
			// in 1, whatever file was scanned.
			Bundle out = new Bundle(); // the camera's output file, scanned
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Writes a real JPEG of w x h. */
	private static String image(File file, int w, int h) throws IOException {
		// The parent directory may not exist yet, such as the Pictures directory or the camera's
		// target folder. mkdirs' result is ignored, and ImageIO.write reports the failure if the
		// file still can't be made.
		file.getParentFile().mkdirs();
		// TYPE_INT_RGB has no alpha channel, which the JPEG writer needs. Only w and h matter to
		// the tests, for example 600 x 800 from the camera, which makes the crop screen produce a
		// square.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file.getAbsolutePath();
	}

	/** The camera app: writes the photo where it was asked to and answers. */
	private static void shoot(Activity host) throws IOException {
		// Taking the next started intent also consumes it, and checking its action makes sure the
		// popup row started the camera rather than the album.
		Intent camera = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The file must exist before the result comes back, because the app reads the path it
		// chose itself; the result carries null data, as with a camera that was given an output
		// file.
		image(new File(FragmentProductPresenter.mTakePhotoUrl), 600, 800);
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static MainActivity productTab() {
		// Registering before the activity starts means the app's MediaStore queries and scan calls
		// reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Bundle bundle = new Bundle();
		// Tab position 3 inside the "keybundle" bundle opens MainActivity on its product tab.
		bundle.putInt("KEY_TAB_POSITION", 3);
		Intent intent = new Intent().putExtra("keybundle", bundle);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The add button only exists once the product fragment's view is in place, which comes
		// after setup.
		waitFor(() -> main.findViewById(R.id.add) != null);
		return main;
	}

	/** Product tab, add button, one of the popup's two rows; returns the main screen. */
	public static MainActivity openPopup(int row) {
		MainActivity main = productTab();
		main.findViewById(R.id.add).performClick();
		popup(row);
		return main;
	}

	private static void popup(int row) {
		// getLatestPopupWindow returns the popup shown most recently, so this must follow the
		// click that shows it, and the clicked row is expected to dismiss it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(row).performClick();
		assertFalse(popup.isShowing());
	}

	public static GridView openBucket(int images, String bucket) throws IOException {
		// Clearing first keeps rows from earlier tests or from other classes out of the album.
		Gallery.ROWS.clear();
		for (int i = 0; i < images; i++) {
			// MediaStore gives the oldest first; the grid shows the newest first.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p" + i + ".jpg");
			// Every row shares bucket id "1", so all images form one album. The last row is 1100
			// high and the others square. With images = 3, p2 is 700 x 1100 and, being newest,
			// becomes grid cell 0.
			Gallery.ROWS.add(new Object[] {image(file, 700, i == images - 1 ? 1100 : 700), "1", bucket});
		}
		return grid(openPopup(R.id.photo));
	}

	static GridView grid(Activity from) {
		PhotoUploadActivity albums = next(from, PhotoUploadActivity.class);
		AdapterView<?> list = (AdapterView<?>) albums.findViewById(R.id.list);
		// This reads ROWS' first row, so ROWS must not be empty. Any bucket named other than
		// "Camera" needs a click on the first album; the "Camera" bucket skips the album list.
		if (!"Camera".equals(Gallery.ROWS.get(0)[2])) { // the camera's album opens by itself
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		}
		PhotoUploadGridActivity grid = next(albums, PhotoUploadGridActivity.class);
		GridView view = (GridView) grid.findViewById(R.id.gridView);
		// The grid only creates child views once measured and laid out. The width is exactly 320,
		// the height mode is UNSPECIFIED, and a 4000-high layout leaves room for every cell, such
		// as the ten in the tenth-pick test, so getChildAt(i) finds each one.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
		view.layout(0, 0, 320, 4000);
		return view;
	}

	public static PhotoPublishActivity clip(Activity from) {
		PhotoClipActivity clip = next(from, PhotoClipActivity.class);
		// The clip button only works once the crop view exists.
		waitFor(() -> clip.mClipView != null);
		clip.findViewById(R.id.clip).performClick();
		return next(clip, PhotoPublishActivity.class);
	}

	@Test
	public void albumPicksPreviewsAndCropsTheCover() throws IOException {
		signIn();
		GridView grid = openBucket(3, "Download");
		for (int i = 0; i < 3; i++) {
			grid.getChildAt(i).performClick(); // the newest, tall one first
		}
		// Copies the pick list before the viewer and crop change it, so the expected list can be
		// rebuilt from it.
		List<String> picked = new ArrayList<String>(PhotoUploadHelper.getImageSdUrl());
		Activity gridScreen = (Activity) grid.getContext();
		assertEquals("下一步(3)", text(gridScreen, R.id.next));

		gridScreen.findViewById(R.id.watch).performClick();
		// The preview is started for a result; building it from that intent gives the test an
		// activity whose result the grid would receive.
		Intent intent = shadowOf(gridScreen).getNextStartedActivityForResult().intent;
		PhotoWatchActivity watch = Robolectric.buildActivity(PhotoWatchActivity.class, intent).setup().get();
		((ViewPager) watch.findViewById(R.id.MutifuntionViewPager)).setCurrentItem(1);
		watch.findViewById(R.id.select).performClick();
		// Moving the pager to page 1 and tapping select unpicks the second photo, so the next
		// button's count falls from 3 to 2.
		assertEquals("下一步(2)", text(watch, R.id.next));
		watch.findViewById(R.id.next).performClick();

		PhotoPublishActivity publish = clip(watch);
		// Mirrors the unpick made in the viewer, leaving the tall photo first and the third photo
		// second.
		picked.remove(1);
		String crop = PhotoUploadHelper.getImageSdUrl().get(0); // the cover's crop, saved beside the photo
		// The crop file's name starts with the cover's path minus ".jpg" but is a different path,
		// so the original is kept and the crop is saved beside it.
		assertTrue(crop.startsWith(picked.get(0).replace(".jpg", "")) && !crop.equals(picked.get(0)));
		picked.set(0, crop);
		assertEquals(picked, PhotoUploadHelper.getImageSdUrl());
		Bitmap cover = PhotoUploadHelper.getImageSdCoverBmp();
		assertEquals(cover.getWidth(), cover.getHeight()); // the square frame
		GridView photos = (GridView) publish.findViewById(R.id.gridView);
		assertEquals(3, photos.getAdapter().getCount()); // two photos and the add cell
		assertSame(cover, ((BitmapDrawable) ((ImageView) photos.getAdapter().getView(0, null, photos)
				.findViewById(R.id.image)).getDrawable()).getBitmap());

		// Cell 2 is the add cell after two photos; it opens the same popup as the product tab.
		photos.getAdapter().getView(2, null, photos).findViewById(R.id.image).performClick(); // "+": more
		popup(R.id.photo);
		// ROWS still names "Download", so grid() taps the album again before returning the grid.
		grid = grid(publish);
		grid.getChildAt(1).performClick();
		// A third pick brings the list to three, and since the cover isn't new the crop screen is
		// skipped and the form comes straight back, with the same cover bitmap object.
		grid.getRootView().findViewById(R.id.next).performClick(); // the cover stays: straight back
		next((Activity) grid.getContext(), PhotoPublishActivity.class);
		assertEquals(3, PhotoUploadHelper.getImageSdUrl().size());
		assertSame(cover, PhotoUploadHelper.getImageSdCoverBmp());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void backFromThePreviewKeepsEveryPickChecked() throws IOException {
		signIn();
		GridView grid = openBucket(3, "Download");
		for (int i = 0; i < 3; i++) {
			grid.getChildAt(i).performClick();
		}
		Activity gridScreen = (Activity) grid.getContext();
		gridScreen.findViewById(R.id.watch).performClick();
		PhotoWatchActivity watch = Robolectric.buildActivity(PhotoWatchActivity.class,
				shadowOf(gridScreen).getNextStartedActivityForResult().intent).setup().get();
		((ViewPager) watch.findViewById(R.id.MutifuntionViewPager)).setCurrentItem(1);
		watch.findViewById(R.id.select).performClick(); // two of the three left
		// Going back returns the viewer's list to the grid as a serializable extra, and every item
		// must keep its own selected flag.
		watch.onBackPressed();
		int checked = 0;
		// The result list holds ImageItem objects; counting isSelected across all of them should
		// give the three picks minus the one unpicked.
		for (ImageItem item : (List<ImageItem>) shadowOf(watch).getResultIntent().getSerializableExtra(PhotoUploadGridActivity.KEY_LIST_IMAGEITEM)) {
			checked += item.isSelected() ? 1 : 0;
		}
		assertEquals(2, checked);
	}

	@Test
	public void aTenthPickIsRefused() throws IOException {
		signIn();
		// A "Camera" bucket opens its album without a tap on the album list, so ten images reach
		// the grid directly.
		GridView grid = openBucket(10, "Camera");
		for (int i = 0; i < 10; i++) {
			grid.getChildAt(i).performClick();
		}
		// The tenth tap is refused: nine paths stay picked and an alert dialog carries the
		// nine-photo limit message.
		assertEquals(9, PhotoUploadHelper.getImageSdUrl().size());
		assertEquals("你最多能选择9张图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theCameraPhotoIsCroppedIntoANewProduct() throws IOException {
		signIn();
		MainActivity main = openPopup(R.id.takePhoto);
		shoot(main);
		// After the crop the form holds one photo and a cover bitmap.
		PhotoPublishActivity publish = clip(main);
		assertEquals(1, PhotoUploadHelper.getImageSdUrl().size());
		assertNotNull(PhotoUploadHelper.getImageSdCoverBmp());

		GridView photos = (GridView) publish.findViewById(R.id.gridView); // "+": a second photo
		// With one photo, cell 1 is the add cell.
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.image).performClick();
		// The mask is shown while the popup is open over the form.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.mask).getVisibility());
		popup(R.id.takePhoto);
		shoot(publish);
		// The second camera photo makes the form start a new PhotoPublishActivity, and building it
		// from that intent gives the form that holds both photos, so three cells, the add cell
		// included.
		ActivityController<PhotoPublishActivity> form = Robolectric.buildActivity(PhotoPublishActivity.class,
				shadowOf(publish).getNextStartedActivity()).setup(); // reopened with both
		publish = form.get();
		photos = (GridView) publish.findViewById(R.id.gridView);
		assertEquals(3, photos.getAdapter().getCount());

		// Cell 1 is the second photo, which opens the viewer.
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.image).performClick(); // the viewer
		PhotoPublishWatchActivty viewer = next(publish, PhotoPublishWatchActivty.class);
		// The title reads "1/1" on a non-cover photo; after delete it shows "封面", the cover title.
		assertEquals("1/1", text(viewer, R.id.title));
		viewer.findViewById(R.id.delete).performClick();
		assertEquals("封面", text(viewer, R.id.title));
		// The content URI resolves through Gallery's null-projection branch to a row with no path,
		// so no crop screen is started and the list stays at one photo.
		pick(viewer, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")); // the gallery gives no file path
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertEquals(1, PhotoUploadHelper.getImageSdUrl().size());
		viewer.onBackPressed();
		// Pausing and resuming the form makes it read the helper again: one photo plus the add
		// cell.
		form.pause().resume(); // the form again
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void theViewersPagerTakesANewListWithNothingSelected() throws IOException {
		// The helper's lists are static, so they are cleared for a viewer that starts with no
		// photo.
		PhotoUploadHelper.clearData();
		PhotoPublishWatchActivty viewer = Robolectric.buildActivity(PhotoPublishWatchActivty.class,
				new Intent().putExtra("keybundle", new Bundle())).setup().get(); // no photo yet
		File dir = viewer.getCacheDir();
		List<String> photos = Arrays.asList(image(new File(dir, "a.jpg"), 70, 70), image(new File(dir, "b.jpg"), 70, 70));
		viewer.mPager.reFreshMultifunctionViewPager(photos);
		assertEquals(2, viewer.mPager.getmViewPager().getAdapter().getCount());
		// Marks page 1 selected, then a new list of equal content must reset every selection state
		// to 0.
		viewer.mPager.setCurrentSelectState(1, 1);
		viewer.mPager.reFreshMultifunctionViewPager(new ArrayList<String>(photos));
		assertEquals(0, viewer.mPager.getCurrentSelectState(1));
	}

	/** The master images of that product on the server. */
	private JsonArray images(int product) {
		// Reads the server's current state and returns the master images array of the product
		// whose id matches, or null if none does.
		for (JsonElement p : server.snapshot().getAsJsonArray("products")) {
			if (p.getAsJsonObject().get("id").getAsInt() == product) {
				return p.getAsJsonObject().getAsJsonObject("master").getAsJsonArray("images");
			}
		}
		return null;
	}

	/** The viewer's new cover, from the gallery's pick. */
	private static void pick(Activity watch, Uri photo) {
		// The bottom button starts the gallery pick; answering that started intent with RESULT_OK
		// and the given URI hands the viewer its new cover.
		watch.findViewById(R.id.bottom).performClick();
		shadowOf(watch).receiveResult(shadowOf(watch).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
	}

	@Test
	public void aDelistedProductTakesANewCoverAndANewPhotoAndAnAbandonedCropChangesNothing() throws IOException {
		signIn();
		MainActivity main = productTab();
		waitFor(() -> ((LinearLayout) main.findViewById(R.id.tab)).getChildCount() > 1);
		((LinearLayout) main.findViewById(R.id.tab)).getChildAt(1).performClick(); // the delisted products
		// The product tab's fragment is tagged "tab3", and its child fragment at index 1 holds the
		// delisted list.
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab3").getChildFragmentManager()
				.getFragments().get(1).getView().findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.button).performClick();
		ProductEditActivity edit = next(main, ProductEditActivity.class);
		// The product under edit is kept in the helper, whose id selects the product in the server
		// snapshot.
		int id = PhotoUploadHelper.getProductData().getId();
		GridView photos = (GridView) edit.findViewById(R.id.gridView);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.image).performClick();
		PhotoEditWatchActivity watch = next(edit, PhotoEditWatchActivity.class);

		String cover = PhotoUploadHelper.getImageSdUrl().get(0);
		// A 70 x 140 image isn't accepted as it is and goes to the crop screen; leaving that
		// screen must keep the old cover path.
		pick(watch, Uri.fromFile(new File(image(new File(edit.getCacheDir(), "tall.jpg"), 70, 140)))); // to the crop, which the user leaves
		next(watch, PhotoClipActivity.class).findViewById(R.id.back).performClick();
		assertEquals(cover, PhotoUploadHelper.getImageSdUrl().get(0));
		// A 70 x 90 image goes to the server straight away, and the edit form is started again;
		// the first image's "v" then reads 2.
		pick(watch, Uri.fromFile(new File(image(new File(edit.getCacheDir(), "cover.jpg"), 70, 90)))); // uploaded at once
		edit = next(watch, ProductEditActivity.class);
		assertEquals(2, images(id).get(0).getAsJsonObject().get("v").getAsInt());

		photos = (GridView) edit.findViewById(R.id.gridView); // "+": a camera photo, sent on save
		// The last cell of the grid is the add cell, whatever the photo count.
		photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos).findViewById(R.id.image).performClick();
		popup(R.id.takePhoto);
		shoot(edit);
		ProductEditActivity form = next(edit, ProductEditActivity.class);
		int before = images(id).size();
		((DEditText) form.findViewById(R.id.countText)).getEditText().setText("5"); // none in stock yet
		// Save taps within 1 s of an accepted one are ignored, and that time is static across
		// tests, so 1100 ms are run first.
		runFor(1100);
		form.findViewById(R.id.finish).performClick();
		// The camera photo only reaches the server on save, adding one image to the count taken
		// before.
		waitFor(() -> images(id).size() == before + 1);
	}
}
