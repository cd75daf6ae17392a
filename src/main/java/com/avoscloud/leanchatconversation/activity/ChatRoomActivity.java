/*
 * Opens and runs a one-to-one chat screen tied to a product. The static entry points chatByUserId
 * and chatByConversation get a conversation, set its type and product-id attribute, register it
 * with CacheService and ChatManager, and start this activity with the conversation id, product id,
 * role and other user's id as extras. The base ChatActivity drives the lifecycle. This subclass
 * overrides findView, initListViewHeader, bindAdapterToListView and createMessageAgent to add a
 * back button, a product header loaded from the REST API, its own adapter and a MyMessageAgent
 * that can send products. The other user's nickname is fetched once, in onCreate.
 */
package com.avoscloud.leanchatconversation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avoscloud.leanchatconversation.ProductMessage;
import com.avoscloud.leanchatconversation.adapter.MyChatMessageAdapter;
import com.avoscloud.leanchatconversation.adapter.MyMessageAgent;
import com.avoscloud.leanchatconversation.bean.Product;
import com.avoscloud.leanchatconversation.bean.UserBean;
import com.avoscloud.leanchatconversation.service.CacheService;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatconversation.util.ImageHelper;
import com.avoscloud.leanchatconversation.util.Model;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.activity.ChatActivity;
import com.avoscloud.leanchatlib.activity.ImageBrowserActivity;
import com.avoscloud.leanchatlib.adapter.ChatMessageAdapter;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.MessageAgent;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.utils.Utils;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Log;
import com.dalrirel.utils.Util;

import java.util.ArrayList;

public class ChatRoomActivity extends ChatActivity implements AdapterView.OnItemClickListener {
    /**
     * The P_ constants are intent extra keys shared with other screens; A_PRODUCT_ID is the
     * conversation attribute key under which the product id is stored.
     */
    public static String P_USER_ID = "user_id";
    public static String P_PRODUCTID = "productId";
    public static String P_STORE_ID = "store_id";
    public static String P_OTHER_ID = "other_id";
    public static String A_PRODUCT_ID = "product_id";
    public static String P_IS_BUYER = "isbuyer";
    private ProductMessageHandler productMessageHandler;
    private TextView addProductBtn;
    private static final String TAG = "ChatRoomActivity";
    /**
     * Static, so every instance shares one value; onCreate overwrites it from the intent, and
     * loadUser builds the user URL from it.
     */
    public static String mOtherId;
    public boolean isBuyer;
    private String productId;
    private ImageView backBtn;
    private TextView otherName;
    private Model model;

    /**
     * Does nothing when conv is null. A buyer keeps the product id already stored on the
     * conversation, while a seller writes the given productId over it, even an empty one.
     */
    public static void chatByConversation(final Context from, final AVIMConversation conv, final String otherId, final String productId, final boolean isBuyer) {
        if (conv != null) {
            // Appending "" turns a missing attribute into the text "null" rather than null, which
            // is why initListViewHeader also rejects "null".
            String currentProductId = conv.getAttribute(A_PRODUCT_ID) + "";
            conv.setAttribute("type", ConversationType.Single.getValue());
            if (isBuyer) {
                conv.setAttribute(A_PRODUCT_ID, currentProductId);
            } else {
                conv.setAttribute(A_PRODUCT_ID, productId);
            }

            // Only a seller with a non-empty productId that differs from the stored one pushes the
            // change to the server. For example, stored "7" and productId "9" sends an update and
            // opens the room from its callback. In every other case the attributes set above
            // change only locally.
            if (!Util.isEmpty(productId) && !productId.equals(currentProductId) && !isBuyer) {
                // 更新属性
                conv.updateInfoInBackground(new AVIMConversationCallback() {
                    @Override
                    public void done(AVException e) {
                        // The room opens whether or not the update failed, because e is not
                        // checked.
                        skipToChatRoom(from, conv, otherId, productId, isBuyer);
                    }
                });

            } else {
                // A buyer enters with the conversation's stored product id, so the header shows
                // the product the conversation already refers to and not the one passed in.
                skipToChatRoom(from, conv, otherId, isBuyer ? currentProductId : productId, isBuyer);
            }
        }
    }

    /**
     * Registers conv with both caches before starting the activity, so the new screen can look it
     * up by the "convid" extra.
     */
    private static void skipToChatRoom(final Context from, final AVIMConversation conv, final String otherId, final String productId, final boolean isBuyer) {
        CacheService.registerConv(conv);
        ChatManager.getInstance().registerConversation(conv);
        Intent intent = new Intent(from, ChatRoomActivity.class);
        intent.putExtra("convid", conv.getConversationId());
        intent.putExtra(P_PRODUCTID, productId);
        intent.putExtra(ChatRoomActivity.P_IS_BUYER, isBuyer);
        intent.putExtra(P_OTHER_ID, otherId);
        intent.putExtra("convid", conv.getConversationId());
        from.startActivity(intent);
    }

