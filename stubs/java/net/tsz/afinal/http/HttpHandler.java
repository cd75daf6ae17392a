// Stand-in for the afinal library's HttpHandler (no registry serves it): one running download,
// made with HttpURLConnection on its own thread; stop() cancels it, after which no callback comes.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {
    private final String mUrl;
    private final File mFile;
    private final boolean mResume;
    private final int mTimeout;
    private final int mRetryCount;
    private final AjaxCallBack<File> mCallBack;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;
    private volatile HttpURLConnection mConnection;

    public HttpHandler(String url, File file, boolean resume, int timeout, int retryCount, AjaxCallBack<File> callBack) {
        mUrl = url;
        mFile = file;
        mResume = resume;
        mTimeout = timeout;
        mRetryCount = retryCount;
        mCallBack = callBack;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload();
            }
        }, "afinal-download").start();
    }

    public void stop() {
        mStopped = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void runDownload() {
        int tries = 0;
        while (true) {
            try {
                int status = fetch();
                if (status == 0) {
                    postSuccess();
                } else {
                    postFailure(new IOException("HTTP " + status), status, "HTTP " + status);
                }
                return;
            } catch (IOException e) {
                if (mStopped) {
                    return;
                }
                if (tries++ >= mRetryCount) {
                    postFailure(e, 0, e.getMessage());
                    return;
                }
            }
        }
    }

    /**
     * Receives the body into the file. Returns 0 when done, or the HTTP status of an answer that
     * is not a success.
     */
    private int fetch() throws IOException {
        long start = mResume && mFile.exists() ? mFile.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        mConnection = connection;
        try {
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                return status;
            }
            // A server that ignores the range sends the whole file again.
            if (status == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : start + length;
            long current = start;
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(mFile, start > 0);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!mStopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    // This posts an onLoading for every buffer read, with no rate limit and no way
                    // to turn it off; afinal's own AjaxCallBack carries a progress flag and a
                    // rate, one second by default, that limit how often onLoading is called.
                    postLoading(total > 0 ? total : current, current);
                }
            } finally {
                out.close();
                in.close();
            }
            if (mStopped) {
                throw new IOException("stopped");
            }
            return 0;
        } finally {
            connection.disconnect();
        }
    }

    private void postLoading(final long count, final long current) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped) {
                    mCallBack.onLoading(count, current);
                }
            }
        });
    }

    private void postSuccess() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped) {
                    mCallBack.onSuccess(mFile);
                }
            }
        });
    }

    private void postFailure(final Throwable t, final int errorNo, final String strMsg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped) {
                    mCallBack.onFailure(t, errorNo, strMsg);
                }
            }
        });
    }
}
