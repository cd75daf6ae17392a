/*
 * Extends the chat message adapter so that product messages are drawn as a card with a picture, a
 * name and a price, and a tap opens the product's detail screen. When the wrapped message already
 * carries a product, the card is filled at once. Otherwise the product is fetched from the server
 * by the message's product_id attribute. The card is then either filled or given a failure look
 * when the answer arrives.
 */
package com.avoscloud.leanchatconversation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatconversation.ProductMessage;
import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.avoscloud.leanchatconversation.bean.Product;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatconversation.util.Model;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.adapter.ChatMessageAdapter;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.extra.utils.MeasureUtil;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

public class MyChatMessageAdapter extends ChatMessageAdapter {
    public MyChatMessageAdapter(Context context, ConversationType conversationType, String otherId) {
        super(context, conversationType, otherId);
        Log.d("MyChatMessageAdapter","otherId = "+otherId);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        return super.getView(position, conView, parent);
    }

    /**
     * Runs after the base class has handled the row. msg must be an AVIMTextMessage, because it is
     * cast here, in the fetch URL and in the click listener.
     */
    @Override
    protected void onGetViewHandleOtherType(AVIMReservedMessageType type, final AVIMTypedMessage msg, final ImageView imageView, final TextView textView, final TextView priceText, final View productView) {
        super.onGetViewHandleOtherType(type, msg, imageView, textView, priceText, productView);
        // A new wrapper is built on every bind, and whether getProduct returns a product decides
        // which branch below runs.
        final ProductMessage productMessage=new ProductMessage((AVIMTextMessage)msg);

        // Clears the previous message's picture first, because the fetch branch sets a new one
        // only after the server answers.
        imageView.setImageDrawable(null);
        // The row remembers which message it shows, so a fetch that answers after the row was
        // reused for another message leaves it alone.
        productView.setTag(msg);
        if(productMessage.getProduct()!=null){
            String imageUrl=null;
            Product product=productMessage.getProduct();
            textView.setText(product.getName());
            priceText.setText(product.getDisplay_price());
            // The image URL stays null when the product has no images; otherwise it is the host
            // followed by the first image's large path.
            if(product.getMaster().getImages().size()>0){
                imageUrl=CloudInit.getHost()+product.getMaster().getImages().get(0).getLarge_url();
            }
            // Passes both the message's local file path and the remote URL, and PhotoUtils chooses
            // between them.
            PhotoUtils.displayImageCacheElseNetwork(imageView, MessageHelper.getFilePath(productMessage), imageUrl);
        }
        else {
            Model model=new Model(context);
            // The request path is the host followed by api/products/ and the product_id attribute,
            // for example api/products/42 for id 42.
            model.get(CloudInit.getHost()+"api/products/"+((AVIMTextMessage)msg).getAttrs().get("product_id"),
                    null, new IModelResponse<Product>() {
                        @Override
                        public void onSuccess(Product model, ArrayList<Product> list) {
                            if (productView.getTag() != msg) {
                                return;
                            }
                            // Undoes any failure look that onError left on this reused row: the
                            // price is shown again, the text gets its normal colour, and the name
                            // field is 300dp wide with a 12dp top margin.
                            priceText.setVisibility(View.VISIBLE);
                            textView.setTextColor(context.getResources().getColor(R.color.chat_LeftText));
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MeasureUtil.dip2px(context, 300), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.rightMargin = MeasureUtil.dip2px(context, 0f);
                            layoutParams.topMargin=MeasureUtil.dip2px(context, 12f);
                            textView.setLayoutParams(layoutParams);
                            productMessage.setProduct(model);

                            String imageUrl=null;
                            if(model.getMaster().getImages().size()>0){
                                imageUrl=CloudInit.getHost()+model.getMaster().getImages().get(0).getLarge_url();
                            }
                            PhotoUtils.displayImageCacheElseNetwork(imageView, MessageHelper.getFilePath(productMessage), imageUrl);
                            textView.setText(model.getName());
                            priceText.setText(model.getDisplay_price());
                        }

                        @Override
                        public void onError(String error) {
                            if (productView.getTag() != msg) {
                                return;
                            }
                            // Failure look: the price is hidden, the text uses the
                            // chat_product_defeated_textcolor colour, and the name field is 300dp
                            // wide with a -10dp right margin.
                            priceText.setVisibility(View.GONE);
                            textView.setText("发送失败请重试");
                            textView.setTextColor(context.getResources().getColor(R.color.chat_product_defeated_textcolor));
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MeasureUtil.dip2px(context, 300), RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.rightMargin = MeasureUtil.dip2px(context, -10f);
                            textView.setLayoutParams(layoutParams);
                        }
                    }, Product.class);
        }

        // Set on every bind, whichever branch ran, so the tap works while the fetch is pending and
        // after it has failed.
        productView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ProductDetailsActivity.class);
                // The product_id attribute is parsed as a decimal int. MyMessageAgent stores it as
                // a string such as "42", and a non-numeric value makes parseInt throw
                // NumberFormatException.
                intent.putExtra(ProductDetailsActivity.P_PRODUCT_ID, Integer.parseInt((String)((AVIMTextMessage)msg).getAttrs().get("product_id")));
                intent.putExtra("message_id",productMessage.getMessageId());
                context.startActivity(intent);
            }
        });
    }
}
