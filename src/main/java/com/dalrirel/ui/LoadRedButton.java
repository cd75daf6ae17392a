/*
 * Compound button that switches between an idle title, a loading holder and a success holder, all
 * inside one inflated layout. The isLoading flag decides which switches are allowed. XML
 * attributes supply the three texts and the starting background, and every text is drawn white.
 * showProgressBar enters loading. From there, hideProgressBar returns to the idle title, or
 * showSuccess reveals the success holder and calls the registered OnButtonSuccess once the loading
 * holder's exit animation ends.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrirel.dalrirel_util_library.R;
import com.dalrirel.utils.Log;

public class  LoadRedButton extends RelativeLayout {
	/**
	 * Used only by the debug log in the not-loading branch of showSuccess.
	 */
	private final String TAG = "LoadingButton";

	private LinearLayout mLoadingHolder;
	private LinearLayout mSuccessHolder;
	private ProgressBar mProgressBar;
	private FontTextView mLoadingTitleView;
	private FontTextView mSuccessTitleView;
	private TextView mButtonTitleView;
	private Context mContext;
	/**
	 * Guards each switch: showProgressBar acts only while this is false, while hideProgressBar and
	 * the animated branch of showSuccess act only while it is true. A repeated call in the same
	 * state changes nothing.
	 */
	private boolean isLoading = false;
	/**
	 * May be null; each call site checks it before invoking onSuccess.
	 */
	private OnButtonSuccess mOnSuccessHandler;

	public LoadRedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 根据Id获取布局视图
		LayoutInflater.from(context).inflate(R.layout.loading_button, this);
		// Read from the loading_button styleable. Each missing text attribute falls back to
		// R.string.empty, and a missing background falls back to R.drawable.purple_button_extra.
		// The array is released by ta.recycle() at the end, so any new attribute read must come
		// before that call.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.loading_button);
		// 获取各个控件引用
		mButtonTitleView = (TextView) findViewById(R.id.loading_button_text);
		// The casts need the inflated layout to hold FontTextView views at these ids; any other
		// type throws ClassCastException here.
		mSuccessTitleView = (FontTextView) findViewById(R.id.loading_button_success_title);
		mLoadingTitleView = (FontTextView) findViewById(R.id.loading_button_preogess_title);
		mLoadingHolder = (LinearLayout) findViewById(R.id.loading_button_pregress_holder);
		mSuccessHolder = (LinearLayout) findViewById(R.id.loading_button_success_holder);
		// 初始化按钮、加载中、成功视图的文本
		mLoadingTitleView.setText(ta.getResourceId(
				R.styleable.loading_button_loading_title, R.string.empty));
		mSuccessTitleView.setText(ta.getResourceId(
				R.styleable.loading_button_success_title, R.string.empty));
		mButtonTitleView.setText(ta.getResourceId(
				R.styleable.loading_button_button_title, R.string.empty));
		mButtonTitleView.setTextColor(Color.WHITE);
		mSuccessTitleView.setTextColor(Color.WHITE);
		mLoadingTitleView.setTextColor(Color.WHITE);
		setBackgroundResource(ta.getResourceId(
				R.styleable.loading_button_button_background,
				R.drawable.purple_button_extra));
		ta.recycle();
	}

	/**
	 * 设置加载时显示的文本
	 * 
	 * @param title
	 */
	public void setLoadingTitle(String title) {
		mLoadingTitleView.setText(title);
	}

	/**
	 * 设置加载完成时显示的文本
	 * 
	 * @param title
	 */
	public void setSuccessTitle(String title) {
		mSuccessTitleView.setText(title);
	}

	/**
	 * 使按钮处于loading状态
	 */
	public void showProgressBar() {
		// Hides the title, shows the loading holder, disables clicks and sets
		// R.drawable.button_bk_extra. isLoading is set last, so a second call while loading is
		// ignored.
		if (!isLoading) {
			mLoadingHolder.setVisibility(VISIBLE);
			mLoadingHolder.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.up_d_100_0));

			mButtonTitleView.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.down_0_d_100));
			mButtonTitleView.setVisibility(GONE);
			this.setEnabled(false);
			this.setBackgroundResource(R.drawable.button_bk_extra);

			isLoading = true;
		}

	}

	/**
	 * 隐藏loading状态
	 */
	public void hideProgressBar() {
		// Restores the title, re-enables clicks and sets R.drawable.button_bk_extra_isenable. That
		// drawable is not the one the constructor applied, so the idle look after loading can
		// differ from the first one.
		if (isLoading) {
			mButtonTitleView.setVisibility(VISIBLE);
			mLoadingHolder.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.down_0_d_100));
			mButtonTitleView.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.down_100_0));

			mLoadingHolder.setVisibility(GONE);
			this.setEnabled(true);
			this.setBackgroundResource(R.drawable.button_bk_extra_isenable);
			isLoading = false;
		}

	}

	/**
	 * 显示完成动画
	 */
	public void showSuccess() {
		// In the loading case the handler is deferred to the end of the loading holder's exit
		// animation. The button stays disabled and the title stays hidden afterwards; nothing in
		// this branch brings back the idle state.
		if (isLoading) {
			mSuccessHolder.setVisibility(VISIBLE);
			mSuccessHolder.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.up_d_100_0));
			Animation animate = AnimationUtils.loadAnimation(mContext,
					R.anim.down_0_d_100);
			animate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs when the exit animation started at the next step ends, so the caller's
					// action follows the visual switch.
					if (mOnSuccessHandler != null) {
						mOnSuccessHandler.onSuccess();
					}
				}
			});
			mLoadingHolder.startAnimation(animate);
			mLoadingHolder.setVisibility(GONE);
			this.setEnabled(false);
			this.setBackgroundResource(R.drawable.button_bk_extra);
			isLoading = false;
		} else {
			// Not loading, either never started or already left through hideProgressBar or an
			// earlier showSuccess. No views change, and the handler runs at once on this call.
			Log.d(TAG, " Success");
			if (mOnSuccessHandler != null) {
				mOnSuccessHandler.onSuccess();
			}
		}
	}

	/**
	 * 设置动画完成之后的调整动作
	 * 
	 * @param handler
	 */
	public void setSuccessHandler(OnButtonSuccess handler) {
		// Replaces any earlier handler; null turns the callback off.
		mOnSuccessHandler = handler;
	}

	public interface OnButtonSuccess {
		public void onSuccess();
	}

}
