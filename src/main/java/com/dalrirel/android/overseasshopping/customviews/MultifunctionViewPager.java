/*
 * Wraps a ViewPager and its dot-indicator LinearLayout, both looked up inside a given root view,
 * into an image carousel fed by one of five sources: resource IDs, URLs, bitmaps, file paths, or a
 * mixed list of bitmaps and URL strings. Each constructor stores one list, then runs initWidget,
 * getData and setWidgetAction in that order: the views are found, one dot per item is built, and
 * an adapter plus a page listener that recolours the dots is attached. With a positive delay the
 * adapter reports Integer.MAX_VALUE pages and maps each page to an item by modulo, so paging
 * loops, and a Handler advances one page per delay. The selected item index lives in the static
 * mCurrentPosition, shared by every instance.
 */
package com.dalrirel.android.overseasshopping.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.android.volley.toolbox.NetworkImageView;
import com.extra.interfaces.OnShowBaseFunctionListener;
import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 该工具类实现了ViewPager功能，定制效果
 */
public class MultifunctionViewPager implements OnShowBaseFunctionListener{
    private  final String TAG = "MultifunctionViewPager" ;
    /**
     * Set by initWidget from the root view; every method that touches the pager needs it non-null.
     */
    public ViewPager mViewPager;
    /**
     * Dot container; getData and initDotImageBackground skip it when it was not found.
     */
    public LinearLayout mLinearLayout;
    // Only the list a constructor was given is set; the others stay null.
    public List<Integer> mImageResourcesIDs;
    public List<String> mImageUrls;
    public List<Bitmap> mImageBitmaps;
    public List<Object> mObjects;
    public List<String>mFilePaths;
    /**
     * One ImageView per item, rebuilt by getData; its size is the item count used for the modulo
     * in onPageSelected and for the finite adapter count.
     */
    public List<ImageView> dots = new ArrayList<ImageView>();
    /**
     * One int per dot, read and written by index through the select-state methods; this class
     * itself only fills it with zeros.
     */
    public ArrayList<Integer> mPostionSelectStateList = new ArrayList<Integer>();

    /**
     * Shared by every dot; getData sets 4dp left and right margins on it before the dots are
     * built.
     */
    public LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Index of the selected item, from 0 to dots.size()-1, kept across refreshes and instances, so
     * a rebuilt pager opens on the last selected item.
     */
    public static int mCurrentPosition = 0;
    /**
     * Each dot pair holds the selected drawable at index 0 and the unselected one at index 1;
     * initDotImageBackground and onPageSelected both ask for the white pair.
     */
    private int [] mDotDataRed = {R.drawable._exchange_vipager_red_dot,R.drawable._exchange_vipager_white_dot};
    private int [] mDotDataBlack = {R.drawable.page_indicator_focused,R.drawable.page_indicator_unfocused};
    private int[] mDotDataWhite = {R.drawable._page_indicator_dark_white,R.drawable._page_indicator_light_white};
    /**
     * Keys for setDotImageBackground; any other value gets the red pair.
     */
    public static final int dotRED = 0 ;
    public static final int dotBLACK = 1 ;
    public static final int dotWhite = 2 ;
    /**
     * The layout constants overlap: CENTER_HORIZONTAL and BELOW_VIEWPAGER are both 0,
     * CENTER_VERTICAL and END_VIEWPAGER are both 1, so each setter reads them only within its own
     * set.
     */
    public static final int CENTER_HORIZONTAL = 0 ;
    public static final int BELOW_VIEWPAGER = 0 ;
    public static final int END_VIEWPAGER = 1 ;
    public static final int CENTER_VERTICAL = 1 ;
    public static final int BOTTOM_VIEWPAGER = 2 ;
    public static final String TYPE = "filePath" ;
    public OnViewPagerItemClickListener onViewPagerItemClickListener ;
    public long mDelayTime ; //若mDelayTime小于等于0，表示不自动播放，否则无限循环播放
    /**
     * True while auto-play runs; the touch listener pauses only when it is set.
     */
    private boolean autoScroll = false;
    /**
     * Marks a pause caused by a drag, so that only such a pause is resumed on ACTION_UP.
     */
    private boolean stopByTouch = false;
    /**
     * Message code for the handler; sendScrollMessage removes any pending one before sending, so
     * at most one advance is queued.
     */
    private final int MSG_CHANGE_PHOTO = 1003;
    public Context mContext ;
    public PagerAdapter adapter ;

