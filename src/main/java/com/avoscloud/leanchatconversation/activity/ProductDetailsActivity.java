/*
 * Shows one product's detail page. onCreate sizes the hero image to the screen, binds the views
 * and requests the product whose id came in the intent; the success callback hands the parsed
 * Product to setDatas, which fills the text fields, starts image loads and builds the option list.
 * All image requests go through ImageHelper's shared Volley ImageLoader, initialised at the start
 * of onCreate. Each image listener writes into a view field, so the views must be bound before the
 * request goes out. The two static-style helpers at the end format the availability time and the
 * follower count.
 */
package com.avoscloud.leanchatconversation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.avoscloud.leanchatconversation.adapter.ProductDetailsTypesAdapter;
import com.avoscloud.leanchatconversation.bean.Images;
import com.avoscloud.leanchatconversation.bean.Product;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatconversation.util.ImageHelper;
import com.avoscloud.leanchatconversation.util.Model;
import com.avoscloud.leanchatlib.R;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.VolleyParams;
import com.dalrirel.utils.Log;
import com.dalrirel.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class ProductDetailsActivity extends Activity {
	private static final String TAG = "ProductDetailsActivity";
	private TextView productText, productPrice, likeCount, country, description,
			productPlace, updateTime;
	private ImageView bigImage, countryIcon;
	private ImageView backBtn;
	private ListView listView;
	/**
	 * Taken from the P_PRODUCT_ID extra; it is 0 when the extra is absent, and that 0 still goes
	 * into the request URL.
	 */
	private int productId;
	private ScrollView scrollView;
	private ProgressBar progressBar;
	private LinearLayout gridLayout;
	/**
	 * Screen size in pixels, read once in onCreate and used only to size the hero image.
	 */
	int width, height;
	public static String P_PRODUCT_ID = "product_id";
	/**
	 * Static, so one formatter is shared by every instance and by the static
	 * millisecsToDateString.
	 */
	private static PrettyTime prettyTime = new PrettyTime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActionBar() != null)
			getActionBar().hide();

		// Comes before any getImageLoader call in setDatas or getImageView.
		ImageHelper.initImageCache(this);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// For example, a 1080x1920 display yields a hero image laid out at 1080x960.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		setContentView(R.layout.activity_productdetails);

		Intent intent = getIntent();
		productId = intent.getIntExtra(P_PRODUCT_ID, 0);
		Log.d(TAG, "productId = " + productId);

		backBtn = (ImageView) findViewById(R.id.close_details);
		backBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bigImage = (ImageView) findViewById(R.id.product_bigimage);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,
				height / 2);
		bigImage.setLayoutParams(parms);
		countryIcon = (ImageView) findViewById(R.id.country_icon);
		productText = (TextView) findViewById(R.id.product_name);
		productPrice = (TextView) findViewById(R.id.product_price);
		likeCount = (TextView) findViewById(R.id.like_count);
		country = (TextView) findViewById(R.id.country);
		updateTime = (TextView) findViewById(R.id.update_time);
		description = (TextView) findViewById(R.id.description);
		listView = (ListView) findViewById(R.id.types_id);
		productPlace = (TextView) findViewById(R.id.product_place);
		scrollView = (ScrollView) findViewById(R.id.m_scrollview);
		progressBar = (ProgressBar) findViewById(R.id.mprogressbar);
		gridLayout = (LinearLayout) findViewById(R.id.details_picture);
		// The extra query parameter is passed alongside the request through VolleyParams.
		VolleyParams params = new VolleyParams();
		params.put("show_unavailable", "1");
		Model model = new Model(this);
		// Requests host + "api/products/<id>" and has Model parse the reply as Product; setDatas
		// only runs from onSuccess, so the page is filled asynchronously.
		model.get(CloudInit.getHost() + "api/products/" + productId, params,
				new IModelResponse<Product>() {

					@Override
					public void onSuccess(Product mProduct,
							ArrayList<Product> mList) {
						Log.d(TAG,
								"Master = "
										+ mProduct.getMaster().getName());
						setDatas(mProduct);
					}

					@Override
					public void onError(String errorMsg) {
						Log.d(TAG, "请求失败：" + errorMsg);
						// On failure only the spinner is hidden and a toast shown; the other views
						// keep their layout defaults.
						progressBar.setVisibility(View.GONE);
						Util.toast(ProductDetailsActivity.this, "请求失败");
					}
				}, Product.class);
	}

	/**
	 * Fills every view from one loaded product, then hides the spinner and shows the scroll view,
	 * so the page stays on the spinner until this runs or the request fails.
	 */
	private void setDatas(final Product mProduct) {
		// The first master image becomes the hero, and the thumbnail strip is built only when
		// there is at least one image.
		if (mProduct.getMaster().getImages().size() > 0) {
			ImageHelper.getImageLoader().get(
					ImageHelper.getFullUrl(mProduct.getMaster().getImages()
							.get(0).getLarge_url()),
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							// Volley's ImageLoader may call this first with isImmediate true and a
							// null bitmap when the image is not cached, then again with the loaded
							// bitmap.
							bigImage.setImageBitmap(response.getBitmap());
						}
					});
			setDataToAdapter(mProduct.getMaster().getImages());
		}
		if (mProduct.getCountry() != null) {
			// A country named "Japan" with city "Tokyo" shows as "Japan·Tokyo".
			country.setText(mProduct.getCountry().getName() + "·"
					+ mProduct.getCity());
			ImageHelper.getImageLoader().get(
					ImageHelper.getFullUrl(mProduct.getCountry()
							.getCountry_flag()), new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							countryIcon.setImageBitmap(response.getBitmap());
						}
					});
			productPlace.setText(mProduct.getCountry().getName());
		}
		productText.setText(mProduct.getName());
		if (mProduct.getDescription() != null) {
			// The description is treated as HTML and rendered as styled text.
			description
					.setText(Html.fromHtml(mProduct.getDescription()));
		}
		productPrice.setText(mProduct.getDisplay_price());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Any failure while parsing the date is printed and leaves updateTime unchanged; the
		// remaining fields are still filled.
		try {
			if (mProduct.getAvailable_on() == null) {
				updateTime.setText("");
			} else {
				// Util.parseDateFromString must return text in the "yyyy-MM-dd HH:mm:ss" form
				// above; SimpleDateFormat reads it in the device's default time zone.
				long timeStart = sdf.parse(
						Util.parseDateFromString(mProduct.getAvailable_on()))
						.getTime();
				updateTime.setText(millisecsToDateString(timeStart));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		likeCount.setText(getFollower(mProduct.getFollowers()));

		// The adapter receives both the option types and the variants, so the list shows the
		// product's selectable options.
		ProductDetailsTypesAdapter adapter = new ProductDetailsTypesAdapter(
				this, mProduct.getOption_types(), mProduct.getVariants());
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds one inflated thumbnail per image, in list order, only when there are 2 to 9 images; a
	 * single image or more than nine leaves gridLayout untouched. Views are appended, so a second
	 * call would add duplicates.
	 */
	private void setDataToAdapter(final List<Images> images) {
		if (images.size() == 2) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
		} else if (images.size() == 3) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
			gridLayout.addView(getImageView(images, 2));
		} else if (images.size() == 4) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
			gridLayout.addView(getImageView(images, 2));
			gridLayout.addView(getImageView(images, 3));
		} else if (images.size() == 5) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
			gridLayout.addView(getImageView(images, 2));
			gridLayout.addView(getImageView(images, 3));
			gridLayout.addView(getImageView(images, 4));
		} else if (images.size() == 6) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
			gridLayout.addView(getImageView(images, 2));
			gridLayout.addView(getImageView(images, 3));
			gridLayout.addView(getImageView(images, 4));
			gridLayout.addView(getImageView(images, 5));
		} else if (images.size() == 7) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
			gridLayout.addView(getImageView(images, 2));
			gridLayout.addView(getImageView(images, 3));
			gridLayout.addView(getImageView(images, 4));
			gridLayout.addView(getImageView(images, 5));
			gridLayout.addView(getImageView(images, 6));
		} else if (images.size() == 8) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
			gridLayout.addView(getImageView(images, 2));
			gridLayout.addView(getImageView(images, 3));
			gridLayout.addView(getImageView(images, 4));
			gridLayout.addView(getImageView(images, 5));
			gridLayout.addView(getImageView(images, 6));
			gridLayout.addView(getImageView(images, 7));
		} else if (images.size() == 9) {
			gridLayout.addView(getImageView(images, 0));
			gridLayout.addView(getImageView(images, 1));
			gridLayout.addView(getImageView(images, 2));
			gridLayout.addView(getImageView(images, 3));
			gridLayout.addView(getImageView(images, 4));
			gridLayout.addView(getImageView(images, 5));
			gridLayout.addView(getImageView(images, 6));
			gridLayout.addView(getImageView(images, 7));
			gridLayout.addView(getImageView(images, 8));
		}
	}

	/**
	 * Inflates a thumbnail item with no parent and starts an asynchronous load of image i's large
	 * URL; the returned view is shown at once and its ImageView is filled when the bitmap arrives.
	 */
	private View getImageView(final List<Images> images, int i) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.product_details_image_item, null);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.image_item_id);
		ImageHelper.getImageLoader().get(
				ImageHelper.getFullUrl(images.get(i).getLarge_url()),
				new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// Skips the null bitmap that Volley can deliver on the immediate call, so
						// the placeholder stays until the real image arrives.
						if (response.getBitmap() != null) {
							imageView.setImageBitmap(response.getBitmap());
						}
					}
				});
		return view;
	}

	/**
	 * Picks a format by age: under 24 hours (including future times, whose difference is negative)
	 * PrettyTime gives relative text; strictly between 24 and 48 hours a fixed one-day-ago label;
	 * anything else, including exactly 24 hours, a "yyyy-MM-dd" date. For example, 30 hours ago
	 * gives the one-day label.
	 */
	public static String millisecsToDateString(long millisecs) {
		String formatDate = null;
		if (System.currentTimeMillis() - millisecs < 24 * 60 * 60 * 1000) {
			formatDate = prettyTime.format(new Date(millisecs));
		} else if (System.currentTimeMillis() - millisecs > 24 * 60 * 60
				* 1000
				&& System.currentTimeMillis() - millisecs < 24 * 60 * 60 * 1000
						* 2) {
			formatDate = "一天前";
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			formatDate = formatter.format(new Date(millisecs));
		}
		return formatDate;
	}

	/**
	 * Shortens large counts: 120000 gives "12W", 125000 gives "12W+", above 990000 always "99W+",
	 * 50000 gives "50K", 11500 gives "11K+", while 10500 or 9000 are shown as plain digits because
	 * each quotient test needs a result above 10, not 10 or more.
	 */
	private String getFollower(int follower) {
		String text = null;
		if (follower / 10000 > 10) {
			if (follower > 990000) {
				text = 99 + "W" + "+";
			} else {
				text = follower / 10000 + "W" + (follower % 10000 > 0 ? "+" : "");
			}
		} else if (follower / 1000 > 10) {
			text = follower / 1000 + "K" + (follower % 1000 > 0 ? "+" : "");
		} else {
			text = follower + "";
		}
		return text;
	}
}
