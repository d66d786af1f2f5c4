package com.lanbera.energify;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class that allows fast access to
 * the NA Settings
 */

public class NASettingManager {
    private static final String TAG = NASettingManager.class.getSimpleName();
    private static volatile NASettingManager singletonInstance = null;

    private JSONObject mData;

    /**
     * Get Instance of the NASettingManager object
     *
     * @param context Its Application Context is passed on to the instance
     * @return Instance of NASettingManager
     */
    public static NASettingManager getInstance(Context context) {

        if (singletonInstance == null) {
            synchronized (NASettingManager.class) {
                // check again inside the lock in case another thread created it meanwhile
                if (singletonInstance == null) {
                    Log.d(TAG, "New Instance");
                    // Only the first caller's context is used, and later callers get the same
                    // instance.
                    singletonInstance = new NASettingManager(context.getApplicationContext());
                }
            }
        }

        return singletonInstance;
    }

    /**
     * Creates the manager with the default settings.
     * Users should prefer the getInstance method
     * to get access to the singletonInstance of the NASettingManager
     */
    public NASettingManager(Context context) {
        setDefaultJson();
    }

    public void setDefaultJson() {
        String default_string = "{" +
                "\"institute_id\":\"energify\"," +
                "\"sync_item\":[\"Articles\",\"Music\",]" +
                "}";

        // If parsing fails, mData keeps its previous value, which is null on the first call.
        try {
            mData = new JSONObject(default_string);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public JSONObject getSetting() {
        // Returns the live object rather than a copy, so changes made by callers alter the shared
        // settings.
        return mData;
    }

    public void setSettingPathFromAsset(Context mContext, String asset_path) {
        // Resetting first means keys from an earlier asset do not linger. Top-level asset keys
        // then replace the defaults whole, nested values included, and keys absent from the asset
        // keep their defaults.
        setDefaultJson();

        JSONObject object = JsonResourceReader.readJsonFromAsset(mContext, asset_path);
        Iterator<String> iter = object.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = object.get(key);
                mData.put(key, value);
            } catch (JSONException e) {
                // Something went wrong!
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }
}
