/*
 * Lists the device's image folders and opens a grid of one folder's images when a row is tapped.
 * onCreate must call init on the shared PhotoAlbumHelper before initData asks it for the folders.
 * It then builds the list and opens the grid for each folder whose name is one of the camera
 * names. onItemClick sends the chosen folder's image list to PhotoUploadGridActivity under
 * KEY_DATA.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.model.ImageBucket;
import com.extra.utils.PageChange;
import com.extra.utils.PhotoAlbumHelper;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.PhotoAlbumAdapter;

import java.io.Serializable;
import java.util.List;

public class PhotoUploadActivity extends Activity implements AdapterView.OnItemClickListener  {
	private PhotoAlbumHelper mHelper;
	private List<ImageBucket> mDataList;
    /**
     * The grid activity reads this same "keyData" string when it unpacks the bundle, so the two
     * must stay equal.
     */
    public static final String KEY_DATA = "keyData";
    
	private DalrirelTextView mCancel;
    private PhotoAlbumAdapter mAdapter;
    private ListView mListView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload);

		mHelper = PhotoAlbumHelper.getHelper();
		// init has to run before initData, because getImagesBucketList reads from the helper.
		mHelper.init(this);
		initData();
		initWidget();
        // One launch happens per matching folder, so two folders both named like "Camera" would
        // open two grids.
        for(int i=0;i<mDataList.size();i++){
        	if(mDataList.get(i).getBucketName().equals("Camera")||
        			mDataList.get(i).getBucketName().equals("camera")||
        					mDataList.get(i).getBucketName().equals("CAMERA")||
        					mDataList.get(i).getBucketName().equals("相机")
        					){
        		// This passes null for the adapter view and the row view, which works only while
        		// onItemClick uses nothing but position.
        		onItemClick(null,null, i, i);
        	}
        }

    }
    /**
     * 初始化数据
     */
    private void initData()
    {
        mDataList = mHelper.getImagesBucketList(true);
    }

    /**
     * 初始化界面
     */
    private void initWidget()
    {
    	mCancel = (DalrirelTextView)findViewById(R.id.cancel);
    	mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mListView = (ListView) findViewById(R.id.list);
        mCancel = (DalrirelTextView)findViewById(R.id.cancel);
        mAdapter = new PhotoAlbumAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Bundle bundle  = new Bundle();
        // The cast needs the image list to be Serializable at runtime, or this throws
        // ClassCastException.
        bundle.putSerializable(KEY_DATA, (Serializable) mDataList.get(position).getImageList());
        PageChange.changeActivity(this, bundle, PhotoUploadGridActivity.class,-1);
    }
    

    
}
