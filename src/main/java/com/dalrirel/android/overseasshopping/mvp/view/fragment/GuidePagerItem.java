/*
 * One page of a four-page guide. The page index comes from the fragment arguments and selects an
 * image, a text image, an indicator image and a background colour. Only the last page shows a
 * button, which stores true through saveLaunchState, opens the login screen and finishes the host
 * activity.
 */
package com.dalrirel.android.overseasshopping.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.view.LoginActivity;

public class GuidePagerItem extends Fragment {
    /**
     * Argument key for the page index, written by newInstance and read in onCreate.
     */
    public static final String KEY_POSITION = "KEY_POSITION";
    private int mPosition;
    private ImageView mImage;
    private ImageView mText;
    private ImageView mPoint;
    private ImageView mBtn;
    private RelativeLayout mLayout;

    /**
     * The three drawable arrays are read by the same index and each holds four entries, so the
     * position must be 0 to 3.
     */
    private int[] images = new int[]{
            R.drawable.guide_1_image,R.drawable.guide_2_image,R.drawable.guide_3_image,
            R.drawable.guide_4_image
    };
    private int[] texts = new int[]{
            R.drawable.guide_1_text,R.drawable.guide_2_text,R.drawable.guide_3_text,
            R.drawable.guide_4_text
    };
    private int[] points = new int[]{
            R.drawable.guide_1_point,R.drawable.guide_2_point,R.drawable.guide_3_point,
            R.drawable.guide_4_point
    };


    public static GuidePagerItem newInstance(int position){
        final GuidePagerItem fragment = new GuidePagerItem();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION,position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields page 0.
        mPosition = getArguments().getInt(KEY_POSITION, 0);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied
        // here.
        View view = inflater.inflate(R.layout.guide_pager_item,null);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mImage = (ImageView) view.findViewById(R.id.image);
        mText = (ImageView) view.findViewById(R.id.text);
        mPoint = (ImageView) view.findViewById(R.id.point);

        mBtn = (ImageView) view.findViewById(R.id.button);
        mLayout = (RelativeLayout) view.findViewById(R.id.container);

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The launch state is saved before the login screen opens and the activity
                // finishes.
                BaseApplication.getmUserManager().saveLaunchState(true);
                PageChange.changeActivity(getActivity(),null, LoginActivity.class);
                GuidePagerItem.this.getActivity().finish();
            }
        });


        // Called once the views are found, since setWidget writes to all of them.
        setWidget(mPosition);

    }

    private void setWidget(int position) {
        mImage.setImageResource(images[position]);
        mText.setImageResource(texts[position]);
        mPoint.setImageResource(points[position]);
        // Positions 0 to 2 each get their own colour, and any other position gets the last one.
        if(position == 0){
            mLayout.setBackgroundColor(0xffe5706d);
        }
        else if(position == 1){
            mLayout.setBackgroundColor(0xff6ebb94);
        }
        else if(position == 2){
            mLayout.setBackgroundColor(0xff87bec5);
        }
        else {
            mLayout.setBackgroundColor(0xffe5986a);
        }
        // The button appears only on position 3, the last of the four pages.
        if(position == 3){
            mBtn.setVisibility(View.VISIBLE);
        }
        else {
            mBtn.setVisibility(View.GONE);
        }
    }
}
