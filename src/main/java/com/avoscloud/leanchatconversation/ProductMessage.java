/*
 * Carries a product inside a text chat message, marked with message type -7 through the SDK's type
 * annotation. The product id and product JSON are annotated with the field names "productid" and
 * "productJson", while the Product object has no such annotation. The copy constructor rebuilds
 * one from a plain text message, taking the id from its attributes.
 */
package com.avoscloud.leanchatconversation;

import android.os.Parcel;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatconversation.bean.Product;
import com.avoscloud.leanchatlib.controller.MessageHelper;

import java.util.Map;

import org.json.JSONObject;

/*商品消息*/
@AVIMMessageType(type = ProductMessage.TYPE)
public class ProductMessage extends AVIMTextMessage {


    public static final int TYPE = -7;
    /**
     * Attribute key read by the copy constructor to find the product id.
     */
    public static final String KEY_PRODUCT_ID = "product_id";




    @AVIMMessageField(name = "productid")
    private int productId;
    @AVIMMessageField(name = "productJson")
    private JSONObject productJson;

    /**
     * Kept only on this object and filled through setProduct.
     */
    private Product product;

    public ProductMessage() {
        super();
    }

    public ProductMessage(AVIMTextMessage message) {
        super();
        // When the message is not a product message, productId stays 0, while the other fields are
        // still copied.
        if (MessageHelper.isProductMessage(message)) {
            Map<String, Object> attr = message.getAttrs();
            // The value is turned into text before parsing, so 42 or "42" both give 42; a value
            // that is not an integer throws NumberFormatException.
            int id = Integer.parseInt(attr.get(KEY_PRODUCT_ID) + "");
            setProductId(id);
        }

        setConversationId(message.getConversationId());
        setContent(message.getContent());
        setFrom(message.getFrom());
        setTimestamp(message.getTimestamp());
        setReceiptTimestamp(message.getReceiptTimestamp());
        setMessageId(message.getMessageId());
        setMessageStatus(message.getMessageStatus());
        setMessageIOType(message.getMessageIOType());
    }


    /**
     * Only productId is read back from the parcel; the JSON, the product and the message fields
     * keep their defaults.
     */
    protected ProductMessage(Parcel in) {
        productId = in.readInt();
    }



    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public JSONObject getProductJson() {
        return productJson;
    }

    public void setProductJson(JSONObject productJson) {
        this.productJson = productJson;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