    public String mType ;//适用于文件查看图片

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public void setmViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    /**
     * 图片资源ID的构造函数
     * @param view 包含ViewPager和小圆点布局的根布局
     */
    public MultifunctionViewPager(Context context , List<Integer> list,long time, View view, int type){
        this.setAttr(context, list, null, null, time, view);
    }

    /**
     * 图片链接的构造函数
     */
    public MultifunctionViewPager(Context context , List<String> list, long time, View view){
        this.setAttr(context, null, list, null, time, view);
    }

    /**
     * The trailing Bitmap only tells this overload apart from the others, since every List
     * parameter erases to the same type; its value is not used.
     */
    public MultifunctionViewPager(Context context , List<Bitmap> list, long time, View view, Bitmap bitmap){
        this.setAttr(context, null, null, list, time, view);
    }

    /**
     * The trailing Object only selects this overload; its value is not used.
     */
    public MultifunctionViewPager(Context context , List<Object> list, long time, View view, Object object){
        this.setAttr(context, list, time, view);
    }

    /**
     * The final String is stored in mType; file paths are kept apart from the URL list even though
     * both are List<String>.
     */
    public MultifunctionViewPager(Context context, List<String> list, long time, View view, String path){
        this.setAttr(context, list, time, view, path);
    }

    /**
     * The order matters: getData adds dots to the layout found by initWidget, and setWidgetAction
     * needs dots.size() to choose the start page.
     */
    public void setAttr(Context context , List<Integer> imageResourcesIDs , List<String> imageUrls ,List<Bitmap> imageBitmaps, long time, View view){
        mContext = context ;
        mImageResourcesIDs = imageResourcesIDs ;
        mImageUrls = imageUrls ;
        mImageBitmaps = imageBitmaps;
        mDelayTime = time ;
        initWidget(view);
        getData();
        setWidgetAction();
    }
    /**
     * Leaves the other list fields as they are, so only mObjects is non-null for a pager built
     * this way.
     */
    public void setAttr(Context context , List<Object> objects, long time, View view){
        mContext = context ;
        mObjects = objects;
        mDelayTime = time ;
        initWidget(view);
        getData();
        setWidgetAction();
    }

    public void setAttr(Context context , List<String> filePath, long time, View view, String type){
        mContext = context ;
        mFilePaths = filePath ;
        mDelayTime = time ;
        mType=type ;

        initWidget(view);
        getData();
        setWidgetAction();
    }
    @Override
    public void initActionBar() {

    }

    @Override
    public void initWidget() {

    }

    /**
     * Looks up both views by ID in the root; a missing ID leaves null, and any exception is
     * swallowed, leaving the fields unchanged.
     */
    private void initWidget(View view){
        try {
            mViewPager = (ViewPager)view.findViewById(R.id.MutifuntionViewPager);
            mLinearLayout = (LinearLayout)view.findViewById(R.id.MutifunctionDotsLayout);
        }catch (Exception e){

        }
    }

    @Override
    public void getData() {
        // Empties the dot list so repeated calls do not pile up indicators.
        dots.removeAll(dots);
        if(mLinearLayout!=null){//有小圆点指示器
            mLinearLayout.removeAllViews();
        }
        dotParams.setMargins(MeasureUtil.dip2px(mContext,4) , 0 , MeasureUtil.dip2px(mContext,4) , 0);
        // Only the first non-empty list, in the same order the adapter uses, sets the dot count;
        // e.g. with 3 URLs and no IDs, three dots are made and the one at mCurrentPosition is
        // marked. If mCurrentPosition is past the end, no dot is marked.
        if(mImageResourcesIDs != null && mImageResourcesIDs.size()>0){
            for(int i = 0 ;i < mImageResourcesIDs.size() ; i++){
                initDotImageBackground(i,mCurrentPosition);
            }
        }else if(mImageUrls != null && mImageUrls.size()>0){
            for(int i = 0 ;i < mImageUrls.size() ; i++){
                initDotImageBackground(i , mCurrentPosition);
            }
        }else if(mImageBitmaps != null && mImageBitmaps.size()>0){
            for(int i = 0 ;i < mImageBitmaps.size() ; i++){
                initDotImageBackground(i , mCurrentPosition);
            }
        }else if(mFilePaths != null && mFilePaths.size()>0){
            for(int i = 0 ;i < mFilePaths.size() ; i++){
                initDotImageBackground(i , mCurrentPosition);
            }
        }else if(mObjects != null && mObjects.size()>0){
            for(int i = 0 ;i < mObjects.size() ; i++){
                initDotImageBackground(i , mCurrentPosition);
            }
        }

        // The states start again with one unselected state (0) per dot.
        mPostionSelectStateList.clear();
        for(int i = 0 ; i<dots.size() ; i++){
            mPostionSelectStateList.add(0);
        }

    }

