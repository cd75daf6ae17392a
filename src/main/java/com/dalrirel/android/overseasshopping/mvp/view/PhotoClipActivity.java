/*
 * Lets the user pan and pinch-zoom a picture behind a crop frame, then captures the framed part of
 * the screen as the new cover image. onCreate decodes the image at the path in the "keybundle"
 * extra and waits for the first layout to learn the image view's top. It then adds a ClipView
 * overlay whose draw-complete callback fits and centers the bitmap under the frame. Touch events
 * edit the shared matrix/savedMatrix pair according to mode, and the clip button crops the
 * window's drawing cache to the frame. The crop is either uploaded at once (product editing) or
 * placed in slot 0 of PhotoUploadHelper's path list before the publish screen opens.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.extra.customviews.ClipView;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.PhotoRequest;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.util.MeasureBitmapUtil;
import com.dalrirel.android.overseasshopping.util.MeasureFileUtil;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoClipActivity extends BaseActivity implements View.OnClickListener ,View.OnTouchListener{
	private Context mContext;
	/**
	 * 裁剪框
	 */
	public ClipView mClipView;
	public String					mImageUrl;
	/**
	 * 标题
	 */
	public DalrirelTextView			mTitle;
	/**
	 * Decoded source image; its pixel size sets the first fit scale, and onCreate finishes the
	 * activity when it is null, so later code can rely on it being set.
	 */
	private Bitmap					mBitmap;
	private ImageView				mBack;
	private ImageView				mImageView;
	
	/**
	 * matrix is the live transform applied to mImageView; savedMatrix snapshots it when a gesture
	 * starts, so each move event rebuilds from the snapshot instead of compounding deltas.
	 */
	private Matrix											matrix		= new Matrix();
	private Matrix											savedMatrix	= new Matrix();

	private static final int								NONE		= 0;
	private static final int								DRAG		= 1;
	private static final int								ZOOM		= 2;
	/**
	 * Tells ACTION_MOVE whether to translate (DRAG) or scale (ZOOM); NONE ignores moves until the
	 * next press.
	 */
	private int												mode		= NONE;
	/**
	 * start is the first finger's press point, mid is the zoom pivot between two fingers, and
	 * oldDist is the finger distance at the second press, used as the zoom denominator.
	 */
	private PointF											start		= new PointF();
	private PointF											mid			= new PointF();
	private float											oldDist		= 1f;
	
	/**
	 * When true, the clip button uploads the crop for the product right away instead of returning
	 * to the publish screen.
	 */
	boolean isFromProductEdit=false;
	ArrayList<String> netUrlArrayList=new ArrayList<String>();
	/**
	 * 选择图片返回值
	 */
	public static final int REQUEST_FROM_PHOTO_CLIP=123;
	
	Product mProductData;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_clip);
	
		mContext = this;
		// The launching intent must carry a "keybundle" bundle; a missing KEY_IMAGE_URL gives an
		// empty path.
		mImageUrl = getIntent().getBundleExtra("keybundle").getString("KEY_IMAGE_URL","");	
		// Any exception while reading these extras is swallowed, so a value that is missing or of
		// the wrong type does not stop the screen from opening.
		try
		{
			isFromProductEdit=getIntent().getBundleExtra("keybundle").getBoolean(PhotoEditWatchActivity.KEY_FROM_EDIT);
			netUrlArrayList=getIntent().getBundleExtra("keybundle").getStringArrayList(PhotoEditWatchActivity.KEY_STRINGLIST_DATA);
			mProductData=(Product)getIntent().getBundleExtra("keybundle").getSerializable("KEY_PRODUCT");
		}
		catch(Exception e){}
		
		try
		{
			// On IOException the stack trace is printed and mBitmap stays null, which the check
			// below handles.
			mBitmap = PhotoUploadHelper.revitionImageSize(mImageUrl);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// An image that cannot be read or decoded leaves nothing to crop.
		if (mBitmap == null)
		{
			MeasureToast.showToast("添加图片异常");
			finish();
			return;
		}
		mImageView = (ImageView) findViewById(R.id.image);
		mImageView.setOnTouchListener(this);
		mClipText = (DalrirelTextView) findViewById(R.id.clip);
		mClipText.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (DalrirelTextView) findViewById(R.id.title);
		setTitle();
		// 将图片传入组件并进行处理
		ViewTreeObserver vto = mImageView.getViewTreeObserver();
		// The ClipView needs mImageView's top offset, known only after layout, so the overlay is
		// built in the first global layout pass; the listener removes itself so this runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			
			@Override
			public void onGlobalLayout()
			{
				PhotoClipActivity.this.mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				initClipView(mImageView.getTop());
			}
		});
		
	}
	/**
	 * 长宽比
	 */
	public void setClipRatio(){};
	
	/**
	 * 裁剪按钮
	 */
	public DalrirelTextView mClipText;
	/**
	 * Empty hook called from onCreate after the views are bound; it does nothing here.
	 */
	public void setTitle(){};
	
	/**
	 * 初始化截取框
	 * 
	 * @param top
	 */
	private void initClipView(int top)
	{
		mClipView = new ClipView(PhotoClipActivity.this);
		
		// Runs before the ClipView is sized and added, so an override can affect the first drawn
		// frame.
		setClipRatio();
		
		mClipView.setCustomTopBarHeight(top);
		mClipView.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete()
		{
			@Override
			public void onDrawCompelete()
			{
				// Removed first because matrix.postScale compounds: a second draw would scale and
				// shift the image again.
				mClipView.removeOnDrawCompleteListener();
				int clipHeight = mClipView.getClipHeight();
				int clipWidth = mClipView.getClipWidth();
				int midX = mClipView.getClipLeftMargin() + (clipWidth / 2);
				int midY = mClipView.getClipTopMargin() + (clipHeight / 2);

				int imageWidth = mBitmap.getWidth();
				int imageHeight = mBitmap.getHeight();
				// 按裁剪框求缩放比例
				float scale = (clipWidth * 1.0f) / imageWidth;
				if (imageWidth > imageHeight)
				{
					scale = (clipHeight * 1.0f) / imageHeight;
				}

				// 起始中心点
				float imageMidX = (imageWidth * scale) / 2;
				float imageMidY = (imageHeight * scale) / 2 + mClipView.getCustomTopBarHeight();
				// MATRIX scale type is needed for setImageMatrix to take effect.
				mImageView.setScaleType(ImageView.ScaleType.MATRIX);

				// 缩放
				matrix.postScale(scale, scale);
				// 平移
				matrix.postTranslate(midX - imageMidX, midY - imageMidY);

				mImageView.setImageMatrix(matrix);
				mImageView.setImageBitmap(mBitmap);
			}
		});
		// The overlay fills the content area above the layout, so its clip margins are measured
		// from the content area's top-left corner.
		addContentView(mClipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.clip:
			// 裁剪新的图片
			String filePath=mImageUrl;
			Bitmap bitmap=getBitmap();
			PhotoUploadHelper.setImageSdCoverBmp(bitmap);
			if(MeasureFileUtil.isExists(mImageUrl))
			{
				int pointIndex=filePath.lastIndexOf(".");
				filePath=MeasureTextUtil.insertNewStr(filePath,System.currentTimeMillis()+"", pointIndex);
				MeasureBitmapUtil.saveBitmap2file(bitmap, filePath);
			}
			if(isFromProductEdit)
			{
				showHandleLoading();
				// Needs the helper's product to have a master with at least one image, since the
				// update targets image index 0.
				final Product model=PhotoUploadHelper.getProductData();
				new PhotoRequest().updateImage(model.getId(), model.getMaster().getImages().get(0).getId(), BaseApplication.getmUserManager().getStoreId(), model.is_available(), filePath, new IModelResponseComplete<Object>()
				{
					
					@Override
					public void onSuccess(Object object, ArrayList<Object> list, String jsonString)
					{
						hideHandleLoading();
						// On success, slot 0 of the shared list gets mImageUrl, the source path,
						// not filePath; the product edit screen then opens.
						PhotoUploadHelper.getImageSdUrl().set(0, mImageUrl);
						ProductEditActivity.changeToThis(mContext, model);
						finish();
					}
					
					@Override
					public void onError(String msg, String jsonString)
					{
						hideHandleLoading();
						MeasureToast.showToast("更换封面失败。");
						finish();
					}
				});
			}
			else
			{
				// The cropped file takes index 0, the photo being cropped; an empty list gets it added.
				if(PhotoUploadHelper.getImageSdUrl().size()<1)
				{
					PhotoUploadHelper.getImageSdUrl().add(filePath);
				}
				else
				{
					PhotoUploadHelper.getImageSdUrl().set(0, filePath);
				}
				
				PageChange.changeActivity(mContext, null, PhotoPublishActivity.class);
				finish();
			}

			
			break;
		case R.id.back:
			// 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	
	

	
	protected void onDestroy()
	{
		super.onDestroy();
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The cast holds because this listener is registered only on mImageView.
		ImageView view = (ImageView) v;
		// Masking separates the action type from the pointer index, so a second finger's press and
		// release arrive as ACTION_POINTER_DOWN/UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Zoom starts only when fingers are more than 10 px apart, which keeps newDist /
			// oldDist from growing huge.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		// 移动事件
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// Offset is from the press point applied to the snapshot. Example: press at
				// (100,200), move to (130,180) translates the saved matrix by (30,-20).
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y); // 移动
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				float[] values = new float[9];
				matrix.getValues(values);
				// values[0] and values[4] hold the uniform scale and values[1], values[3] stay 0
				// here, so the sum is twice the current scale: shrinking stops below 0.5x and
				// enlarging stops above 22.5x.
				if (newDist > 10f) {
					// Example: fingers 200 px apart at the second press and 300 px now give a
					// factor of 1.5 about mid.
					float scale = newDist / oldDist;
					// 已缩到最小时不再缩小，已放到最大时不再放大
					if ((values[0] + values[1] + values[3] + values[4] < 1f && scale < 1f)
							|| (values[0] + values[1] + values[3] + values[4] > 45f && scale >= 1f)) {

					} else {
						matrix.set(savedMatrix);
						matrix.postScale(scale, scale, mid.x, mid.y); // 縮放
					}
				}
			}
			break;
		// 主点抬起
		case MotionEvent.ACTION_UP:
			// 副点抬起
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture; after a zoom, moves are ignored until a
			// fresh ACTION_DOWN starts a drag.
			mode = NONE;
			break;
		}
		// 图像处理
		view.setImageMatrix(matrix);
		return true;
	}
	
	//多点触摸两点的距离
	private float spacing(MotionEvent event) {
		// Uses pointer indexes 0 and 1; callers reach it only with two fingers down. Example:
		// (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	//两点的中点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * 截取裁剪框内的屏幕内容
	 * 
	 * @return Bitmap
	 */
	public Bitmap getBitmap()
	{
		// 关闭截屏框之后再截屏
		mClipView.setVisibility(View.GONE);
		// 获取当前screen内容
		View view = getWindow().getDecorView();
		// The decor view's cache covers the whole window including the status bar, so the clip top
		// margin is shifted by frame.top. Example: margins 40 and 300 with a 60 px bar crop from
		// (40,360).
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// 计算statusBar高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		
		Bitmap finalBitmap = Bitmap.createBitmap(view.getDrawingCache(), mClipView.getClipLeftMargin(), mClipView.getClipTopMargin() + statusBarHeight, mClipView.getClipWidth(), mClipView.getClipHeight());
		// The cache is dropped once the crop is made, so it is rebuilt fresh on each capture.
		view.destroyDrawingCache();
		return finalBitmap;
	}
	
	protected void onResume()
	{
		super.onResume();
		// onResume can run before the first layout creates the ClipView, hence the null check; it
		// re-shows the overlay hidden by getBitmap.
		if (mClipView != null)
		{
			mClipView.setVisibility(View.VISIBLE);
		}
	}
}
