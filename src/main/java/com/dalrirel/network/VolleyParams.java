package com.dalrirel.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Request parameters: put() keeps one value per key, add() appends entries that may repeat a
 * key (the "[]" array keys), kept in the order they were added. size() counts the put() entries.
 */
public class VolleyParams extends LinkedHashMap<String, String> {

    /**
     * Kept apart from the map so one key can hold several values; put() entries never land here.
     */
    private final List<String[]> mAddedParams = new ArrayList<String[]>();

    public void add(String key, String value) {
        mAddedParams.add(new String[]{key, value});
    }

    /**
     * The add() entries as {key, value} pairs, in order.
     */
    public List<String[]> getAddedParams() {
        // The live list is returned, so changes made through it show in later reads.
        return mAddedParams;
    }
}