    @Override
    public void setWidgetAction() {
        adapter = getMultifunctionPagerAdapter();
        mViewPager.setAdapter(adapter);
        // With auto-play the pager starts 1000 rounds in, so there are pages to swipe back to as
        // well; e.g. 4 items at position 1 start on page 4001, and 4001 % 4 = 1 shows the same
        // item.
        if(mDelayTime<=0){
            mViewPager.setCurrentItem(MultifunctionViewPager.mCurrentPosition);
        }else{
            mViewPager.setCurrentItem(MultifunctionViewPager.mCurrentPosition+dots.size()*1000);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The raw page index is reduced modulo the dot count and stored before the dots
                // are recoloured; e.g. page 4006 with 4 dots selects dot 2.
                MultifunctionViewPager.setCurrentViewPager(position % dots.size());
                for (int j = 0; j < dots.size(); j++) {
                    if (j == MultifunctionViewPager.mCurrentPosition) {
                        dots.get(MultifunctionViewPager.mCurrentPosition).setBackgroundResource(setDotImageBackground(MultifunctionViewPager.dotWhite)[0]);
                    } else {
                        dots.get(j).setBackgroundResource(setDotImageBackground(MultifunctionViewPager.dotWhite)[1]);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Precondition: i equals the current size of dots, as in getData after clearing, so
     * dots.get(i) is the view just added; it is coloured as selected when i equals currentPostion.
     */
    public void initDotImageBackground(int i , int currentPostion){
        ImageView imageView = new ImageView(this.mContext);
        imageView.setLayoutParams(dotParams);
        dots.add(imageView);
        if (i == currentPostion) {
            dots.get(i).setBackgroundResource(setDotImageBackground(dotWhite)[0]);
        } else {
            dots.get(i).setBackgroundResource(setDotImageBackground(dotWhite)[1]);
        }
        if(mLinearLayout!=null) {
            mLinearLayout.addView(imageView);
        }
    }
    /**
     * Returns the drawable pair for a colour key; callers take [0] for the selected dot and [1]
     * for the others.
     */
    public int[] setDotImageBackground(int type){
        switch (type){
            case dotRED:
                return mDotDataRed ;
            case dotBLACK:
                return mDotDataBlack ;
            case dotWhite:
                return mDotDataWhite ;
            default:
                return mDotDataRed ;
        }
    }

    /**
     * 当MultifunctionViewPager数据源变化时， 设置当前的DotsImage
     * @param position
     */
    public static void setCurrentViewPager(int position){
        // Only stores the index; the dots are not recoloured until the next page selection or
        // getData.
        mCurrentPosition = position ;
    }
    /**
     * 获取当前ViewPager条目值
     */
    public int getCurrentPosition(){
       // Under auto-play this is the raw page number, such as 4001, not the list index; reduce it
       // modulo the item count or read mCurrentPosition instead.
       return mViewPager.getCurrentItem() ;
    }

    /**
     *获取ViewPager条目是否被选中状态
     */
    public int getCurrentSelectState(int position){
        // Valid positions run from 0 to dots.size()-1, as ArrayList.get demands; getData resets
        // every state to 0.
        return mPostionSelectStateList.get(position);
    }

    /**
     *设置ViewPager条目是否被选中状态
     */
    public void setCurrentSelectState(int position , int state){
        // ArrayList.set replaces an existing entry and never grows the list.
        mPostionSelectStateList.set(position , state);
    }
    public ArrayList<Integer> getmPostionSelectStateList(){
        // Returns the field itself, so the caller's changes show here and a later getData clears
        // them.
        return mPostionSelectStateList ;
    }
    /**
     * 设置ViewPager大小
     */
    public void setViewPagerWidthAndHeight(int width ,int height){
        // Replaces the pager's params entirely, dropping rules and margins set earlier, so call
        // this before setViewPagerLocation.
        mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * 设置小圆点是否显示
     */
    public void setDotsLinerLayoutVisable(boolean isVisable){
        if(isVisable){
            mLinearLayout.setVisibility(View.VISIBLE);
        }else{
            mLinearLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 调整小圆点的位置 END_VIEWPAGER
     *                  BOTTOM_VIEWPAGER
     *
     */
    public void setDotsLinerLayoutLocation(int location, int left ,int top , int right , int bottom){
        // Fresh params replace any earlier ones. END_VIEWPAGER pins the dots to the pager's
        // bottom-right, BOTTOM_VIEWPAGER centres them along its bottom edge, and any other value,
        // including BELOW_VIEWPAGER, changes nothing. The rules take effect only inside a
        // RelativeLayout that holds the pager.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (location){
            case END_VIEWPAGER:
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.MutifuntionViewPager);
                params.addRule(RelativeLayout.ALIGN_BOTTOM , R.id.MutifuntionViewPager);
                params.setMargins(left , top , right , bottom);
                mLinearLayout.setLayoutParams(params);
                break;
            case BOTTOM_VIEWPAGER:
                params.addRule(RelativeLayout.ALIGN_BOTTOM , R.id.MutifuntionViewPager);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(left, top, right, bottom);
                mLinearLayout.setLayoutParams(params);
                break ;
        }
    }
    /**
     * 设置ViewPager背景
     */
    public void setViewPagerBackground(int resID){
        // The value goes to setBackgroundColor, so it must be a colour int, not a resource ID.
        mViewPager.setBackgroundColor(resID);
    }
    /**
     * 调整ViewPager在RelactiveLayout中的位置 CENTER_HORIZONTAL
     *                                       CENTER_VERTICAL
     *
     */
    public void setViewPagerLocation(int location ,int left,int top ,int right ,int bottom){
        // Edits the existing params, which must be RelativeLayout.LayoutParams or the cast throws;
        // new rules are added beside earlier ones. Any location other than CENTER_VERTICAL centres
        // the pager horizontally.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
        switch (location){
            case CENTER_HORIZONTAL:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(left , top , right , bottom);
                mViewPager.setLayoutParams(params);
                break;
            case CENTER_VERTICAL:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(left , top , right , bottom);
                mViewPager.setLayoutParams(params);
                break ;
            default:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.setMargins(left , top , right , bottom);
                mViewPager.setLayoutParams(params);
                break;
        }
    }

    /**
     * 设置滑动速度
     */
    public void setViewPagerRollSmooth(int time){
        try {
            // Uses reflection to replace ViewPager's private mScroller with a scroller that has a
            // fixed duration in milliseconds; if the field cannot be read or set, the exception is
            // dropped and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext());
            mField.set(mViewPager, mScroller);
            mScroller.setmDuration(time);
        } catch (Exception e) {
        }
    }

    /**
     * viewpager启动自动播放
     */
    public void setViewPagerStartScrollAuto(){
        // Does nothing when the delay is zero or negative, because the adapter then has a finite
        // count.
        if (mDelayTime > 0) {
            autoScroll = true;
            sendScrollMessage();
        }
    }

    private void sendScrollMessage() {
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, mDelayTime);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_PHOTO:
                    int currentItem = mViewPager.getCurrentItem();
                    currentItem++;
                    mViewPager.setCurrentItem(currentItem);
                    sendScrollMessage();
                    break;
            }
        }
    };
    /**
     * viewpager停止自动播放
     */
    public void setViewPagerStopScrollAuto(){
        // Clearing autoScroll also stops a later drag from being marked as a touch pause.
        autoScroll = false;
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
    }
    /**
     * 设置触摸viewpager时，停止滚动
     */
    public void setWhenTouchViewPagerStopScroll(){
        if (mDelayTime > 0) {//在自动滚动状态下，触摸viewpager会停
            // Returns false so the pager still receives every event and scrolls normally. A drag
            // during auto-play pauses it and sets stopByTouch, and the next ACTION_UP resumes only
            // a pause made that way.
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE && autoScroll) {
                        stopByTouch = true;
                        setViewPagerStopScrollAuto() ;
                    } else if (event.getAction() == MotionEvent.ACTION_UP && stopByTouch) {
                        stopByTouch = false;
                        setViewPagerStartScrollAuto();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Each call builds a new adapter that reads the list fields live and shows the first non-empty
     * one: IDs, URLs, bitmaps, file paths, then mixed objects.
     */
    public PagerAdapter getMultifunctionPagerAdapter(){
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // Without auto-play there is one page per dot; with it there are Integer.MAX_VALUE
                // pages, each mapped to an item by modulo in instantiateItem.
                return mDelayTime <= 0 ? dots.size() : Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Made up front and used by the ID, bitmap, local-file and mixed-bitmap branches;
                // the URL branches create a NetworkImageView instead.
                ImageView mImageView = new ImageView(mContext);
                mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageView.setAdjustViewBounds(true);

                // Final so the click listener can capture it; it holds the list index, not the
                // page, e.g. page 4005 with 4 images gives 1.
                final int pos ;
                View view = null ;
                if(mImageResourcesIDs != null && mImageResourcesIDs.size()>0) {
                    pos = position % mImageResourcesIDs.size() ;
                    mImageView.setTag(pos) ;
                    mImageView.setImageResource(mImageResourcesIDs.get(pos));
                    container.addView(mImageView);
                    view = mImageView ;
                }else if(mImageUrls!= null && mImageUrls.size()>0){
                    NetworkImageView networkImageView = new NetworkImageView(mContext);
                    networkImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    networkImageView.setAdjustViewBounds(true);
                    pos = position%mImageUrls.size() ;
                    networkImageView.setTag(pos);
                    // NetworkImageView loads the URL through the app-wide Volley ImageLoader.
                    networkImageView.setImageUrl(mImageUrls.get(pos) , BaseApplication.getVolleyImageLoader());
                    container.addView(networkImageView);
                    view = networkImageView ;
                }else if(mImageBitmaps != null && mImageBitmaps.size()>0){
                    pos = position%mImageBitmaps.size() ;
                    mImageView.setTag(pos) ;
                    mImageView.setImageBitmap(mImageBitmaps.get(pos));
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    container.addView(mImageView);
                    view = mImageView ;
                }else if(mFilePaths != null && mFilePaths.size()>0){
                    pos = position%mFilePaths.size() ;
                    // The first file (pos 0) is handled apart so that a cover bitmap can replace
                    // it. Every other one is decoded when it exists locally, and otherwise the
                    // string is treated as an image URL.
                    if(pos!=0){
                        File file = new File(mFilePaths.get(pos));
                        if(file.exists()){
                            mImageView.setTag(pos) ;
                            try {
                                //把图片按一定的比例压缩
                                Bitmap bitmap =PhotoUploadHelper.revitionImageSize(mFilePaths.get(pos));
                                mImageView.setImageBitmap(bitmap);
                            } catch (IOException e) {
                                // If scaling fails, the view is still added without an image, so
                                // the page keeps its place.
                                e.printStackTrace();
                            }
                            container.addView(mImageView);
                            view = mImageView ;
                        }else{
                            NetworkImageView networkImageView = new NetworkImageView(mContext);
                            networkImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            networkImageView.setAdjustViewBounds(true);
                            networkImageView.setTag(pos);
                            networkImageView.setImageUrl(mFilePaths.get(pos) , BaseApplication.getVolleyImageLoader());
                            container.addView(networkImageView);
                            view = networkImageView ;
                        }
                    }else {
                        File file = new File(mFilePaths.get(pos));
                        if(file.exists()){
                            // The cover replaces the first file only when that file exists
                            // locally; a missing first file falls to the URL branch whether or not
                            // a cover is set.
                            mImageView.setTag(pos) ;

                            //在这里判断如果有封面图片 ，设置封面
                            if(PhotoUploadHelper.getImageSdCoverBmp()!=null){
                                mImageView.setImageBitmap(PhotoUploadHelper.getImageSdCoverBmp());
                            }else{
                                try {
                                    //把图片按一定的比例压缩
                                    Bitmap bitmap =PhotoUploadHelper.revitionImageSize(mFilePaths.get(0));
                                    mImageView.setImageBitmap(bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            container.addView(mImageView);
                            view = mImageView ;
                        }else{
                            NetworkImageView networkImageView = new NetworkImageView(mContext);
                            networkImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            networkImageView.setAdjustViewBounds(true);
                            networkImageView.setTag(pos);
                            networkImageView.setImageUrl(mFilePaths.get(pos) , BaseApplication.getVolleyImageLoader());
                            container.addView(networkImageView);
                            view = networkImageView ;
                        }
                    }

                }else if(mObjects != null && mObjects.size() > 0){
                    pos = position % mObjects.size();
                    Object object = mObjects.get(pos) ;
                    // Each mixed item is either a Bitmap or is cast to String as a URL; any other
                    // type throws ClassCastException.
                    if(object instanceof Bitmap){
                        mImageView.setTag(pos) ;
                        mImageView.setImageBitmap((Bitmap) object);
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        container.addView(mImageView);
                        view = mImageView ;
                    }else {
                        NetworkImageView networkImageView = new NetworkImageView(mContext);
                        networkImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        networkImageView.setAdjustViewBounds(true);
                        networkImageView.setTag(pos);
                        networkImageView.setImageUrl((String) object, BaseApplication.getVolleyImageLoader());
                        container.addView(networkImageView);
                        view = networkImageView;
                    }
                }else{
                    // With every list null or empty, nothing is added to the container.
                    return null ;
                }

                // The click reports the list index, so the listener never sees the huge page
                // numbers used for looping.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onViewPagerItemClickListener!=null){
                            onViewPagerItemClickListener.onItemClick(view , pos);
                        }
                    }
                });

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view added by instantiateItem; this works because the view itself is
                // the key object that isViewFromObject compares.
                container.removeView((View) object);
            }
        };
        return adapter ;
    }

    /**
     * Ignores any requested duration and always scrolls over mDuration, so every page change takes
     * the same time; mDuration is 0 until setmDuration is called.
     */
    public class  FixedSpeedScroller extends Scroller {

        private int mDuration;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public int getmDuration(){
            return mDuration ;
        }
        public void setmDuration(int mDuration) {
            this.mDuration = mDuration;
        }

    }

    /** ViewPager的每一个条目单击事件监听器 */
    public interface OnViewPagerItemClickListener
    {
        /**
         * position is the index into the source list, not the pager's page number.
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnViewPagerItemClickListener itemClickListener)
    {
        // Existing pages read this field when clicked, so a listener set after the pages are built
        // still takes effect.
        this.onViewPagerItemClickListener = itemClickListener;
    }

    public void reFreshMultifunctionViewPager(Object object){

        // The list replaced is the one the pager was built with, even when it is empty. The
        // argument must be a list of that same element type.
        if(mImageResourcesIDs != null) {
            // The cast is unchecked: a non-List argument throws here, while a wrong element type
            // fails only when the adapter reads an element.
            this.mImageResourcesIDs = (List<Integer>)object ;
        }else if(mImageBitmaps != null){
            this.mImageBitmaps = (List<Bitmap>)object;
        }else if(mImageUrls!= null){
            this.mImageUrls = (List<String>)object ;
        }else if(mFilePaths != null){
            this.mFilePaths = (List<String>)object ;
        }else if(mObjects != null){
            this.mObjects = (List<Object>)object ;
        }
        // Runs before the adapter is set so that dots.size() is the new count when the start page
        // is chosen.
        getData();
        // Setting a new adapter rebuilds every page; the page listener added by setWidgetAction
        // stays attached to the pager.
        mViewPager.setAdapter(getMultifunctionPagerAdapter());
        if(mDelayTime>0) {
            mViewPager.setCurrentItem(MultifunctionViewPager.mCurrentPosition + dots.size() * 1000);
        }else{
            mViewPager.setCurrentItem(MultifunctionViewPager.mCurrentPosition);
        }
    }
}
