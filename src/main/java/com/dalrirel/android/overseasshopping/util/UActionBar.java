/*
 * Wraps a custom action bar layout and lets callers set titles, show or hide its buttons, swap the
 * background, and fade the whole bar in and out. Both constructors end in init, which looks up the
 * child views inside a RelativeLayout holder and stores them in mViews in a fixed order. The int
 * constants then act as list indices for show, hide, setState and getView, while the id-based
 * methods skip the list and search the holder directly. isShowing records the fade state, so a
 * repeated slideUp or slideDown call does nothing.
 */
package com.dalrirel.android.overseasshopping.util;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

/**
 * 定制actionbar
 * 用法
 * 
 * 模拟左右两边的logo按钮
 * 中间单纯图案
 * 
 * 重要：可以隐藏任意指定按钮
 */
public class UActionBar {
    private static final String TAG = "UActionBar";
	/**
	 * Each constant is an index into mViews and must match the add order in init: LOGO 0 is mLogo,
	 * BACK 2 is mLBack, LEFT_TITLE 6 is mLeftTitle, BACK_HOLDER 7 is mBackHolder. Index 8, the
	 * right text button, has no constant.
	 */
	public static final int LOGO = 0;
	public static final int TITLE = 1;
	public static final int BACK = 2;
	public static final int HELP = 3;
	public static final int SHARE = 4;
	public static final int CARDS = 5;
	public static final int LEFT_TITLE = 6;
    public static final int BACK_HOLDER = 7;

    private RelativeLayout mHolder;
    private ImageView mLBack, mRShare;
    private ImageView mRCards;
    private ImageView mLHelp;
    private ImageView mLogo;
    private TextView mTitle, mLeftTitle;
    private View mMiddle;
	/**
	 * Filled only by init. A slot holds null when findViewById finds no matching view.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
    private TextView mRTextBtn;
    private boolean isShowing = true;
    private LinearLayout mBackHolder;
    /**
     * Installs custom_action_bar as the ActionBar's custom view and turns off the built-in home,
     * title and logo, so only the custom view shows. init then works on its custiom_header_holder
     * child.
     */
    public UActionBar(ActionBar actionbar) {
		actionbar.setCustomView(R.layout.custom_action_bar);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		View view = actionbar.getCustomView();
		init(view.findViewById(R.id.custiom_header_holder));
	}
    
    
	/**
	 * viewHolder must be a RelativeLayout. Otherwise the cast in init throws, the exception is
	 * only logged, and every field stays null.
	 */
	public UActionBar(View viewHolder) {
	    init(viewHolder);
	}

