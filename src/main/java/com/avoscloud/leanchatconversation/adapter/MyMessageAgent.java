/*
 * Sends a product into the conversation as a ProductMessage whose attributes carry the product id,
 * using the base agent's sendMsg and sendCallback.
 */
package com.avoscloud.leanchatconversation.adapter;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatconversation.ProductMessage;
import com.avoscloud.leanchatlib.controller.MessageAgent;

import java.util.HashMap;
import java.util.Map;

public class MyMessageAgent extends MessageAgent{


    public MyMessageAgent(AVIMConversation conversation) {
        super(conversation);
    }


    /**
     * 发送产品
     *
     * @param product_id
     */
    @Override
    public void sendProduct(int product_id) {

        ProductMessage msg=new ProductMessage();
        Map<String, Object> attributes=new HashMap<String, Object>();
        // Stored as a string, so 42 becomes "42"; MyChatMessageAdapter reads it back for the fetch
        // URL and for Integer.parseInt.
        attributes.put("product_id", product_id+"");
        msg.setAttrs(attributes);
        msg.setText("产品信息");
        msg.setProductId(product_id);
        sendMsg(msg, null, sendCallback);
    }
}
