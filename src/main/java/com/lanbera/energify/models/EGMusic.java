/*
 * A keyed data record whose constants name its "title" and "youtube" keys. The JSON constructor
 * copies every non-null field into the map.
 */
package com.lanbera.energify.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EGMusic extends EGObject {
    public static final String MUSIC_TITLE = "title";
    public static final String MUSIC_YOUTUBE = "youtube";

    public EGMusic() {
        super();
    }

    public EGMusic(JSONObject jsonObject) throws JSONException {
        super();
        prepareFromJsonObject(jsonObject);
    }
}
