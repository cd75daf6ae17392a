/*
 * Shows a list filled by MessageCentreAdapter, which is given only this activity, under a back
 * image that finishes the activity.
 */
package com.avoscloud.leanchatconversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.avoscloud.leanchatconversation.adapter.MessageCentreAdapter;
import com.avoscloud.leanchatlib.R;

public class MessageCentreActivity extends Activity {

    private ListView mListView;
    private ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagecentrelist);
        mListView = (ListView) findViewById(R.id.message_centre_list);
        backBtn = (ImageView) findViewById(R.id.message_list_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Everything the list shows comes from MessageCentreAdapter; this activity passes it
        // nothing but itself as context.
        mListView.setAdapter(new MessageCentreAdapter(this));
    }

}
