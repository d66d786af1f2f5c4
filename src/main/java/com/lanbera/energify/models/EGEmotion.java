/*
 * A keyed data record whose constants name its "song" and "title" keys. The JSON constructor
 * copies every non-null field into the map.
 */
package com.lanbera.energify.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EGEmotion extends EGObject {
    public static final String EMOTION_SONG = "song";
    public static final String EMOTION_TITLE = "title";

    public EGEmotion() {
        super();
    }

    public EGEmotion(JSONObject jsonObject) throws JSONException {
        super();
        prepareFromJsonObject(jsonObject);
    }
}
