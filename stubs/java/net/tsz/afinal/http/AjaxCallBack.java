// Stand-in for the afinal library's AjaxCallBack (no registry serves it): the download's callbacks,
// all called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count is the whole size in bytes, current the bytes received so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for an answer that is not a success, 0 for an I/O error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
