/*
 * Model callback whose success also carries the server message and whose failure adds an error
 * code.
 */
package com.dalrirel.interfaces;

import java.util.ArrayList;

public interface IModelResponseComplete<T> {

	public void onSuccess(T returnData, ArrayList<T> objectList, String serverMessage);

	public void onError(String errorCode, String serverMessage);
}
