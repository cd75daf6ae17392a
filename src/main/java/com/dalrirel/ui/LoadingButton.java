/*
 * Compound button that switches between an idle title, a loading holder and a success holder
 * inside one inflated layout, with the isLoading flag allowing only valid switches. XML attributes
 * give the three texts and the first background. showProgressBar enters loading. hideProgressBar
 * then returns to the title, or showSuccess shows the success holder and calls the registered
 * OnButtonSuccess when the loading holder's exit animation ends.
 */
package com.dalrirel.ui;

import android.content.Context;
import android.content.res.TypedArray;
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

public class LoadingButton extends RelativeLayout {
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
	 * Guards each switch: showProgressBar acts only while this is false; hideProgressBar and the
	 * animated branch of showSuccess act only while it is true. Repeated calls in the same state
	 * are ignored.
	 */
	private boolean isLoading = false;
	/**
	 * May be null; every call site checks it first.
	 */
	private OnButtonSuccess mOnSuccessHandler;

	public LoadingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 根据Id获取布局视图
		LayoutInflater.from(context).inflate(R.layout.loading_button, this);
		// Missing text attributes fall back to R.string.empty, and a missing background falls back
		// to R.drawable.purple_button. The array is recycled at the end, so any new read must come
		// before that call.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.loading_button);
		// 获取各个控件引用
		mButtonTitleView = (TextView) findViewById(R.id.loading_button_text);
		// Requires FontTextView views at these ids in the inflated layout, otherwise the cast
		// throws.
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
		setBackgroundResource(ta.getResourceId(
				R.styleable.loading_button_button_background,
				R.drawable.purple_button));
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
		// R.drawable.button_bk_purple; isLoading then blocks a second entry.
		if (!isLoading) {
			mLoadingHolder.setVisibility(VISIBLE);
			mLoadingHolder.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.up_d_100_0));

			mButtonTitleView.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.down_0_d_100));
			mButtonTitleView.setVisibility(GONE);
			this.setEnabled(false);
			this.setBackgroundResource(R.drawable.button_bk_purple);

			isLoading = true;
		}

	}

	/**
	 * 隐藏loading状态
	 */
	public void hideProgressBar() {
		// Restores the title and re-enables clicks, but sets R.drawable.button_bk_white rather
		// than the constructor's background.
		if (isLoading) {
			mButtonTitleView.setVisibility(VISIBLE);
			mLoadingHolder.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.down_0_d_100));
			mButtonTitleView.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.down_100_0));

			mLoadingHolder.setVisibility(GONE);
			this.setEnabled(true);
			this.setBackgroundResource(R.drawable.button_bk_white);
			isLoading = false;
		}

	}

	/**
	 * 显示完成动画
	 */
	public void showSuccess() {
		// In the loading case the handler waits for the loading holder's exit animation. The
		// button is left disabled with its title hidden, and no later call here restores it.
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
					// Fires once the animation started at the next step finishes.
					if (mOnSuccessHandler != null) {
						mOnSuccessHandler.onSuccess();
					}
				}
			});
			mLoadingHolder.startAnimation(animate);
			mLoadingHolder.setVisibility(GONE);
			this.setEnabled(false);
			this.setBackgroundResource(R.drawable.button_bk_purple);
			isLoading = false;
		} else {
			// Not loading, either never started or already finished: nothing is redrawn, and the
			// handler runs synchronously.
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
		// Replaces any earlier handler; null disables the callback.
		mOnSuccessHandler = handler;
	}

	public interface OnButtonSuccess {
		public void onSuccess();
	}

}
