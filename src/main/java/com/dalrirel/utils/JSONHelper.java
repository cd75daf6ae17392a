package com.dalrirel.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookups that return a fallback instead of throwing: "" for strings, -1 for ints, null for
 * objects and arrays.
 */
public class JSONHelper {
	public static final String TAG = "JSONHelper";

	/**
	 * get the String data from json<key, string> else return ""
	 * 
	 * @param json
	 * @param key
	 * @return the String of value(key), default "".
	 */
	public static String getJsonStr(JSONObject json, String key) {
		String value = "";

		if (ensureArg(json, key)) {
			try {
				// getString converts non-string values, so a stored 5 comes back as "5".
				value = json.getString(key);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * get the int data from json<key, string> else return -1
	 * 
	 * @param json
	 * @param key
	 * @return the integer of value(key), default -1.
	 */
	public static int getJsonInt(JSONObject json, String key) {
		// A stored -1 looks the same as a missing or unreadable key.
		int value = -1;

		if (ensureArg(json, key)) {
			try {
				value = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * get the json object of json sub-object<key, object> else return null
	 * 
	 * @param json
	 * @param key
	 * @return the sub-object of object of value(key), default null.
	 */
	public static JSONObject getJsonObject(JSONObject json, String key) {
		JSONObject value = null;

		if (ensureArg(json, key)) {
			try {
				value = json.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * get the json array  of json array<key, array> else return null
	 * 
	 * @param json
	 * @param key
	 * @return the sub-object of array of value(key), default null.
	 */
	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray value = null;

		if (ensureArg(json, key)) {
			try {
				value = json.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * Returns false for a null object, a null key or an absent key. A key holding JSON null still
	 * passes, and the typed getter's failure is then caught.
	 */
	private static boolean ensureArg(JSONObject json, String key) {
		boolean ret;
		if (json == null|| key == null || !json.has(key)) {
			Log.d(TAG, "Null argument");
			ret = false;
		} else {
			ret = true;
		}

		return ret;
	}
}
