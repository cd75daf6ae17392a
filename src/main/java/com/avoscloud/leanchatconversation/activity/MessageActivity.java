/*
 * Hosts the message list for one user. It reads the user id and buyer flag, posts a
 * LoginFinishEvent, sets up the database, opens the IM client for that user and places a
 * FragmentMessage that gets the same id and flag as arguments. The static isActivity is true from
 * onCreate until onDestroy.
 */
package com.avoscloud.leanchatconversation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.avoscloud.leanchatconversation.FragmentMessage;
import com.avoscloud.leanchatconversation.service.LoginFinishEvent;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.controller.ChatManager;

import de.greenrobot.event.EventBus;

public class MessageActivity extends FragmentActivity {

    private String userId,token,otherId;

    /**
     * Static, so other code can check it without holding a reference; set in onCreate and cleared
     * in onDestroy.
     */
    public static boolean isActivity;

    private boolean isBuyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.messagecentre_activity);
        Intent intent = getIntent();
        userId = intent.getStringExtra(FragmentMessage.P_USER_ID);
        isBuyer = intent.getBooleanExtra(ChatRoomActivity.P_IS_BUYER,false);
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new LoginFinishEvent());
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.setupDatabaseWithSelfId(userId, true);
        // Opened without a callback, so an open failure is not reported here.
        chatManager.openClientWithSelfId(userId, null);
        isActivity = true;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentMessage mFragmentMessage = new FragmentMessage();
        Bundle bundle =  new Bundle();
        bundle.putString(FragmentMessage.P_USER_ID,userId);
        bundle.putBoolean(ChatRoomActivity.P_IS_BUYER, isBuyer);
        mFragmentMessage.setArguments(bundle);
        // Replaces whatever is in the container, so a recreated activity shows one fragment.
        transaction.replace(R.id.m_fragment, mFragmentMessage);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivity = false;
    }
}
