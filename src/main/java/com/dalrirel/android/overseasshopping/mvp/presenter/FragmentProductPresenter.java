/*
 * Builds a bottom popup with two choices: start the camera writing to a new file, or open
 * PhotoUploadActivity. setPopWindow must run before showPopWindow or getmPopWindow, since both use
 * the popup it creates. Showing the popup makes the activity's mask view visible, and every
 * dismissal hides it again. The camera's target path is kept in a static field, so it outlives
 * this presenter instance.
 */
package com.dalrirel.android.overseasshopping.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.view.PhotoUploadActivity;
import com.extra.utils.PageChange;

import java.io.File;

/**
 * The "add photos" popup at the bottom of the screen: take a photo with the camera (request 18,
 * the file at mTakePhotoUrl) or pick from the albums.
 */
public class FragmentProductPresenter {
    public static final int REQUEST_TAKE_PHOTO = 18;

    /**
     * The file the camera writes the last photo to.
     */
    public static String mTakePhotoUrl;

    private Activity mActivity;
    private PopupWindow mPopWindow;

    public FragmentProductPresenter(Activity activity) {
        mActivity = activity;
    }

    public void setPopWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_product_popview, null);
        // Full width and the height of its content. The last argument makes the popup focusable,
        // so it takes key input such as back.
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Colour 0 gives a fully transparent background. Setting a non-null background is what
        // lets outside taps dismiss the popup.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a button or an outside tap, and undoes the
                // mask shown by showPopWindow.
                setMaskVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the mask is hidden before the camera screen opens.
                mPopWindow.dismiss();
                takePhoto();
            }
        });
        view.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                PageChange.changeActivity(mActivity, null, PhotoUploadActivity.class);
            }
        });
    }

    public PopupWindow getmPopWindow() {
        return mPopWindow;
    }

    /**
     * The mask is shown before the popup is placed at the bottom of the parent's window. A
     * NullPointerException follows if setPopWindow was never called.
     */
    public void showPopWindow(View parent) {
        setMaskVisibility(View.VISIBLE);
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void setMaskVisibility(int visibility) {
        // The mask is looked up in the activity on each call. A layout without R.id.mask is simply
        // left alone.
        View mask = mActivity.findViewById(R.id.mask);
        if (mask != null) {
            mask.setVisibility(visibility);
        }
    }

    private void takePhoto() {
        // A public folder, since the camera app writes the file.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The result of mkdirs is ignored; the call does nothing when the folder already exists.
        dir.mkdirs();
        // The millisecond timestamp gives each photo its own name. It is stored before the camera
        // starts, so it is already set when the result comes back.
        mTakePhotoUrl = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file Uri in EXTRA_OUTPUT makes the camera app write the full-size image to that path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTakePhotoUrl)));
        mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }
}
