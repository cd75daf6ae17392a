/*
 * Collects a new product around the photos held in PhotoUploadHelper and publishes it to the
 * store. Name, description and category are edited on child screens and come back through
 * onActivityResult and forResult. Price, count, the presell toggle, three optional properties and
 * a list of dimensions are edited in place. Finish runs isAllEditFormatRight, then publish on a
 * new thread, which chains requests: fetch the store's shipping categories, create the product,
 * then update stock either on the master or on one new variant per dimension. Success opens
 * PublishSuccessActivity and clears the shared photo list. Each error shows a toast and re-enables
 * Finish.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.extra.customviews.DEditText;
import com.extra.customviews.GridViewNoScroll;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.PhotoPublishDimensionsAdapter;
import com.dalrirel.android.overseasshopping.adapter.PublishGridAdapter;
import com.dalrirel.android.overseasshopping.model.ProductModel;
import com.dalrirel.android.overseasshopping.model.StockItemRequest;
import com.dalrirel.android.overseasshopping.model.StoreModel;
import com.dalrirel.android.overseasshopping.model.VariantRequest;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.mvp.model.ShippingCategoryiObject;
import com.dalrirel.android.overseasshopping.mvp.model.Stock_item;
import com.dalrirel.android.overseasshopping.mvp.model.Taxons;
import com.dalrirel.android.overseasshopping.mvp.model.Variant;
import com.dalrirel.android.overseasshopping.mvp.model.extra.ProductDimen;
import com.dalrirel.android.overseasshopping.mvp.presenter.FragmentProductPresenter;
import com.dalrirel.android.overseasshopping.mvp.presenter.PhotoPublishPresenter;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.VolleyParams;
import com.dalrirel.ui.UnScrollListView;
import com.dalrirel.utils.Util;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPublishActivity extends BaseActivity implements View.OnClickListener,
		ToggleButton.OnToggleChanged {

	/**
	 * Public static, so it outlives any one instance; onDestroy empties it.
	 */
	public static List<Taxons> mTaxonsData = new ArrayList<Taxons>();
	
	/**
	 * Read and reset by onResume: when true and the adapter exists, the grid is reloaded from
	 * PhotoUploadHelper's image list. Nothing in this class sets it to true.
	 */
	public static boolean isRefreshPhoto = false;

	/**
	 * forResult switches on these codes to know which child screen answered and which view to
	 * fill.
	 */
	public static final int REQUEST_NAME = 101;
	public static final int REQUEST_DESCRIPTION = 102;
	public static final int REQUEST_CATEGORY = 103;

	/**
	 * KEY_NAME and KEY_DESCRIPTION carry the current text out to the editor and the edited text
	 * back; KEY_CATEGORY and KEY_CATEGORY_ID come back from the classify screen.
	 */
	public static final String KEY_NAME = "KEY_NAME";
	public static final String KEY_DESCRIPTION = "KEY_DESCRIPTION";
	public static final String KEY_CATEGORY = "KEY_CATEGORY";
	public static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";

	public ImageView mBack;
	public GridViewNoScroll mGridView;
	public RelativeLayout mName;
	public RelativeLayout mDescription;
	public RelativeLayout mCategory;
	public RelativeLayout mPrice;
	public DEditText mEditPrice;
	public DEditText mEditCount;
	public DEditText mAreaEdit;
	public DEditText mMaterialEdit;
	public DEditText mreachTimeEdit;

	public View mMask;
	public ToggleButton mToggle;
	public DalrirelTextView mFinish;
	public DalrirelTextView mTextName;
	public DalrirelTextView mTextDescription;
	public DalrirelTextView mTextCategory;

	public RelativeLayout mCountLayout;
	public RelativeLayout mPresellLayout;
	public LinearLayout mPropertyExtraLayout;
	public LinearLayout mAddDimenLayout;
	public View mCountLine;
	public View mPresellLine;
	public View mCountTopLine;
	public ImageView mPropertyArrow;
	public RelativeLayout mPropertyLayout;
	/**
	 * Wraps mData; publish and isAllEditFormatRight read rows through its getProductDimenList.
	 */
	PhotoPublishDimensionsAdapter mDimenAdapter;
	public UnScrollListView mDimenList;
	public LinearLayout mMainLayout;
	public Context mContext;
	public PublishGridAdapter mAdapter;
	PhotoPublishPresenter mPresenter;
	FragmentProductPresenter mProductPresenter;
	ObjectAnimator mUpToDownAnima;
	ObjectAnimator mDownToUpAnima;
	ObjectAnimator mScaleAnima;
	IModelResponseComplete<Variant> mVariantResponse;
	IModelResponseComplete<Stock_item> mStock_itemResponse;

	/**
	 * Starts true to match the toggle, which onCreate switches on; onToggle keeps the two in step
	 * afterwards.
	 */
	boolean isPresell = true;
	/**
	 * Taxon id from the classify screen, sent as product[taxon_ids][]; it is 0 until a category is
	 * picked or when the result has no id.
	 */
	int mCategoryId;
	ArrayList<ProductDimen> mData = new ArrayList<>();

	ProductModel productRequest = new ProductModel();
	StoreModel storeRequest = new StoreModel();
	/**
	 * Index used for every variant and stock call in publish. Nothing here changes it from 0, and
	 * the chain removes the head after each stock update, so index 0 always names the next
	 * dimension.
	 */
	int mDimenPosition = 0;
	StockItemRequest mStockItemRequest = new StockItemRequest();
	VariantRequest variantRequest = new VariantRequest();
	/**
	 * Work queue for publish: filled with the rows that have a dimension name, then drained one
	 * entry per finished stock update.
	 */
	ArrayList<ProductDimen> mTempDimenData = new ArrayList<>();

	/**
	 * Builds a fresh grid adapter when a running instance receives a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setGridViewWidget();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_edit);

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// Must be set before setGridViewWidget, whose adapter is built from mContext.
		mContext = this;
		mPresenter = new PhotoPublishPresenter(this);
		mProductPresenter = new FragmentProductPresenter(this);
		mMainLayout = (LinearLayout) findViewById(R.id.main);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mFinish = (DalrirelTextView) findViewById(R.id.finish);
		mFinish.setOnClickListener(this);
		mGridView = (GridViewNoScroll) findViewById(R.id.gridView);
		setGridViewWidget();

		mName = (RelativeLayout) findViewById(R.id.name);
		mName.setOnClickListener(this);
		mTextName = (DalrirelTextView) findViewById(R.id.nameText);
		mTextName.setHintTextColor(0xFFC6C8C8);
		mTextDescription = (DalrirelTextView) findViewById(R.id.descriptionText);
		mTextDescription.setHintTextColor(0xFFC6C8C8);
		mDescription = (RelativeLayout) findViewById(R.id.description);
		mDescription.setOnClickListener(this);
		mCategory = (RelativeLayout) findViewById(R.id.category);
		mCategory.setOnClickListener(this);
		mTextCategory = (DalrirelTextView) findViewById(R.id.categoryText);
		mTextCategory.setHintTextColor(0xFFC6C8C8);

		mPrice = (RelativeLayout) findViewById(R.id.price);
		mPrice.setOnClickListener(this);
		mEditPrice = (DEditText) findViewById(R.id.priceText);
		mPresenter.setDalrirelEditTextStyle(mEditPrice.getEditText());
		mEditCount = (DEditText) findViewById(R.id.countText);
		mPresenter.setDalrirelEditTextStyle(mEditCount.getEditText());
		mToggle = (ToggleButton) findViewById(R.id.presell_button);
		// The toggle is switched on before its listener is attached, so onToggle is not called for
		// this initial state.
		mToggle.setToggleOn();
		mToggle.setOnToggleChanged(this);

		mAddDimenLayout = (LinearLayout) findViewById(R.id.addDimensions);
		mAddDimenLayout.setOnClickListener(this);

		mCountLayout = (RelativeLayout) findViewById(R.id.count);
		mPresellLayout = (RelativeLayout) findViewById(R.id.presellLayout);
		mCountLine = findViewById(R.id.countLine);
		mPresellLine = findViewById(R.id.presellLine);
		mCountTopLine = findViewById(R.id.countTopLine);

		mPropertyArrow = (ImageView) findViewById(R.id.propertyArrow);
		mPropertyLayout = (RelativeLayout) findViewById(R.id.propertyLayout);
		mPropertyLayout.setOnClickListener(this);
		mPropertyExtraLayout = (LinearLayout) findViewById(R.id.propertyExtraLayout);
		mPropertyArrow = (ImageView) findViewById(R.id.propertyArrow);
		mUpToDownAnima = ObjectAnimator.ofFloat(mPropertyArrow, View.ROTATION_X,
				0.0F, 180.0F);
		mDownToUpAnima = ObjectAnimator.ofFloat(mPropertyArrow, View.ROTATION_X,
				180.0F, 0.0F);
		mScaleAnima = ObjectAnimator.ofFloat(mPropertyArrow, View.SCALE_Y, 1f, 4f,
				1f);
		mAreaEdit = (DEditText) findViewById(R.id.areaEdit);
		mPresenter.setDalrirelEditTextStyle(mAreaEdit.getEditText());
		mMaterialEdit = (DEditText) findViewById(R.id.materialEdit);
		mPresenter.setDalrirelEditTextStyle(mMaterialEdit.getEditText());
		mreachTimeEdit = (DEditText) findViewById(R.id.reachTimeEdit);
		mPresenter.setDalrirelEditTextStyle(mreachTimeEdit.getEditText());

		// Shares mData with the adapter, so clickAddDimensions only has to add to mData and call
		// notifyDataSetChanged.
		mDimenAdapter = new PhotoPublishDimensionsAdapter(mContext, mData);
		mDimenList = (UnScrollListView) findViewById(R.id.dimensionsList);
		mDimenList.setAdapter(mDimenAdapter);

		// The popup is prepared once on the next line; showPopwindow shows it and onDestroy
		// dismisses it.
		mMask = findViewById(R.id.mask);
		// setPopWindow
		mProductPresenter.setPopWindow();
	}

	/**
	 * Shows the presenter's popup anchored on the root layout.
	 */
	public void showPopwindow() {
		mProductPresenter.showPopWindow(this.mMainLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name:
			// The current name is passed so the editor opens prefilled; the edited name returns
			// under REQUEST_NAME.
			Bundle nameBundle = new Bundle();
			nameBundle.putString(KEY_NAME, this.mTextName.getText().toString());
			PageChange.changeActivityForResult(PhotoPublishActivity.this,
					nameBundle, EditProductName.class, REQUEST_NAME);
			break;

		case R.id.back:
			clickBack();
			break;

		case R.id.finish:
			clickFinish();
			break;

		case R.id.description:
			Bundle descriptionBundle = new Bundle();
			descriptionBundle.putString(KEY_DESCRIPTION, this.mTextDescription
					.getText().toString());
			PageChange.changeActivityForResult(PhotoPublishActivity.this,
					descriptionBundle, EditDescriptionActivity.class,
					REQUEST_DESCRIPTION);
			break;

		case R.id.category:
			// Sends no extras; the result brings back both the category text and its id.
			PageChange.changeActivityForResult(PhotoPublishActivity.this, null,
					ProductClassifyActivity.class, REQUEST_CATEGORY);
			break;

		case R.id.addDimensions:
			// The add row always passes false, so each tap appends a dimension row.
			clickAddDimensions(false);
			break;

		case R.id.propertyLayout:
			clickProperty();
			break;
		}
	}

	/**
	 * Visibility of the extra property block decides the branch, and the arrow image is swapped to
	 * match the new state.
	 */
	public void clickProperty() {
		if (this.mPropertyExtraLayout.getVisibility() == View.GONE) {
			this.mPropertyExtraLayout.setVisibility(View.VISIBLE);
			this.mPropertyArrow.setImageResource(R.drawable.arrow_gray_up);
		} else {
			this.mPropertyExtraLayout.setVisibility(View.GONE);
			this.mPropertyArrow.setImageResource(R.drawable.arrow_gray_down);
		}
	}

	/**
	 * With isShow true, the single count and presell rows come back only when there are no
	 * dimension rows; otherwise nothing changes. With false, those rows are hidden and a row is
	 * appended. The first row takes the count typed so far and the presell state, so they carry
	 * over. Example: count "5", toggle off, no rows: one ProductDimen with count 5 and presell
	 * false.
	 */
	public void clickAddDimensions(boolean isShow) {
		if (isShow) {
			if (mData.size() < 1) {
				mCountTopLine.setVisibility(View.VISIBLE);
				mCountLayout.setVisibility(View.VISIBLE);
				mPresellLayout.setVisibility(View.VISIBLE);
				mCountLine.setVisibility(View.VISIBLE);
				mPresellLine.setVisibility(View.VISIBLE);
			}
		} else {
			mCountTopLine.setVisibility(View.GONE);
			mCountLayout.setVisibility(View.GONE);
			mPresellLayout.setVisibility(View.GONE);
			mCountLine.setVisibility(View.GONE);
			mPresellLine.setVisibility(View.GONE);
			if (mData.size() < 1) {
				ProductDimen productDimen = new ProductDimen();
				if (MeasureTextUtil.isValidText(mEditCount.getText())) {
					productDimen.setCount(Integer.valueOf(mEditCount.getText()));
				}
				productDimen.setIsPresell(isPresell);
				mData.add(productDimen);
				mDimenAdapter.notifyDataSetChanged();
			} else {
				// Later rows start empty and take no values from the single fields.
				ProductDimen productDimen = new ProductDimen();
				mData.add(productDimen);
				mDimenAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Confirming clears the shared photo list and returns to MainActivity. The negative button's
	 * empty listener only closes the dialog, so the screen stays.
	 */
	void clickBack() {
		Util.alert(mContext, "", "是否放弃已编辑内容",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhotoUploadHelper.clearData();
						clickBack(false);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * Opens MainActivity on tab position 3 with the popup flag, then finishes; the only caller
	 * here passes false.
	 */
	private void clickBack(boolean isAddProduct) {
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_TAB_POSITION", 3);
		bundle.putBoolean("KEY_SHOW_POPWINDOW", isAddProduct);
		PageChange.changeActivity(this, bundle, MainActivity.class);
		finish();
	}

	/**
	 * Goes on only when Util.isFastDoubleClick(1000) returns false and every field passes
	 * validation. Loading is shown, and Finish disabled, before the thread starts, so a second tap
	 * cannot start another chain.
	 */
	private void clickFinish() {
		if (!Util.isFastDoubleClick(1000) && isAllEditFormatRight()) {

			showHandleLoading();

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						publish();
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	@Override
	public void showHandleLoading() {
		super.showHandleLoading();
		this.mFinish.setEnabled(false);
	}

	@Override
	public void hideHandleLoading() {
		super.hideHandleLoading();
		// Re-enabling goes through runOnUiThread so the publish callbacks can call this whatever
		// thread they run on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFinish.setEnabled(true);
			}
		});
	}

	/**
	 * Each step starts in the success callback of the one before it. Fetch shipping categories,
	 * build params, check dimension names, create the product, then update stock per variant or on
	 * the master. Every onError shows a toast and hides loading, which ends the chain at that
	 * step.
	 */
	public void publish() {
		this.storeRequest.getShipping_categories(BaseApplication.getmUserManager().getStoreId(),
				new IModelResponseComplete<ShippingCategoryiObject>() {
			
			@Override
			public void onSuccess(ShippingCategoryiObject model,
					ArrayList<ShippingCategoryiObject> list, String jsonString) {
				// Only the first shipping category returned is used; its id is sent as a string.
				String shipping_categorey_id = ""
						+ model.getShipping_categorys().get(0).getId();
				
				VolleyParams productParams = new VolleyParams();
				productParams.add("product[available_on]", "1");
				productParams.add("product[taxon_ids][]", mCategoryId + "");
				productParams.add("product[description]", mTextDescription
						.getText().toString().trim());
				// Each filled property appends a name and then a value under the repeated [] keys,
				// so names and values stay in matching order. Empty properties are left out
				// entirely.
				if (MeasureTextUtil.isValidText(mAreaEdit.getText())) {
					productParams.add(
							"product[product_properties_attributes][][property_name]",
							"产地");
					productParams.add(
							"product[product_properties_attributes][][value]",
							mAreaEdit.getText());
				}
				if (MeasureTextUtil.isValidText(mMaterialEdit.getText())) {
					productParams.add(
							"product[product_properties_attributes][][property_name]",
							"材质");
					productParams.add(
							"product[product_properties_attributes][][value]",
							mMaterialEdit.getText());
				}
				if (MeasureTextUtil.isValidText(mreachTimeEdit
						.getText())) {
					productParams.add(
							"product[product_properties_attributes][][property_name]",
							"送达时间");
					productParams.add(
							"product[product_properties_attributes][][value]",
							mreachTimeEdit.getText());
				}

				// validate Dimen Data
				// What a failed publish left is dropped, even when no dimension is left now.
				mTempDimenData.clear();
				if (mDimenAdapter.getProductDimenList().size() > 0) {
					for (ProductDimen item : mDimenAdapter
							.getProductDimenList()) {
						// The first row with an empty name stops publish before the product is
						// created; loading is hidden and the rows queued so far stay until the
						// next attempt clears them.
						if (MeasureTextUtil.isValidText(item.getDimen())) {
							mTempDimenData.add(item);
						} else {
							MeasureToast.showToast("添加的规格不能为空");
							hideHandleLoading();
							return;
						}
					}
				}
				// Sends the shared image paths under the product[master_view_images][] field, with
				// the store id, trimmed name, price and shipping category id.
				PhotoPublishActivity.this.productRequest
						.postCreateProduct(PhotoUploadHelper
								.getImageSdUrl(), BaseApplication.getmUserManager().getStoreId(),
								mTextName.getText().toString().trim(),
								mEditPrice.getText(), shipping_categorey_id,
								"product[master_view_images][]",
								productParams,
								new IModelResponseComplete<Product>() {

									@Override
									public void onSuccess(
											final Product model,
											ArrayList<Product> list,
											String jsonString) {
										// With dimensions, stock goes to each variant and the
										// master stock item is not updated; without them, the
										// master's stock is set from the single count field.
										if (mTempDimenData.size() > 0) {
											// One handler object serves every variant creation, so
											// each success leads to the next dimension through the
											// same code. Example with dimensions A and B: create
											// A, update A's stock, remove A, create B, update B's
											// stock, remove B, queue empty, publicSuccess.
											mVariantResponse = new IModelResponseComplete<Variant>() {

												@Override
												public void onSuccess(
														Variant variant,
														ArrayList<Variant> list,
														String jsonString) {
													// Uses the new variant's first stock item, with the
													// head row's count and presell flag.
													mStockItemRequest
															.update(BaseApplication.getmUserManager().getStoreId(),
																	variant.getStock_items().get(0).getStock_location_id(),
																	variant.getStock_items().get(0).getId(),
																	mTempDimenData.get(
																			mDimenPosition)
																			.getCount(),
																	mTempDimenData.get(
																			mDimenPosition)
																			.isPresell(),
																	new IModelResponseComplete<Stock_item>() {

																		@Override
																		public void onSuccess(
																				Stock_item stockItem,
																				ArrayList<Stock_item> list,
																				String jsonString) {
																			// Dropping the head makes index 0 point at the next
																			// dimension before the size check.
																			mTempDimenData.remove(0);
																			if (mTempDimenData.size() > 0) {
																				variantRequest
																						.create(model.getId(),
																								mTempDimenData.get(
																										mDimenPosition)
																										.getDimen(),
																								mEditPrice.getText(),
																								mVariantResponse);
																			} else {
																				publicSuccess(model);
																			}
																		}

																		@Override
																		public void onError(
																				String msg,
																				String jsonString) {
																			MeasureToast
																					.showToast("网络异常");
																			hideHandleLoading();
																		}
																	});
												}

												@Override
												public void onError(
														String msg,
														String jsonString) {
													MeasureToast.showToast("网络异常");
													hideHandleLoading();
												}
											};
											// Starts the chain with the head of the queue, priced
											// at the same text as the product.
											variantRequest
													.create(model.getId(),
															mTempDimenData.get(
																	mDimenPosition)
																	.getDimen(),
															mEditPrice
																	.getText(),
															mVariantResponse);
										} else {

											/** master update temp **/
											int count = 0;
											// A blank count field sends 0.
											if (MeasureTextUtil
													.isValidText(mEditCount
															.getText())) {
												count = Integer
														.valueOf(mEditCount
																.getText());
											}
											// Targets the first stock item of the product's master
											// variant.
											mStockItemRequest
													.update(BaseApplication.getmUserManager().getStoreId(),
															model.getMaster()
																	.getStock_items()
																	.get(0)
																	.getStock_location_id(),
															model.getMaster()
																	.getStock_items()
																	.get(0)
																	.getId(),
															count,
															isPresell,
															new IModelResponseComplete<Stock_item>() {

																@Override
																public void onSuccess(
																		Stock_item stockItem,
																		ArrayList<Stock_item> list,
																		String jsonString) {
																	publicSuccess(model);
																}

																@Override
																public void onError(
																		String msg,
																		String jsonString) {
																	MeasureToast
																			.showToast("网络异常");
																	hideHandleLoading();
																}
															});
										}
									}

									@Override
									public void onError(String msg,
											String jsonString) {
										MeasureToast.showToast("网络异常");
										hideHandleLoading();
									}
								});
			}

			@Override
			public void onError(String msg, String jsonString) {
				MeasureToast.showToast("网络异常");
				hideHandleLoading();
			}
		});
		
		
	}

	/**
	 * Hides loading, opens the success screen with the new product id, clears the shared photo
	 * list and closes this screen.
	 */
	private void publicSuccess(Product model) {
		hideHandleLoading();
		Bundle bundle = new Bundle();
		bundle.putInt(ProductDetailsActivity.P_PRODUCT_ID, model.getId());
		PageChange
				.changeActivity(mContext, bundle, PublishSuccessActivity.class);
		PhotoUploadHelper.clearData();
		finish();
	}

	/**
	 * Dismisses the popup so it does not outlive the activity, then empties the shared taxon list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mProductPresenter.getmPopWindow().dismiss();
		mTaxonsData.clear();
	}

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same confirmation path as the back icon.
		clickBack();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		forResult(requestCode, resultCode, data);
	};

	/**
	 * Handles the camera result and the three editors. Without data, an editor result leaves its
	 * field unchanged.
	 */
	public void forResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FragmentProductPresenter.REQUEST_TAKE_PHOTO:
			// With no photos collected yet, a new photo goes to PhotoClipActivity with its path.
			if (PhotoUploadHelper.getImageSdUrl().size() < 1
					&& MeasureTextUtil
							.isValidText(FragmentProductPresenter.mTakePhotoUrl)) {
				Bundle bundle = new Bundle();
				bundle.putString("KEY_IMAGE_URL", FragmentProductPresenter.mTakePhotoUrl);
				PageChange.changeActivity(mContext, bundle,
						PhotoClipActivity.class);
			} else {
				// Otherwise the photo is appended to the shared list only if the file exists, and
				// this activity is started again.
				if (MeasureTextUtil
						.isValidText(FragmentProductPresenter.mTakePhotoUrl)) {
					File file = new File(FragmentProductPresenter.mTakePhotoUrl);
					if (file.exists()) {
						PhotoUploadHelper.getImageSdUrl().add(
								FragmentProductPresenter.mTakePhotoUrl);
						PageChange.changeActivity(mContext, null,PhotoPublishActivity.class);
					}
				}
			}
			break;
			
		case REQUEST_NAME:
			if (data != null) {
				String name = data.getStringExtra(KEY_NAME);
				this.mTextName.setText(name);
			}
			break;
		case REQUEST_DESCRIPTION:
			if (data != null) {
				String description = data.getStringExtra(KEY_DESCRIPTION);
				this.mTextDescription.setText(description);
			}
			break;
			
		case REQUEST_CATEGORY:
			if (data != null) {
				String category = data.getStringExtra(KEY_CATEGORY);
				this.mTextCategory.setText(category);
				// A result without an id sets mCategoryId to 0.
				mCategoryId = data.getIntExtra(KEY_CATEGORY_ID, 0);
			}
			break;
		}
	}

	/**
	 * Replaces the adapter on each call rather than refreshing the existing one.
	 */
	public void setGridViewWidget() {
		this.mAdapter = new PublishGridAdapter(mContext);
		this.mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers onResume running before mAdapter has been built.
		if (isRefreshPhoto && mAdapter != null) {
			mAdapter.reFresh(PhotoUploadHelper
					.getImageSdUrl());
			isRefreshPhoto = false;
		}
	}

	@Override
	public void onToggle(boolean on) {
		isPresell = on;
	}

	/**
	 * Stops at the first failure and shows an alert or a toast. Checks run in this order: name,
	 * description, category, price text, price at least 0.01, stock counts, dimension counts,
	 * dimension names.
	 */
	private boolean isAllEditFormatRight() {
		if (!MeasureTextUtil.isValidText(mTextName
				.getText().toString().trim())) {
			Util.alert(mContext, "请添加商品名称后发布", null);
			return false;
		}

		if (!MeasureTextUtil.isValidText(mTextDescription
				.getText().toString().trim())) {
			Util.alert(mContext, "请添加商品描述后发布", null);
			return false;
		}

		if (!MeasureTextUtil.isValidText(mTextCategory
				.getText().toString().trim())) {
			Util.alert(mContext, "请选择商品分类后发布", null);
			return false;
		}

		if (!MeasureTextUtil.isValidText(mEditPrice.getText()
				.toString().trim())) {
			Util.alert(mContext, "请输入商品价格后发布", null);
			return false;
		}

		// Text that is no number, such as ".", counts as 0.
		float price;
		try {
			price = Float.parseFloat(mEditPrice.getText().toString());
		} catch (NumberFormatException e) {
			price = 0;
		}
		// Example: "0.005" parses to a value below 0.01 and fails; "0.01" passes.
		if (price < 0.01f) {
			Util.alert(mContext, "价格不能小于0.01元", null);
			return false;
		}

		// 判断商品是否没有现货
		if (mDimenAdapter.getProductDimenList().size() > 0) {
			// Each row marked as not presell needs a count of at least 1; presell rows may have
			// any count.
			for (ProductDimen item : mDimenAdapter.getProductDimenList()) {
				if (!item.isPresell()) {
					if (Integer.valueOf(item.getCount()) < 1) {
						Util.alert(mContext, "请输入商品现货数量后发布", null);
						return false;
					}
				}
			}
		} else {
			// Without rows, the single count field matters only when the toggle is off. Example:
			// count "" or "0" with the toggle off shows the alert.
			if (!isPresell) {
				if (!MeasureTextUtil
						.isValidText(mEditCount.getText())
						|| Integer.valueOf(mEditCount.getText()) < 1) {
					Util.alert(mContext, "请输入商品现货数量后发布", null);
					return false;
				}
			}
		}

		// Every dimension count must pass canTransformInt and every dimension must have text.
		// publish repeats the text check as well.
		for (ProductDimen item : mDimenAdapter.getProductDimenList()) {
			if (!MeasureTextUtil.canTransformInt(item.getCount() + "")) {
				MeasureToast.showToast("规格数量异常");
				return false;
			}
		}

		for (ProductDimen item : mDimenAdapter.getProductDimenList()) {
			if (!MeasureTextUtil.isValidText(item.getDimen())) {
				MeasureToast.showToast("添加的规格不能为空");
				return false;
			}
		}

		// Reached only when every check above has passed.
		return true;
	}
}
