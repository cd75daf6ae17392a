/*
 * Lists a product's option types, one row each, with every distinct value that type takes across
 * the product's variants. The constructor first drops repeated type names from the given list.
 * getView then scans all variants for values whose type name matches the row and joins them into
 * one line.
 */
package com.avoscloud.leanchatconversation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.bean.Option_types;
import com.avoscloud.leanchatconversation.bean.Variant;
import com.avoscloud.leanchatlib.R;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsTypesAdapter extends BaseAdapter {
    private List<Option_types> option_types;
    private List<Variant> variants;
    private Context context;

    /**
     * Removes entries from the caller's list in place. When a name repeats, the earlier entry is
     * removed and i steps back so the entry now at i is checked again, which means the last
     * occurrence survives. Example: [Color, Size, Color] becomes [Size, Color].
     */
    public ProductDetailsTypesAdapter(Context context, List<Option_types> option_types, List<Variant> variants) {
        this.context =context;

        for(int i=0;i<option_types.size()-1;i++){//去掉重复的类型
            String typeName=option_types.get(i).getName();
            for(int j=i+1;j<option_types.size();j++){
                if(typeName.equals(option_types.get(j).getName())){
                    option_types.remove(i);
                    i--;
                    break;
                }
            }

        }
        this.variants=variants;

        this.option_types =option_types;

    }

    @Override
    public int getCount() {
        return option_types.size();
    }

    @Override
    public Object getItem(int i) {
        return option_types.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // Rebuilt on each bind, so the values are gathered fresh from the variants every time the
        // row is shown.
        List<String> types=new ArrayList<String>();

        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.product_details_types_item,null);
            holder=new ViewHolder();
            holder.typeTitle= (TextView) view.findViewById(R.id.type_name_id);
            holder.typeVal= (TextView) view.findViewById(R.id.type_val_id);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }

        holder.typeTitle.setText(option_types.get(i).getName());

        // Value names are kept in first-seen order and added once each, even when several variants
        // share a value.
        for(int j=0;j<variants.size();j++){
            for(int n=0;n<variants.get(j).getOption_values().size();n++){
                if(variants.get(j).getOption_values().get(n).getOption_type_name().equals(option_types.get(i).getName())){
                    String type_val=variants.get(j).getOption_values().get(n).getName();
                    if(!types.contains(type_val)){
                        types.add(type_val);
                    }
                }
            }
        }
        // Each value is followed by a full-width semicolon, including the last one: Red and Blue
        // give "Red；Blue；". A type with no matching values shows an empty string.
        StringBuilder sb=new StringBuilder();
        for(int z=0;z<types.size();z++){
            sb.append(types.get(z)+"；");
        }
        holder.typeVal.setText(sb.toString());
        return view;
    }

    class ViewHolder {
        TextView typeTitle,typeVal;
    }
}