    /**
     * Shows a spinner while ChatManager fetches the conversation with otherId for productId, then
     * hands off to chatByConversation. The dialog is dismissed first in every outcome; a null
     * conversation is only logged.
     */
    public static void chatByUserId(final Activity from, final String otherId, final String productId, final boolean isBuyer) {
        final ProgressDialog dialog = Utils.showSpinnerDialog(from);
        ChatManager.getInstance().fetchConversationWithUserId(otherId, productId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVException e) {
                dialog.dismiss();
                try {
                    if (conversation != null) {
                        chatByConversation(from, conversation, otherId, productId, isBuyer);
                    } else {
                        Log.e(TAG, "conversation is null");
                        e.printStackTrace();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the other user's id and role from the intent, hides the location button, and registers
     * ProductMessage so incoming product messages can be decoded; onDestroy drops its handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        ImageHelper.initImageCache(ChatRoomActivity.this);
        Intent intent = getIntent();
        mOtherId = intent.getStringExtra(P_OTHER_ID);
        isBuyer = intent.getBooleanExtra(P_IS_BUYER, false);
        // Location sending is not offered here: the base button is hidden, and
        // onAddLocationButtonClicked is empty.
        addLocationBtn.setVisibility(View.GONE);
        // addProductBtn is assigned in the findView override, which must have run within
        // super.onCreate for this line to work.
        addProductBtn.setOnClickListener(this);
        productMessageHandler = new ProductMessageHandler();
        try {
            // Registering the type lets the SDK decode incoming ProductMessage payloads. A failure
            // is only printed, and other message types keep working.
            AVIMMessageManager.registerAVIMMessageType(ProductMessage.class);
            AVIMMessageManager.registerMessageHandler(ProductMessage.class, productMessageHandler);
        } catch (AVException e) {
            e.printStackTrace();
        }
        // Tapping any message row hides the soft keyboard through onItemClick.
        messageListView.setOnItemClickListener(this);
        loadUser();
    }

    @Override
    protected void onDestroy() {
        // Removes the handler registered in onCreate, so the message manager stops holding this
        // destroyed activity's handler.
        AVIMMessageManager.unregisterMessageHandler(ProductMessage.class, productMessageHandler);
        super.onDestroy();
    }

    /**
     * Passes every message straight to the base handler. Its only job is to be the instance
     * registered for ProductMessage.
     */
    class ProductMessageHandler extends AVIMMessageHandler {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessage(message, conversation, client);
        }
    }

    /**
     * Requests api/users/ followed by mOtherId and puts the nickname, cut by Util.mSubString to
     * 20, into the title view. A failed request is only logged, and the title keeps its layout
     * text.
     */
    private void loadUser() {
        getModel().get(CloudInit.getHost() + "api/users/" + mOtherId, null, new IModelResponse<UserBean>() {
            @Override
            public void onSuccess(UserBean model, ArrayList<UserBean> list) {
                Log.d(TAG, "model = " + model.getId());
                otherName.setText(Util.mSubString(model.getNickname(), 20));
            }

            @Override
            public void onError(String msg) {
                Log.d(TAG, "请求失败：" + msg);
            }
        }, UserBean.class);
    }

    /**
     * Created on first use, so the user and product requests share one Model.
     */
    private Model getModel() {
        if (model == null) {
            model = new Model(this);
        }
        return model;
    }

    /**
     * Kept in a field because the product request's success callback attaches its click listener
     * later.
     */
    View headerView;

    /**
     * The header appears only when the productId extra is non-empty and not "null". For example, a
     * buyer whose conversation has no product arrives with "null" and gets no header.
     */
    @Override
    protected void initListViewHeader() {
        Intent intent = getIntent();
        productId = intent.getStringExtra(P_PRODUCTID);
        Log.d(TAG, "空数据：" + "productId = " + productId);
        if (productId != null && !productId.equals("") && !productId.equals("null")) {
            headerView = LayoutInflater.from(this).inflate(R.layout.layout_headerview, null);
            final ImageView mImage = (ImageView) headerView.findViewById(R.id.imageView);
            final TextView nameText = (TextView) headerView.findViewById(R.id.textContent);
            final TextView priceText = (TextView) headerView.findViewById(R.id.price_text);
            getModel().get(CloudInit.getHost() + "api/products/" + productId, null, new IModelResponse<Product>() {
                @Override
                public void onSuccess(Product model, ArrayList<Product> list) {
                    Log.d(TAG, "name = " + model.getName() + " price = " + model.getPrice());
                    nameText.setText(model.getName());
                    // The price is shown exactly as returned, after a yuan sign.
                    priceText.setText("￥" + model.getPrice());
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ChatRoomActivity.this, ProductDetailsActivity.class);
                            intent.putExtra(ProductDetailsActivity.P_PRODUCT_ID, model.getId());
                            startActivity(intent);
                        }
                    });
                    // Only the first image of the master entry is loaded, from its large_url
                    // turned into a full URL. With no images, the image view keeps its layout
                    // default.
                    if (model.getMaster().getImages().size() > 0) {
                        ImageHelper.getImageLoader().get(ImageHelper.getFullUrl(model.getMaster().getImages().get(0).getLarge_url()), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                                mImage.setImageBitmap(imageContainer.getBitmap());
                            }

                            // Load errors are ignored, and the image view stays as it was.
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {
                    Log.d(TAG, "请求失败：" + msg);
                }
            }, Product.class);
            // The header is added at once, before the product request returns, so it stays blank
            // until onSuccess fills it in.
            messageListView.addHeaderView(headerView);
        }
    }

