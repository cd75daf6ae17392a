/*
 * Each attached request gets a back reference, and every request's onReady makes the manager scan
 * all attached requests. The scan returns while any is PENDING; otherwise it fires the handler
 * once with this manager's id and SUCCESS, or ERROR if any request failed. mFired blocks further
 * firing until clear() detaches every request and resets it.
 */
package com.dalrirel.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a batch of MultiRequests and calls the IOnReady handler once, when every attached
 * request has become ready. With no request attached nothing fires.
 */
public class MultiRequestManager {

    private static int sNextId = 0;

    /**
     * Ids come from a static counter starting at 0, so each manager gets a different id that the
     * handler can use to tell batches apart.
     */
    private final int mId = sNextId++;
    private final List<MultiRequest> mRequests = new ArrayList<MultiRequest>();
    private IOnReady mOnReadyHandler;
    private boolean mFired;

    public void setOnReadyHandler(IOnReady handler) {
        mOnReadyHandler = handler;
    }

    public void clear() {
        for (MultiRequest request : mRequests) {
            request.setManager(null);
        }
        mRequests.clear();
        mFired = false;
    }

    public void attach(MultiRequest request) {
        // Attach every request before starting any: if one finishes while others are not attached
        // yet, the scan finds no PENDING and fires early.
        request.setManager(this);
        mRequests.add(request);
    }

    public List<MultiRequest> getRequests() {
        return mRequests;
    }

    /**
     * With three requests, two SUCCESS and one ERROR, the first two calls return at a PENDING
     * entry and the third reports ERROR.
     */
    void onRequestReady() {
        if (mFired) {
            return;
        }
        MultiRequest.RequestState state = MultiRequest.RequestState.SUCCESS;
        for (MultiRequest request : mRequests) {
            if (request.getState() == MultiRequest.RequestState.PENDING) {
                return;
            }
            if (request.getState() == MultiRequest.RequestState.ERROR) {
                state = MultiRequest.RequestState.ERROR;
            }
        }
        mFired = true;
        if (mOnReadyHandler != null) {
            mOnReadyHandler.onReady(mId, state);
        }
    }

    public interface IOnReady {
        void onReady(int id, MultiRequest.RequestState requestState);
    }
}
