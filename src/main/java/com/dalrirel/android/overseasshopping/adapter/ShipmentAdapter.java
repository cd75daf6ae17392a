/*
 * Lists shipment entries, each a row with a company field that suggests locally stored company
 * names, a tracking number field and a delete button. Edits in the fields are written straight
 * back into the ShipmentItem at that position. Deleting removes the item, redraws the list and,
 * when fewer than three remain, reports the new count to the registered listener.
 */
package com.dalrirel.android.overseasshopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.extra.customviews.AutoCompleteDEditText;
import com.extra.customviews.DEditText;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.model.ShipmentItem;
import com.dalrirel.android.overseasshopping.mvp.view.ShipmentActivity;
import com.dalrirel.utils.MBaseAdapter;

import java.util.ArrayList;

/**
 * 发货单adapter
 */

public class ShipmentAdapter extends MBaseAdapter<ShipmentItem> {
    private OnShipmentDelete mOnShipmentDelete;
    public ShipmentAdapter(Context context, ArrayList<ShipmentItem> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row's listeners
        // belong to this position only.
        final ViewHolder viewHolder = new ViewHolder();
        final ShipmentItem item = mList.get(position);
        View view = mInflater.inflate(R.layout.shipment_item, null);
        viewHolder.companyName = (AutoCompleteDEditText) view.findViewById(R.id.shipment_company);
        viewHolder.tracking = (DEditText) view.findViewById(R.id.shipment_number);
        viewHolder.title = (TextView) view.findViewById(R.id.shipment_title);
        viewHolder.deleteBtn = view.findViewById(R.id.shipment_delete);
        // Each row gets its own suggestion adapter built from the locally stored company names.
        viewHolder.companyName.getAutoCompleteEditText().setAdapter(createAdapter());
        String name = "";
        // Numbers appear only with more than one entry: with 3 items the titles end in 1, 2 and 3;
        // a single item has no number.
        if (mList.size() > 1) {
            name = (position + 1) + "";
        }
        viewHolder.title.setText("发货信息" + name);
        // The first row cannot be deleted, so at least one entry remains.
        viewHolder.deleteBtn.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        viewHolder.companyName.setText(item.getCompanyName() == null ? "" : item.getCompanyName());
        viewHolder.tracking.setText(item.getTracking() == null ? "" : item.getTracking());
        // Field text is copied into the model on each change, so it survives the rows being
        // rebuilt by notifyDataSetChanged.
        viewHolder.companyName.setOnTextChangeListner(new DEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                mList.get(position).setCompanyName(viewHolder.companyName.getText().toString());
            }
        });
        viewHolder.tracking.setOnTextChangeListner(new DEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                mList.get(position).setTracking(viewHolder.tracking.getText().toString());
            }
        });
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(position);
                notifyDataSetChanged();
                // The listener receives the remaining count, not the deleted position, and only
                // when fewer than three items remain.
                if (mList.size() < 3 && mOnShipmentDelete != null) {
                    mOnShipmentDelete.onDelete(mList.size());
                }
            }
        });
        return view;
    }

    public void setOnShipmentDeleteListener(OnShipmentDelete onShipmentDelete) {
        this.mOnShipmentDelete = onShipmentDelete;
    }

    /**
     * Callback for deletions; its argument is the number of shipments left.
     */
    public interface OnShipmentDelete{
        void onDelete(int position);
    }

    private ArrayAdapter<String> createAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.autocomplete_company, R.id.company_name, ShipmentActivity.getLocalCompanName(mContext));
        return adapter;
    }

    private class AutoCompleteAdapter extends ArrayAdapter<String> {
        public AutoCompleteAdapter(Context context, int resource) {
            super(context, resource);
        }
    }

    class ViewHolder {
        AutoCompleteDEditText companyName;
        DEditText tracking;
        TextView title;
        View deleteBtn;
    }
}
