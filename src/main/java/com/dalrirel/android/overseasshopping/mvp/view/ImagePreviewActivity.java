/*
 * Binds a Volley NetworkImageView to the image URL passed in the launching intent, loading it
 * through the shared ImageLoader from ImageHelper, and finishes the activity when the image is
 * tapped.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.util.ImageHelper;

/**
 * Shows the image at the "img_url" extra on the whole screen; a tap closes it.
 */
public class ImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        NetworkImageView image = (NetworkImageView) findViewById(R.id.preview_image);
        // NetworkImageView starts the fetch itself and goes through the loader, so an image
        // already in its memory cache shows without a new download.
        image.setImageUrl(getIntent().getStringExtra("img_url"), ImageHelper.getImageLoader());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
