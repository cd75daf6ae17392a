package com.extra.interfaces;

import java.util.ArrayList;

/**
 * Result of a request: success with the model(s) and the server text, an error answer of the
 * server, or a network failure.
 */
public interface OnRequestListener<T> {

    /**
     * models holds the list form of a result and model the single form; messagePrompt is the
     * server's text.
     */
    void onSuccess(T model, ArrayList<T> models, String messagePrompt);

    void onResponseError(String errorMessage, String data);

    void onNetError(String errorMessage, String data);
}