    private void init(View view) {
        // All lookups run before any add, so an exception here leaves mViews empty. Later
        // index-based calls then only log warnings or return null.
        try {
            // 导航添加view
            mHolder = (RelativeLayout) view;
            mLogo = (ImageView) mHolder.findViewById(R.id.caction_logo);
            mTitle = (TextView) mHolder.findViewById(R.id.caction_title);
            mLHelp = (ImageView) mHolder.findViewById(R.id.caction_help);
            mRShare = (ImageView) mHolder.findViewById(R.id.caction_share);
            mLBack = (ImageView) mHolder.findViewById(R.id.caction_back);
            mRTextBtn = (TextView) mHolder.findViewById(R.id.caction_right_textbtn);
            mMiddle = mHolder.findViewById(R.id.caction_middle_holder);
            mLeftTitle = (TextView) mHolder.findViewById(R.id.caction_left_title);
            mBackHolder = (LinearLayout) mHolder.findViewById(R.id.caction_back_holder);
            // 缓存
            mViews.add(mLogo);
            mViews.add(mTitle);
            mViews.add(mLBack);
            mViews.add(mLHelp);
            mViews.add(mRShare);
            mViews.add(mRCards);
            mViews.add(mLeftTitle);
            mViews.add(mBackHolder);
            mViews.add(mRTextBtn);
		} catch (Exception e) {
		    Log.e(TAG, e.getLocalizedMessage());
		}
		Log.d(TAG, " mLBack " + mLBack);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	public void setLeftTitle(String title){
		mLeftTitle.setText(title);
	}

	/**
	 * mark:按钮常量 应该在构造函数设置
	 * 
	 * @param menu
	 * @param visibility
	 */
	public void setState(int menu, int visibility) {
	    Log.d(TAG, " mViews " + mViews);
		try {
		    // A menu index past the end of the list, or a null slot, is logged and ignored instead
		    // of throwing.
		    mViews.get(menu).setVisibility(visibility);
		} catch (IndexOutOfBoundsException e) {
		    Log.w(TAG, "menu is out of bounds,超出索引");
		} catch (NullPointerException e) {
		    Log.w(TAG, "view is null menu:" + menu);
		}
	}

	public void show(int menu) {
		setState(menu, View.VISIBLE);
	}

	public void showById(int id) {
		// The id must exist inside the holder; findViewById returns null otherwise and
		// setVisibility then throws.
		mHolder.findViewById(id).setVisibility(View.VISIBLE);
	}

	public void hideById(int id) {
		mHolder.findViewById(id).setVisibility(View.GONE);
	}

	/**
	 * Hides every direct child of the holder, including children not tracked in mViews, except the
	 * middle holder.
	 */
	public void hideBtns() {
		for (int i = 0; i < mHolder.getChildCount(); i++) {
			if (mHolder.getChildAt(i).getId() != R.id.caction_middle_holder) {
				mHolder.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	public void hide(int menu) {
		setState(menu, View.GONE);
	}
	public void hideMiddle(){
		if(mMiddle != null){
			mMiddle.setVisibility(View.GONE);
		}
	}

	public void hideBackground() {
		mHolder.setBackgroundColor(Color.TRANSPARENT);
	}

	public void showBackground() {
		mHolder.setBackgroundColor(Color.parseColor("#ad4f91"));
	}
	
	public View getHolderView(){
		return mHolder;
	}
	
	/**
	 * mark:这方法不鲁棒 按钮常量应该在构造函数 动态设置
	 * 用来获取点击按钮
	 * @param menu
	 */
	public View getView(int menu) {
	    View view = null;
        try {
            // Returns null instead of throwing for an out-of-range index, and also returns null
            // for a null slot.
            view = mViews.get(menu);
        } catch(Exception ex) {
            Log.e("UActionBar", "Error:" + ex.getMessage());
        }
		return view;
	}
	
	public View getViewById(int id){
		return mHolder.findViewById(id);
	}
	
	/**
	 * Acts only while hidden. fade_in is kept after it ends through setFillAfter, and visibility
	 * and alpha are forced to fully shown.
	 */
	public void slideDown(Context context){
	    if(!isShowing){
    	    Animation animSlideDown = AnimationUtils.loadAnimation(context,
    	            R.anim.fade_in);
    	    animSlideDown.setFillAfter(true);
    	    mHolder.startAnimation(animSlideDown);
    	    mHolder.setVisibility(View.VISIBLE);
    	    mHolder.setAlpha(1);
    	    isShowing = true;
	    }
	}
	

	/**
	 * Only fades the drawing: visibility stays VISIBLE, so the holder keeps its space, and
	 * slideDown restores it.
	 */
	public void slideUp(Context context){
	    if(isShowing){
    	    Animation animSlideUp = AnimationUtils.loadAnimation(context,
    	            R.anim.fade_out);
    	    animSlideUp.setFillAfter(true);
    	    mHolder.startAnimation(animSlideUp);
    	    isShowing = false;
	    }
	}
	
	public void setBackListener(View.OnClickListener listener){
	    // The listener goes on mBackHolder, the BACK_HOLDER slot, not on the mLBack image itself.
	    mBackHolder.setOnClickListener(listener);
	}
}
