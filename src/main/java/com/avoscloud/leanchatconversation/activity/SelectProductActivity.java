/*
 * Lets the user pick one product from a store's catalogue and hand its id back to the calling
 * screen. onCreate first fetches a user record to find a store id: the current user's own when the
 * intent marks a buyer, otherwise that of the chat partner held in ChatRoomActivity.mOtherId.
 * loadProduct then fetches that store's products and setAdapterData fills the grid. Tapping a grid
 * item opens the product details, while the send button returns the adapter's selected product.
 * mAdapter exists only after a non-empty list arrives, and the send button's action is set by
 * whichever callback finishes the load.
 */
package com.avoscloud.leanchatconversation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.adapter.ListPageDataAdapter;
import com.avoscloud.leanchatconversation.adapter.SelectBean;
import com.avoscloud.leanchatconversation.bean.Product;
import com.avoscloud.leanchatconversation.bean.UserBean;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatconversation.util.Model;
import com.avoscloud.leanchatlib.R;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Log;
import com.dalrirel.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SelectProductActivity extends Activity {
	/**
	 * Chooses whose store is listed; defaults to false when the extra is missing.
	 */
	private boolean isBuyer;
	private GridView mProductGrid;
	private View noProductGrid;
	private ProgressBar progressBar;
	private TextView sendBtn;
	public static final int R_SELECT_PRODUCT = 0x1111;
	private ImageView backBtn;
	private ListPageDataAdapter mAdapter;
	/**
	 * Last selection read from the adapter when send is pressed; -1 means nothing is selected.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_product_layout);
		// Unlike the details screen, this assumes an action bar exists.
		getActionBar().hide();
		isBuyer = getIntent().getBooleanExtra(ChatRoomActivity.P_IS_BUYER,
				false);
		Log.d("SelectProductActivity", "isBuyer = " + isBuyer);
		progressBar = (ProgressBar) findViewById(R.id.mprogressbar);
		backBtn = (ImageView) findViewById(R.id.select_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sendBtn = (TextView) findViewById(R.id.select_send_product);
		noProductGrid = findViewById(R.id.no_product_grid);
		mProductGrid = (GridView) findViewById(R.id.product_grid);
		mProductGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Item clicks only open the details screen; selecting a product to send is handled
				// inside ListPageDataAdapter and read back through getSelectPosition.
				Product mProduct = (Product) mAdapter.getItem(position);
				Intent intent = new Intent(SelectProductActivity.this,
						ProductDetailsActivity.class);
				intent.putExtra(ProductDetailsActivity.P_PRODUCT_ID, mProduct.getId());
				startActivity(intent);
			}
		});
		Model model = new Model(this);
		if (isBuyer) {
			model.get(CloudInit.getHost() + "api/users/"
					+ CloudInit.getUserId(), null,
					new IModelResponse<UserBean>() {

						@Override
						public void onSuccess(UserBean mModel,
								ArrayList<UserBean> mList) {
							// When the user has no store, loadProduct is never called and the
							// progress bar stays visible.
							if (mModel.getStore() != null) {
								int storeId = mModel.getStore().getId();
								loadProduct(storeId);
							}
						}

						@Override
						public void onError(String errorMsg) {
							Log.d("SelectProductActivity", "storeId请求失败：" + errorMsg);
						}
					}, UserBean.class);
		} else {
			model.get(CloudInit.getHost() + "api/users/"
					+ ChatRoomActivity.mOtherId, null,
					new IModelResponse<UserBean>() {

						@Override
						public void onSuccess(UserBean mModel,
								ArrayList<UserBean> mList) {
							if (mModel.getStore() != null) {
								int storeId = mModel.getStore().getId();
								loadProduct(storeId);
							}
						}

						@Override
						public void onError(String errorMsg) {
							Log.d("SelectProductActivity", "storeId请求失败：" + errorMsg);
						}
					}, UserBean.class);
		}
	}

	private void loadProduct(int storeId) {
		Model model = new Model(this);
		// Requests every product of the store in one page (per_page 9999), sorted by available_on
		// descending, and parses the reply as SelectBean.
		model.get(CloudInit.getHost()
				+ "api/products.json?q[s]=available_on+desc&per_page=9999&q[stores_id_eq]="
				+ storeId, null, new IModelResponse<SelectBean>() {

			@Override
			public void onSuccess(SelectBean mModel, ArrayList<SelectBean> mList) {
				if (mModel.getProducts().size() > 0
						&& mModel.getProducts().get(0).getMaster().getImages().size() > 0) {
					Log.d("SelectProductActivity",
							"model = "
									+ mModel.getProducts().get(0).getMaster()
											.getImages().get(0).getLarge_url());
				}
				setAdapterData(mModel.getProducts());
			}

			@Override
			public void onError(String errorMsg) {
				Log.d("SelectProductActivity", "请求失败：" + errorMsg);
				// mAdapter is still unset at this point unless an earlier load created it, so the
				// grid gets no items.
				mProductGrid.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				noProductGrid.setVisibility(View.VISIBLE);
				// After a failure the send button just closes the screen without a result.
				sendBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		}, SelectBean.class);
	}

	/**
	 * With an empty list the adapter is not created, the grid and empty view keep their current
	 * visibility, and the send button gets no listener.
	 */
	private void setAdapterData(final List<Product> mAdapterData) {
		if (mAdapterData.size() > 0) {
			mAdapter = new ListPageDataAdapter(this, mAdapterData);
			mProductGrid.setVisibility(View.VISIBLE);
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					position = mAdapter.getSelectPosition();
					if (position > -1) {
						Product mProduct = (Product) mAdapter.getItem(position);
						Intent intent = new Intent();
						// The caller reads the chosen product id from the "id" extra of the
						// RESULT_OK intent.
						intent.putExtra("id", mProduct.getId());
						SelectProductActivity.this.setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// Without a selection the screen stays open and only a toast is shown.
						Util.toast(SelectProductActivity.this, "请选择要发送的商品");
					}

				}
			});
		}
		mProductGrid.setAdapter(mAdapter);
		progressBar.setVisibility(View.GONE);
	}
}
