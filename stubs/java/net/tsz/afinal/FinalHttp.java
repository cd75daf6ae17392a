// Stand-in for the afinal library's FinalHttp (no registry serves it): downloads a URL to a file
// with HttpURLConnection, which goes through the JVM's proxy settings (http.proxyHost/Port).
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {
    private int mTimeout = 10 * 1000;
    private int mRetryCount = 0;

    /** Connect and read timeout, in milliseconds. */
    public void configTimeout(int timeout) {
        mTimeout = timeout;
    }

    /** How many times a download broken by an I/O error is tried again. */
    public void configRequestExecutionRetryCount(int count) {
        mRetryCount = count;
    }

    /**
     * Starts downloading url to target in the background. With isResume a file already at target
     * is continued from its end (when the server answers the range); otherwise it is replaced.
     */
    public HttpHandler download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler handler = new HttpHandler(url, new File(target), isResume, mTimeout, mRetryCount, callBack);
        handler.start();
        return handler;
    }
}
