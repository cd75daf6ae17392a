/*
 * A custom action bar that binds to the views of a holder layout. The holder comes either from an
 * ActionBar set to the custom_action_bar layout or from a view given directly. The bar shows,
 * hides or hands out those views by the index constants, by resource id, or all at once. It also
 * fades the whole holder in and out, and isShowing keeps repeated calls from starting the same
 * animation again.
 */
package com.avoscloud.leanchatconversation.view;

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

import com.avoscloud.leanchatlib.R;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

public class UActionBar{

	private static final String TAG="UActionBar";

	private RelativeLayout mHolder;

	private LinearLayout mBackHolder;

	private ImageView mLogo,mLHelp,mLBack,mRShare,mRCards;

	private TextView mTitle,mLeftTitle;

	private View mMiddle;

	/**
	 * Filled in init in the same order as the index constants LOGO through BACK_HOLDER, so a
	 * constant is the list index of its view.
	 */
	private ArrayList<View> mViews=new ArrayList<>();

	/**
	 * 分别对应UActionBar中的每个元素，使用BACK，HELP，SHARE等常量定位要修改的元素
	 */
	public static final int LOGO=0,TITLE=1,BACK=2,HELP=3,SHARE=4,CARDS=5,LEFT_TITLE=6,BACK_HOLDER=7;



	/**
	 * Turns off the default title, logo, home and up display so that only the custom layout shows.
	 * The holder is then looked up inside that layout.
	 */
	public UActionBar(ActionBar bar){
		bar.setCustomView(R.layout.custom_action_bar);
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		init(bar.getCustomView().findViewById(R.id.custiom_header_holder));
	}

	public UActionBar(View holder){
		init(holder);
	}

	/**
	 * 初始化actionBar
	 */
	private void init(View holder) {
		// If the holder is not a RelativeLayout, or a cast fails, the error is only logged. Later
		// the fields are still null, and methods that use them directly, such as setTitle or
		// hideBackground, throw.
		try{
			mHolder=(RelativeLayout) holder;
			mLogo=(ImageView) mHolder.findViewById(R.id.caction_logo);
			mTitle=(TextView) mHolder.findViewById(R.id.caction_title);
			mLHelp=(ImageView) mHolder.findViewById(R.id.caction_help);
			mRShare=(ImageView) mHolder.findViewById(R.id.caction_share);
			mLBack=(ImageView) mHolder.findViewById(R.id.caction_back);
			mMiddle=mHolder.findViewById(R.id.caction_middle_holder);
			mLeftTitle=(TextView) mHolder.findViewById(R.id.caction_left_title);
			mBackHolder=(LinearLayout) mHolder.findViewById(R.id.caction_back_holder);
			mViews.add(mLogo);
			mViews.add(mTitle);
			mViews.add(mLBack);
			mViews.add(mLHelp);
			mViews.add(mRShare);
			mViews.add(mRCards);
			mViews.add(mLeftTitle);
			mViews.add(mBackHolder);
		}catch(Exception e){
			Log.e(TAG, e.getLocalizedMessage());
		}
		Log.d(TAG, " mLBack "+mLBack);
	}

	/**
	 * 设置中间
	 * @param title
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 设置左侧title
	 * @param title
	 */
	public void setLeftTitle(String title) {
		mLeftTitle.setText(title);
	}

	/**
	 * 设置menu是否显示
	 * @param menu
	 * @param state View.VISIBLE = 0 or View.GONE = 8
	 */
	public void setState(int menu, int state){
		Log.d(TAG, " mViews "+mViews);
		try{
			// An index outside 0..7 or a null view at that index is logged as a warning instead of
			// throwing.
			mViews.get(menu).setVisibility(state);
		}catch(IndexOutOfBoundsException e){
			Log.w(TAG, "menu is out of bounds,超出索引");
		}catch(NullPointerException e){
			Log.w(TAG, "view is null menu:"+menu);
		}
	}

	/**
	 * 显示某个View
	 * @param menu
	 */
	public void show(int menu){
		setState(menu, View.VISIBLE);
	}


	/**
	 * 显示某个View
	 * @param id
	 */
	public void showById(int id){
		// findViewById returns null for an id that is not under the holder, so this throws
		// NullPointerException in that case; hideById behaves the same way.
		mHolder.findViewById(id).setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏某个View
	 * @param id
	 */
	public void hideById(int id){
		mHolder.findViewById(id).setVisibility(View.GONE);
	}

	/**
	 * 隐藏所有Button
	 */
	public void hideBtns(){
		// Goes over direct children only. The middle holder stays visible, and views nested deeper
		// keep their own visibility.
		for(int i =0 ; i< mHolder.getChildCount() ; i++){
			if(mHolder.getChildAt(i).getId() != R.id.caction_middle_holder){
				mHolder.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 隐藏某个View
	 * @param menu
	 */
	public void hide(int menu){
		setState(menu, View.GONE);
	}

	/**
	 * 隐藏中间按钮
	 */
	public void hideMiddle(){
		if(mMiddle != null){
			mMiddle.setVisibility(View.GONE);
		}
	}

	public void hideBackground(){
		mHolder.setBackgroundColor(Color.TRANSPARENT);
	}

	public void showBackground(){
		// Always the same fixed colour; hideBackground sets a transparent one.
		mHolder.setBackgroundColor(Color.parseColor("#ad4f91"));//todo 设置颜色
	}

	public View getHolderView(){
		return mHolder;
	}

	/**
	 * 获取menu上某个view
	 * @param menu
	 * @return
	 */
	public View getView(int menu){
		// Returns null for an index outside the list, for a null entry, or when the list is empty
		// because init failed.
		View view=null;
		try{
			view=mViews.get(menu);
		}catch(Exception ex){
			Log.e(TAG, "Error:" + ex.getMessage());
		}
		return view;
	}

	public View getViewById(int id){
		return mHolder.findViewById(id);
	}

	/**
	 * 淡入显示
	 */
	private boolean isShowing=true;
	/**
	 * Acts only after slideUp has run. It restores visibility and alpha in case they were changed
	 * elsewhere, then marks the bar as shown.
	 */
	public void slideDown(Context context){
		if(!isShowing) {
			Animation fadeIn = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.fade_in);
			fadeIn.setFillAfter(true);
			mHolder.startAnimation(fadeIn);
			mHolder.setVisibility(View.VISIBLE);
			mHolder.setAlpha(1.0f);
			isShowing = true;
		}
	}

	public void slideUp(Context context){
		if(isShowing){
			Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			// Fill-after keeps the holder faded after the animation ends. Its visibility is not
			// changed, so it still takes up its layout space.
			fadeOut.setFillAfter(true);
			mHolder.startAnimation(fadeOut);
			isShowing=false;
		}
	}

	public void setBackListener(View.OnClickListener listener){
		mBackHolder.setOnClickListener(listener);
	}

}
