/*
 * Lets a user start a chat by typing the other user's id. A caller first stores the own id and
 * token in static fields through getUserIds. A click copies the typed id, shows the own id, opens
 * the IM client for it, fetches the conversation with the other user and starts ChatRoomActivity.
 * syncRequestTest separately makes a blocking Volley request built from a list of ids and logs the
 * JSON result.
 */
package com.avoscloud.leanchatconversation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.dalrirel.network.UtilVolley;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText otherIdEditText;
    private EditText selfIdEditText;
    private Button loginButton;
    private UtilVolley mVolley;
    private Volley volley;
    private final String TAG = "LoginActivity";
    /**
     * Static, so these values are shared across instances. If getUserIds is never called, selfId
     * stays "" and the client is opened with an empty id.
     */
    public static String token = "";
    public static String otherid = "";
    public static String selfId = "";

    public void getUserIds(String sid, String userToken) {
        selfId = sid;
        token = userToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatlib_login);

        selfIdEditText = (EditText) findViewById(R.id.selfIdEditText);
        otherIdEditText = (EditText) findViewById(R.id.otherIdEditText);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        mVolley = new UtilVolley(this);
        volley = new Volley();
    }

    @Override
    public void onClick(View view) {
        // The static otherid is updated even when the field is empty, but only non-empty input
        // starts a connection.
        String other = otherIdEditText.getText().toString();
        otherid = other;
        if (!TextUtils.isEmpty(other)) {
            selfIdEditText.setText(selfId);
            connectToChatServer(selfId, other);
        }
    }

    public void login() {
    }

    /**
     * The local database is set up for clientId before the client is opened. An open error is
     * shown as a toast and stops the flow. The conversation is then fetched with the fixed product
     * id "123".
     */
    public void connectToChatServer(final String clientId, final String otherId) {
        final ChatManager chatManager = ChatManager.getInstance();
        chatManager.setupDatabaseWithSelfId(clientId);
        chatManager.openClientWithSelfId(clientId, new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVException e) {
                if (e != null) {
                    Log.d("error", "error = " + e.getMessage());
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return;
                }
                chatManager.fetchConversationWithUserId(otherId, "123", new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVException e) {
                        if (e != null) {
                            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } else {
                            // Registered so ChatRoomActivity can find it by the "convid" extra.
                            // Only that extra is passed, so the room opens with no other id or
                            // product id, and with isBuyer false.
                            chatManager.registerConversation(conversation);
                            Intent intent = new Intent(LoginActivity.this, ChatRoomActivity.class);
                            intent.putExtra("convid", conversation.getConversationId());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins the ids with colons and trims the last one. For example, ["a","b"] becomes "a:b:" and
     * then "a:b", while an empty list stays "".
     */
    public void syncRequestTest(List<String> otherIds) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JSONObject jsonObject = new JSONObject();
        String target_ids = "";
        for (String id : otherIds) {
            target_ids += id + ":";
        }
        if (target_ids.length() > 0) {
            target_ids = target_ids.substring(0, target_ids.length() - 1);
        }
        String url = String.format("http://shop.example/api/conv_sign?token=YOUR_API_TOKEN&target_ids=%s", target_ids);

        JsonObjectRequest request = new JsonObjectRequest(url, null, future, future);
        // A new queue is made on each call and stopped once the result or error has been handled.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
        try {
            // Waits on the calling thread until Volley delivers a response or an error. An error
            // arrives as an ExecutionException and is only printed.
            JSONObject result = future.get(); // this will block
            Log.d(TAG, " result:" + result);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        requestQueue.stop();
    }
}