    @Override
    protected void findView() {
        // The base views must exist first. The ids looked up below belong to the layout the base
        // class inflates.
        super.findView();
        addProductBtn = (TextView) findViewById(R.id.addProductBtn);
        otherName = (TextView) findViewById(R.id.ohter_name);
        backBtn = (ImageView) findViewById(R.id.chat_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; here only the add-product button is added.
        super.onClick(v);
        if (v.getId() == R.id.addProductBtn) {
            onAddProductButtonClicked(v);
        }
    }

    @Override
    protected void bindAdapterToListView(ConversationType conversationType) {
        // The base binding runs first. Its adapter is then replaced with MyChatMessageAdapter,
        // which is given the other user's id, and set on the list again below.
        super.bindAdapterToListView(conversationType);
        Intent intent = getIntent();
        String otherId = intent.getStringExtra(P_OTHER_ID);
        adapter = new MyChatMessageAdapter(this, conversationType, otherId);
        adapter.setClickListener(new ChatMessageAdapter.ClickListener() {
            @Override
            public void onFailButtonClick(AVIMTypedMessage msg) {
                // After a resend, success or failure, the list reloads as many messages as the
                // adapter currently holds, so the message's new status shows. While sending, the
                // list only redraws.
                messageAgent.resendMessage(msg, new MessageAgent.SendCallback() {
                    @Override
                    public void onError(AVIMTypedMessage message, Exception exception) {
                        Utils.log();
                        loadMessagesWhenInit(adapter.getCount());
                    }

                    @Override
                    public void onSuccess(AVIMTypedMessage message) {
                        Utils.log();
                        loadMessagesWhenInit(adapter.getCount());
                    }

                    @Override
                    public void onSending(AVIMTypedMessage message) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onLocationViewClick(AVIMLocationMessage locMsg) {
                onLocationMessageViewClicked(locMsg);
            }

            @Override
            public void onImageViewClick(AVIMImageMessage imageMsg) {
                // Opens the image browser with both the local file path and the remote URL of the
                // image.
                ImageBrowserActivity.go(ChatRoomActivity.this, MessageHelper.getFilePath(imageMsg), imageMsg.getFileUrl());
            }
        });
        messageListView.setAdapter(adapter);
    }

    /**
     * 点击 添加商品按钮 的事件回调
     */
    protected void onAddProductButtonClicked(View v) {
        // The role is passed along, and the choice comes back to onActivityResult under
        // R_SELECT_PRODUCT. The extra-options panel is closed if it is open.
        Intent intent = new Intent(this, SelectProductActivity.class);
        intent.putExtra(P_IS_BUYER, isBuyer);
        startActivityForResult(intent, SelectProductActivity.R_SELECT_PRODUCT);
        if (chatAddLayout.getVisibility() == View.VISIBLE) {
            chatAddLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful product selection sends anything. A missing "id" extra gives 0, which
        // is still sent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SelectProductActivity.R_SELECT_PRODUCT:
                    int id = data.getIntExtra("id", 0);
                    ((MyMessageAgent) messageAgent).sendProduct(id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Left empty, so this action does nothing here; its button is also hidden in onCreate.
     */
    @Override
    protected void onAddLocationButtonClicked(View v) {

    }

    @Override
    protected void onLocationMessageViewClicked(AVIMLocationMessage locationMessage) {
        // Shows only a toast naming the callback; tapping a location message does nothing else.
        toast("onLocationMessageViewClicked");
    }

    /**
     * Supplies the agent that onActivityResult casts to reach sendProduct.
     */
    @Override
    protected MessageAgent createMessageAgent(AVIMConversation conversation) {
        return new MyMessageAgent(conversation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftInputView();
    }
}
