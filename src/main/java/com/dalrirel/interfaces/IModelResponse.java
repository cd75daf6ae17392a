/*
 * Result callback for a model: success carries data and a list, failure a message.
 */
package com.dalrirel.interfaces;

import java.util.ArrayList;

public interface IModelResponse<T> {
	void onSuccess(T returnData, ArrayList<T> objectList);

	void onError(String message);
}
