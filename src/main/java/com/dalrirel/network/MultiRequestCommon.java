/*
 * Serves as the IModelResponse handed to a model call: each answer is forwarded to the wrapped
 * callback first, then SUCCESS or ERROR is reported to the owning manager through onReady.
 */
package com.dalrirel.network;

import com.dalrirel.interfaces.IModelResponse;

import java.util.ArrayList;

/**
 * Wraps an IModelResponse so the request is marked ready after the wrapped callback has run.
 */
public class MultiRequestCommon<T> extends MultiRequest implements IModelResponse<T> {

    /**
     * May be null; the request then only reports its state.
     */
    private IModelResponse<T> mModelResponse;

    public MultiRequestCommon(IModelResponse<T> modelResponse) {
        mModelResponse = modelResponse;
    }

    @Override
    public void onSuccess(T returnData, ArrayList<T> objectList) {
        try {
            if (mModelResponse != null) {
                mModelResponse.onSuccess(returnData, objectList);
            }
            onReady(RequestState.SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            onReady(RequestState.ERROR);
        }
    }

    @Override
    public void onError(String message) {
        if (mModelResponse != null) {
            mModelResponse.onError(message);
        }
        onReady(RequestState.ERROR);
    }
}
