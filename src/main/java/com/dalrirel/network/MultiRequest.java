package com.dalrirel.network;

/**
 * One request of a MultiRequestManager batch; a subclass calls onReady once its answer has been
 * handled.
 */
public abstract class MultiRequest {

    public enum RequestState {
        PENDING, SUCCESS, ERROR
    }

    /**
     * Starts PENDING. The manager fires only when no attached request is still PENDING.
     */
    private RequestState mState = RequestState.PENDING;
    private MultiRequestManager mManager;

    void setManager(MultiRequestManager manager) {
        mManager = manager;
    }

    RequestState getState() {
        return mState;
    }

    protected void onReady(RequestState state) {
        mState = state;
        // A request that is not attached, or was detached by clear, records its state without
        // notifying anyone.
        if (mManager != null) {
            mManager.onRequestReady();
        }
    }
}
