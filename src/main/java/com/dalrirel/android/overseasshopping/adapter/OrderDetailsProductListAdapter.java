/*
 * Binds each order line item to a row showing the variant's name, price, option text, quantity and
 * image, and makes the image open the product's detail screen. Rows are recycled through a
 * ViewHolder kept in the row's tag, and the list, inflater and context come from the base adapter.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.model.OrderLineItem;
import com.dalrirel.android.overseasshopping.util.ImageHelper;
import com.dalrirel.utils.MBaseAdapter;

import java.util.ArrayList;

public class OrderDetailsProductListAdapter extends MBaseAdapter<OrderLineItem> {

	public OrderDetailsProductListAdapter(Context context,
			ArrayList<OrderLineItem> list) {
		super(context, list);
	}

	class ViewHolder {
		DalrirelTextView productName;
		DalrirelTextView attrs;
		DalrirelTextView price;
		DalrirelTextView count;
		NetworkImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is kept only for a newly inflated row; a recycled row swaps it for the
		// one in its tag.
		ViewHolder viewHolder = new ViewHolder();
		final OrderLineItem item = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_item_inner_single,null);
			viewHolder.productName = (DalrirelTextView) convertView.findViewById(R.id.order_product_name);
			viewHolder.attrs = (DalrirelTextView) convertView.findViewById(R.id.order_product_attr);
			viewHolder.price = (DalrirelTextView) convertView.findViewById(R.id.order_product_price);
			viewHolder.count = (DalrirelTextView) convertView.findViewById(R.id.order_product_count);
			viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.order_product_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.price.setVisibility(View.VISIBLE);
		viewHolder.count.setVisibility(View.VISIBLE);
		// A missing variant throws here and leaves the rest of the row as it was last bound,
		// possibly from another item.
		try {
			viewHolder.productName.setText(item.getVariant().getName());
			viewHolder.price.setText(item.getVariant().getDisplay_price());
			// Commas in the option text become two spaces, so "Red,XL" shows as "Red  XL"; a null
			// option text shows empty.
			viewHolder.attrs.setText(item.getVariant().getOptions_text() == null ? ""
					: item.getVariant().getOptions_text().replace(",", "  "));
			viewHolder.count.setText("×" + item.getQuantity());
			if (item.getVariant().getMaster_image() != null) {
				viewHolder.imageView.setImageUrl(ImageHelper.getFullUrl(item.getVariant().getMaster_image().getMedium_url()),ImageHelper.getImageLoader());
			} else {
				// An empty URL makes the NetworkImageView drop any image still shown from a
				// previous item in this recycled row.
				viewHolder.imageView.setImageUrl("", ImageHelper.getImageLoader());
			}
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent productIntent = new Intent(mContext,ProductDetailsActivity.class);
					// The variant is read again at click time, from the item captured for this
					// row.
					productIntent.putExtra(ProductDetailsActivity.P_PRODUCT_ID,item.getVariant().getProduct_id());
					mContext.startActivity(productIntent);
				}
			});
		} catch (Exception e) {
			// The exception is only printed; the row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}
}
