package com.avoscloud.leanchatlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.utils.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat: the user's own on the right with their status (a failed one has a
 * resend button), the other's on the left under the sender's name. A product message gets the
 * product bubble, which onGetViewHandleOtherType fills.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private static final int KIND_TEXT = 0;
    private static final int KIND_IMAGE = 1;
    private static final int KIND_VIDEO = 2;
    private static final int KIND_LOCATION = 3;
    private static final int KIND_PRODUCT = 4;
    private static final int KINDS = 5;
    private static final int[] BUBBLES = {R.layout.chat_item_text, R.layout.chat_item_image, R.layout.chat_item_video,
            R.layout.chat_item_location, R.layout.chat_item_product};

    protected Context context;
    private List<AVIMTypedMessage> datas = new ArrayList<AVIMTypedMessage>();
    private ClickListener clickListener;

    public interface ClickListener {
        void onFailButtonClick(AVIMTypedMessage msg);

        void onLocationViewClick(AVIMLocationMessage locMsg);

        void onImageViewClick(AVIMImageMessage imageMsg);
    }

    public ChatMessageAdapter(Context context, ConversationType conversationType, String otherId) {
        this.context = context;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDatas(List<AVIMTypedMessage> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return KINDS * 2;
    }

    @Override
    public int getItemViewType(int position) {
        AVIMTypedMessage msg = datas.get(position);
        return (isOwn(msg) ? 0 : KINDS) + kindOf(msg);
    }

    private boolean isOwn(AVIMTypedMessage msg) {
        return msg.getMessageIOType() == AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut;
    }

    private int kindOf(AVIMTypedMessage msg) {
        if (msg instanceof AVIMTextMessage && MessageHelper.isProductMessage((AVIMTextMessage) msg)) {
            return KIND_PRODUCT;
        }
        switch (AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType())) {
            case ImageMessageType:
                return KIND_IMAGE;
            case VideoMessageType:
                return KIND_VIDEO;
            case LocationMessageType:
                return KIND_LOCATION;
            default:
                return KIND_TEXT;
        }
    }

    @Override
    public View getView(int position, View conView, ViewGroup parent) {
        final AVIMTypedMessage msg = datas.get(position);
        boolean own = isOwn(msg);
        int kind = kindOf(msg);
        if (conView == null) {
            conView = LayoutInflater.from(context).inflate(own ? R.layout.chat_item_base_right : R.layout.chat_item_base_left, parent, false);
            ViewGroup contentLayout = (ViewGroup) conView.findViewById(R.id.contentLayout);
            contentLayout.addView(LayoutInflater.from(context).inflate(BUBBLES[kind], contentLayout, false));
        }
        if (own) {
            AVIMMessage.AVIMMessageStatus status = msg.getMessageStatus();
            conView.findViewById(R.id.status_send_start).setVisibility(status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending ? View.VISIBLE : View.GONE);
            conView.findViewById(R.id.status_send_succeed).setVisibility(status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent ? View.VISIBLE : View.GONE);
            View failedView = conView.findViewById(R.id.status_send_failed);
            failedView.setVisibility(status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed ? View.VISIBLE : View.GONE);
            failedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onFailButtonClick(msg);
                }
            });
        } else {
            TextView username = (TextView) conView.findViewById(R.id.username);
            username.setText(ChatManager.getInstance().getChatManagerAdapter().getUserInfoById(msg.getFrom()).getUsername());
        }
        switch (kind) {
            case KIND_IMAGE:
                ImageView imageView = (ImageView) conView.findViewById(R.id.imageView);
                PhotoUtils.displayImageCacheElseNetwork(imageView, MessageHelper.getFilePath(msg), ((AVIMImageMessage) msg).getFileUrl());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onImageViewClick((AVIMImageMessage) msg);
                    }
                });
                break;
            case KIND_VIDEO:
                conView.findViewById(R.id.play_video_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo((AVIMVideoMessage) msg);
                    }
                });
                break;
            case KIND_LOCATION:
                conView.findViewById(R.id.locationView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onLocationViewClick((AVIMLocationMessage) msg);
                    }
                });
                break;
            case KIND_PRODUCT:
                onGetViewHandleOtherType(AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType()), msg,
                        (ImageView) conView.findViewById(R.id.imageView), (TextView) conView.findViewById(R.id.textContent),
                        (TextView) conView.findViewById(R.id.price_text), conView.findViewById(R.id.product_id));
                break;
            default:
                TextView textContent = (TextView) conView.findViewById(R.id.textContent);
                textContent.setText(msg instanceof AVIMTextMessage ? ((AVIMTextMessage) msg).getText() : "");
                break;
        }
        return conView;
    }

    /**
     * Fills the product bubble; here with the message's text.
     */
    protected void onGetViewHandleOtherType(AVIMReservedMessageType type, AVIMTypedMessage msg, ImageView imageView, TextView textView, TextView priceText, View productView) {
        textView.setText(((AVIMTextMessage) msg).getText());
    }

    /**
     * Plays the local copy when there is one, else the url, in a video player.
     */
    private void playVideo(AVIMVideoMessage msg) {
        File local = new File(MessageHelper.getFilePath(msg));
        Uri uri = local.exists() ? Uri.fromFile(local) : Uri.parse(msg.getFileUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }
}
