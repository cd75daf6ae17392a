// Stand-in for the chat module's camera view (no camera on the host): while "recording" it writes
// a placeholder file, a chunk each second, and ends itself at the maximum time.
package com.avoscloud.leanchatlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.avoscloud.leanchatlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MovieRecorderView extends View {
    private final int maxTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File mVecordFile;
    private FileOutputStream out;
    private int timeCount;
    private OnRecordFinishListener listener;

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeCount++;
            write("frame " + timeCount + "\n");
            if (timeCount >= maxTime) {
                stop();
                listener.onRecordFinish();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MovieRecorderView);
        maxTime = typedArray.getInteger(R.styleable.MovieRecorderView_record_max_time, 10);
        typedArray.recycle();
    }

    /**
     * Starts a new recording file; listener hears when the maximum time (seconds) is reached.
     */
    public void record(OnRecordFinishListener listener) {
        stop();
        this.listener = listener;
        timeCount = 0;
        File dir = new File(getContext().getCacheDir(), "video");
        dir.mkdirs();
        mVecordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            out = new FileOutputStream(mVecordFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        write("stand-in recording\n");
        handler.postDelayed(tick, 1000);
    }

    /**
     * Ends the recording; nothing happens when none is going on.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    /**
     * Whole seconds recorded.
     */
    public int getTimeCount() {
        return timeCount;
    }

    /**
     * The current or last recording; null before the first.
     */
    public File getmVecordFile() {
        return mVecordFile;
    }

    private void write(String text) {
        try {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
