/*
 * A generic serializable record backed by a string-keyed HashMap of values. It is filled either by
 * the typed put calls or by prepareFromJsonObject, which copies every non-null JSON field. It is
 * read back through getters that cast the stored object to the requested type.
 */
package com.lanbera.energify.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EGObject implements Serializable {
    private static final long serialVersionUID = 1L;

    protected HashMap<String, Object> mData;

    public EGObject() {
        super();

        mData = new HashMap<String, Object>();
    }

    public EGObject(JSONObject object) {
        this();

    }

    /**
     * Keys whose JSON value is null are skipped, so contains() returns false for them. Existing
     * entries with the same key are overwritten, and nested objects or arrays are stored as
     * JSONObject.get returns them.
     */
    public void prepareFromJsonObject(JSONObject object) throws JSONException {
        Iterator<String> iterator = object.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            if((!object.isNull(key))) {
                mData.put(key, object.get(key));
            }
        }
    }

    public int size() {
        return mData.size();
    }

    public void put(String key, String value) {
        mData.put(key, value);
    }

    public void put(String key, int value) {
        mData.put(key, value);
    }

    public void put(String key, double value) {
        mData.put(key, value);
    }

    public void put(String key, boolean value) {
        mData.put(key, value);
    }

    public Object get(String key) {
        return mData.get(key);
    }

    public boolean contains(String key) {
        return mData.containsKey(key);
    }

    public String getString(String key) {
        return (String) stripNull(key);
    }

    /**
     * Returns null both for absent keys and for JSONObject.NULL entries, so callers see a single
     * null form.
     */
    public Object stripNull(String key) {
        Object obj = mData.get(key);
        if(!mData.containsKey(key) || JSONObject.NULL.equals(obj)) {
            obj = null;
        }

        return obj;
    }

    public String getString(String key, String defaultValue) {
        String data = getString(key);
        return (data != null ? data : defaultValue);
    }

    /**
     * This is an unboxing cast. A missing key throws NullPointerException, and a value of another
     * type, such as a JSON Long or Double, throws ClassCastException.
     */
    public int getInt(String key) {
        return (Integer) mData.get(key);
    }

    public Boolean getBoolean(String key) {
        return (Boolean) mData.get(key);
    }

    public double getDouble(String key) {
        return (Double) mData.get(key);
    }
}
