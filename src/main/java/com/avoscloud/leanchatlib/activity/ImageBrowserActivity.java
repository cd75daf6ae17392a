package com.avoscloud.leanchatlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.utils.PhotoUtils;

/**
 * Shows the picture of an image message: its local file when there is one, else its url.
 */
public class ImageBrowserActivity extends Activity {
    private static final String PATH = "path";
    private static final String URL = "url";

    public static void go(Context context, String localPath, String url) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra(PATH, localPath);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_brower_layout);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        PhotoUtils.displayImageCacheElseNetwork(imageView, getIntent().getStringExtra(PATH), getIntent().getStringExtra(URL));
    }
}
