package com.dalrirel.android.overseasshopping.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.model.PhotoRequest;
import com.dalrirel.android.overseasshopping.model.ProductModel;
import com.dalrirel.android.overseasshopping.model.StockItemRequest;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.mvp.model.Product_properties;
import com.dalrirel.android.overseasshopping.mvp.model.Stock_item;
import com.dalrirel.android.overseasshopping.mvp.view.ProductEditActivity;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.VolleyParams;

import java.util.ArrayList;
import java.util.Map;

/**
 * The update requests of the product editor. It counts the requests of one save; when all of
 * them have succeeded, and no other write the screen sent is left, it calls
 * ProductEditActivity.updateSuccess once. On the first failure it hides the loading and shows a
 * toast.
 */
public class PhotoPublishPresenter {
    private Context mContext;
    private ProductModel mProductModel = new ProductModel();
    private PhotoRequest mPhotoRequest = new PhotoRequest();
    private StockItemRequest mStockItemRequest = new StockItemRequest();

    /**
     * Requests sent and not answered yet.
     */
    private int mPending;
    /**
     * Set by the first failed answer of a save, so later failures stay silent.
     */
    private boolean mFailed;
    /**
     * Set once updateSuccess has been called. It is never reset, so success is reported at most
     * once per presenter.
     */
    private boolean mFinished;
    /**
     * True while mFinishedListener is registered or about to be.
     */
    private boolean mListening;
    /**
     * The background thread that sends the requests of a save, joined before success is
     * reported so that no request of the save is still to come.
     */
    private Thread mSender;

    public PhotoPublishPresenter(Context context) {
        mContext = context;
    }

    public void setDalrirelEditTextStyle(EditText editText) {
        MeasureTextUtil.setFont(editText, MeasureTextUtil.TYPE_FONT_CHINESE);
    }

    public void updateProduct(int productId, VolleyParams params) {
        // Counted before the request is sent, so an answer can never arrive before its count.
        sending();
        mProductModel.updateProduct(productId, params, new Answer<Product>());
    }

    public void updatePropertis(int productId, int storeId, int propertyId, Map<String, String> params) {
        sending();
        mProductModel.updateProductPropertis(productId, storeId, propertyId, params, new Answer<Product_properties>());
    }

    public void createProperties(int productId, int storeId, Map<String, String> params) {
        sending();
        mProductModel.createProductProperties(productId, storeId, params, new Answer<Product_properties>());
    }

    public void createImage(int productId, int storeId, boolean isAvailable, String filePath) {
        sending();
        mPhotoRequest.createImage(productId, storeId, isAvailable, filePath, new Answer<Object>());
    }

    public void updateStock(int storeId, int stockLocationId, int stockItemId, int count, boolean presell) {
        sending();
        mStockItemRequest.update(true, storeId, stockLocationId, stockItemId, count, presell, new Answer<Stock_item>());
    }

    private void sending() {
        boolean listen;
        synchronized (this) {
            // Nothing is pending, so a new save begins and any failure of the previous one is
            // forgotten.
            if (mPending == 0) {
                mFailed = false;
            }
            mPending++;
            // Only a request sent off the main thread records its thread, which the listener later
            // joins.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mSender = Thread.currentThread();
            }
            // Only the caller that flips mListening adds the listener, so it is added once per
            // save.
            listen = !mListening;
            mListening = true;
        }
        // Once per save, before its first request: the main thread joins the sender from inside
        // the listener, holding the queue's listener lock, so the sender must not wait for it then.
        if (listen) {
            queue().addRequestFinishedListener(mFinishedListener);
        }
    }

    private static RequestQueue queue() {
        return BaseApplication.getUtilVolley().getRequestQueue();
    }

    /**
     * Runs on the main thread, as the models answer there.
     */
    private void answered(boolean success) {
        synchronized (this) {
            // Runs for every answer. The first failure ends the save.
            mPending--;
            // A success, or any failure after the first, only lowers the count.
            if (success || mFailed) {
                return;
            }
            mFailed = true;
            mListening = false;
        }
        // Removed outside the lock. mListening is already false, so the next save adds the
        // listener again.
        queue().removeRequestFinishedListener(mFinishedListener);
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideHandleLoading();
        }
        MeasureToast.showToast("网络异常");
    }

    /**
     * Checked each time a request of the app's queue is done (after its answer, so a stock update
     * sent from that answer is already queued): the screen also sends requests of its own (the
     * variants), so the save is over only when no write is left in the queue.
     */
    private final RequestQueue.RequestFinishedListener<Object> mFinishedListener = new RequestQueue.RequestFinishedListener<Object>() {
        @Override
        public void onRequestFinished(Request<Object> request) {
            Thread sender;
            synchronized (PhotoPublishPresenter.this) {
                // Skips calls off the main thread, calls while requests are pending, and calls
                // after a failure or a report.
                if (Looper.myLooper() != Looper.getMainLooper() || mPending > 0 || mFailed || mFinished) {
                    return;
                }
                sender = mSender;
            }
            // The sender may still be sending requests of this save; join waits until it has
            // finished.
            if (sender != null) {
                try {
                    sender.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, and the queue check below still runs.
                    Thread.currentThread().interrupt();
                }
            }
            // A one-element array, so the anonymous filter can count into it.
            final int[] writes = new int[1];
            // Visits the queue's requests; the filter never matches, so none is cancelled.
            queue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Counts every request still queued that is not a GET, such as a POST or PUT.
                    writes[0] += request.getMethod() != Request.Method.GET ? 1 : 0;
                    return false;
                }
            });
            // Any write still in the queue, or a request sent during the join, means the save is
            // not over.
            if (writes[0] > 0 || mPending > 0) {
                return;
            }
            // Set before reporting, so that a later finished request cannot report again.
            mFinished = true;
            // Not while the queue is calling its listeners.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    queue().removeRequestFinishedListener(mFinishedListener);
                }
            });
            // Only a ProductEditActivity is told of success; any other context gets nothing.
            if (mContext instanceof ProductEditActivity) {
                ((ProductEditActivity) mContext).updateSuccess();
            }
        }
    };

    /**
     * One instance per request; both of its answers go through answered.
     */
    private class Answer<T> implements IModelResponseComplete<T> {
        @Override
        public void onSuccess(T model, ArrayList<T> list, String message) {
            answered(true);
        }

        @Override
        public void onError(String errorCode, String message) {
            answered(false);
        }
    }
}
