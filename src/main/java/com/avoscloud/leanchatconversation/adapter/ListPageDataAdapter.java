/*
 * Backs a two-column product picker: each cell shows a product's first large image, its name and
 * its price, and a tap on the cell's select icon makes that product the single selected one. The
 * constructor reads the screen width once and prepares the image cache. getView sizes each cell
 * from that width, fills it through setToData and attaches the icon listener. The listener
 * rewrites every product's selected flag and calls notifyDataSetChanged, so all visible cells
 * redraw their icons. Callers read the choice through getSelectPosition.
 */
package com.avoscloud.leanchatconversation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.avoscloud.leanchatconversation.bean.Product;
import com.avoscloud.leanchatconversation.util.ImageHelper;
import com.avoscloud.leanchatlib.R;
import com.extra.utils.MeasureUtil;
import com.dalrirel.utils.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 商品选择列表适配器
 */
public class ListPageDataAdapter extends BaseAdapter {

    public Context context;
    int width,height;
    /**
     * Held by reference: the icon listener changes the isSelected flag on these same Product
     * objects, and getCount and getItem read this list.
     */
    private List<Product> selectProductBeans;
    LinearLayout.LayoutParams mImageViewLayoutParams = null;
    DisplayImageOptions options;
    /**
     * The selected position, or -1 when nothing is selected (a second tap on the selected item
     * clears it).
     */
    int selectPosition=-1;

    private boolean isSelected;


    int mPosition;
    public ListPageDataAdapter(Context context,List<Product> selectProductBeans) {
        this.context = context;
        // Prepared before any cell is bound, because setToData loads pictures through
        // ImageHelper's image loader.
        ImageHelper.initImageCache(context);
        this.selectProductBeans=selectProductBeans;
        WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);

        // Pixel width of the default display, read once at construction; getView works out every
        // cell's square size from it.
        width = wm.getDefaultDisplay().getWidth();

        height = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Only stores the index and leaves the products' isSelected flags unchanged, and those flags
     * are what the icons show.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }



    @Override
    public int getCount() {
        return selectProductBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return selectProductBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new cell is inflated and its child views are looked up once and kept in a ViewHolder
        // tag; recycled cells reuse that holder.
        if (convertView == null) {
            convertView = inflateView();
            holder = new ViewHolder();

            assert convertView != null;
            holder.imageView=(NetworkImageView)convertView.findViewById(R.id.header_image);
            holder.name=(TextView)convertView.findViewById(R.id.list_brand_name);
            holder.discountActivi=(TextView)convertView.findViewById(R.id.discount_activ);
            holder.isSelectIcon=(ImageView)convertView.findViewById(R.id.isselect_icon);
            holder.iconImage=convertView.findViewById(R.id.icon_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets opacity on every bind, so a recycled cell is fully opaque whatever alpha it
        // carried before.
        convertView.setAlpha(1);
        // Each cell is a square whose side is half of the screen width minus 36dp. Example: on a
        // 1080px-wide screen where 36dp is 108px, both sides are (1080 - 108) / 2 = 486px.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((width- MeasureUtil.dip2px(context,36f))/2,(width- MeasureUtil.dip2px(context,36f))/2);
        // Even positions are treated as the left column, with a 12dp outer left margin and an 8dp
        // inner right margin. Odd positions mirror this. Both get a 15dp top margin.
        if(position%2==0){
            params.setMargins(MeasureUtil.dip2px(context,12f),MeasureUtil.dip2px(context, 15f),MeasureUtil.dip2px(context,8f),0);
        }
        else{
            params.setMargins(MeasureUtil.dip2px(context,8f),MeasureUtil.dip2px(context,15f),MeasureUtil.dip2px(context,12f),0);
        }
        holder.iconImage.setLayoutParams(params);

        // The icon follows the product's own flag, not selectPosition.
        setImage(holder.isSelectIcon,selectProductBeans.get(position).isSelected());
        holder.isSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps at most one product selected: the tapped one flips and every other one is
                // cleared. Example: with product 2 selected, tapping 2 again unselects it and sets
                // selectPosition to -1; tapping 4 instead selects 4 and clears 2.
                for(int i=0;i<selectProductBeans.size();i++){
                    if(position==i) {
                        selectProductBeans.get(i).setIsSelected(!selectProductBeans.get(i).isSelected());
                        selectPosition=selectProductBeans.get(i).isSelected()?position:-1;
                    }else{
                        selectProductBeans.get(i).setIsSelected(false);
                    }

                }
                // Rebinds all visible cells so that every icon picks up the new flags.
                notifyDataSetChanged();
            }
        });
                // With no images the row falls back to getPrice instead of getDisplay_price, and
                // the image view is cleared.
                if(selectProductBeans.get(position).getMaster().getImages().size()>0){
                    setToData(holder, selectProductBeans.get(position).getMaster().getImages().get(0).getLarge_url(),
                             selectProductBeans.get(position).getName(),
                            selectProductBeans.get(position).getDisplay_price());
                }else{
                    setToData(holder, null, selectProductBeans.get(position).getName(),
                             selectProductBeans.get(position).getPrice());
                }
            return convertView;
    }

    /**
     * 设置选中时显示的图标
     * @param imageView
     * @param selected
     */
    private void setImage(ImageView imageView, boolean selected) {

        if(selected){
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.select_product_icon));
        }else{
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.no_select_product_icon));
        }

    }

    protected View inflateView() {
                // Inflated with no parent, so the layout root's own XML layout parameters are not
                // applied.
                return LayoutInflater.from(context).inflate(R.layout.activity_selectproduct, null);
    }

    /**
     * The discount argument is shown as-is in the price field; getView passes either the display
     * price or the plain price.
     */
    protected void setToData(ViewHolder holder, String url, String name, String discount) {
        Log.d("url","url = "+url);
        // A null url clears the image, so a recycled cell drops the previous product's picture.
        holder.imageView.setImageUrl(url!=null?ImageHelper.getFullUrl(url):null,ImageHelper.getImageLoader());
        holder.name.setText(name);
        holder.discountActivi.setText(discount);

    }

    public int getSelectPosition() {
        return selectPosition;
    }

    class ViewHolder {
        NetworkImageView imageView;
        TextView name;
        TextView discountActivi;
        ImageView isSelectIcon;
        View iconImage;
    }
}
