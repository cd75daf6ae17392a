/*
 * Records a video while the shoot button is held and then asks whether to send it. Touch events
 * start the recorder or, on release, either post message 1 or throw away a clip that is too short.
 * Message 1 also comes from the recorder's finish callback; the handler stops recording and shows
 * one confirm dialog. Confirming returns the file path as the "video_path" extra with RESULT_OK.
 * isFinish goes false once instance state has been saved, which keeps the recorder from being
 * stopped twice and the result from being returned.
 */
package com.avoscloud.leanchatlib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.avoscloud.leanchatlib.R;
import com.avoscloud.leanchatlib.view.MovieRecorderView;
import com.avoscloud.leanchatlib.view.MovieRecorderView.OnRecordFinishListener;
import com.dalrirel.utils.Util;

public class RecordVideoActivity extends Activity {
	
	private MovieRecorderView mRecorderView;
	private Button mShootBtn;
	private boolean isFinish = true;
	private boolean hasShowAlert = false;
	private TextView backBtn;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both the finish callback and ACTION_UP can send message 1; hasShowAlert makes sure
			// the dialog appears only once.
			if(msg.what==1 && !hasShowAlert){
				hasShowAlert = true;
				if(isFinish) {
					mRecorderView.stop();
				}
				Util.alert(RecordVideoActivity.this,"提示","确定发送视频吗?",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishActivity();
					};
				},"确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling closes the activity without setting a result, so the caller
						// gets the default RESULT_CANCELED.
						finish();
					};
				},"取消");
		    }
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordvideo);
		if(getActionBar() != null){
			getActionBar().hide();
		}
		
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		mShootBtn = (Button) findViewById(R.id.shoot_button);
		mShootBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mRecorderView.record(new OnRecordFinishListener() {
						
						@Override
						public void onRecordFinish() {
							handler.sendEmptyMessage(1);
						}
					});
				}else if(event.getAction() == MotionEvent.ACTION_UP){
                    // A count of 1 or less counts as too short: the file is deleted, recording
                    // stops and a toast is shown.
                    if(mRecorderView.getTimeCount() > 1)
                    	handler.sendEmptyMessage(1);
                    else {
                        if (mRecorderView.getmVecordFile() != null)
                            mRecorderView.getmVecordFile().delete();
						mRecorderView.stop();
                        Toast.makeText(RecordVideoActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
                    }
				}
				// Consuming every event keeps the button receiving the ACTION_UP that follows
				// ACTION_DOWN.
				return true;
			}
		});
		backBtn = (TextView) findViewById(R.id.cancel_video);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);
		public void OnShootFailure();
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once the state is saved, the recorder is stopped here and isFinish blocks the handler
		// and finishActivity until onResume sets it back to true.
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void finishActivity() {
		if (isFinish) {
			mRecorderView.stop();
			Intent intent = new Intent();
			// Needs the recorder's file to be non-null; otherwise toString throws here.
			intent.putExtra("video_path", mRecorderView.getmVecordFile().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
