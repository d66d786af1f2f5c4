/*
 * Loads JSON text from app assets and parses it into a JSONObject or JSONArray. Reading goes
 * through getDataFromAsset and getDataFromStream, which join the file's lines into one string, and
 * parsing goes through readJson or readJsonArray. Both I/O and parse failures are printed and
 * rethrown as the unchecked InflateException, so callers need no checked exception handling.
 */
package com.lanbera.energify.models;

import android.content.Context;
import android.view.InflateException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResourceReader {

    public static JSONObject readJsonFromAsset(Context context, String assetPath) {
        String jsonString;

        try {
            jsonString = getDataFromAsset(context, assetPath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Any IOException from opening or reading the asset is reported as a missing file.
            throw new InflateException("No file found in asset path - " + assetPath);
        }

        return readJson(jsonString);
    }

    public static JSONArray readJsonArrayFromAsset(Context context, String assetPath) {
        String jsonString;

        try {
            jsonString = getDataFromAsset(context, assetPath);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new InflateException("No file found in asset path - " + assetPath);
        }

        return readJsonArray(jsonString);
    }

    public static JSONArray readJsonArray(String jsonData) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new InflateException("Unable to read Json " + jsonData);
        }

        return jsonArray;
    }

    public static JSONObject readJson(String jsonData) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            // The message embeds the whole input text, which can be long for big assets.
            throw new InflateException("Unable to read Json " + jsonData);
        }

        return jsonObject;
    }


    public static String getDataFromAsset(Context context, String assetName) throws IOException {
        InputStream is = context.getAssets().open(assetName);
        return getDataFromStream(is);
    }



    protected static String getDataFromStream(InputStream stream) throws IOException {
        StringBuffer sbResponse = new StringBuffer();

        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line = null;
        // readLine strips line terminators, so the lines are joined with no separator. Whitespace
        // between JSON tokens is insignificant, so parsing is unaffected.
        while ((line = reader.readLine()) != null) {
            sbResponse.append(line);
        }
        stream.close();

        return sbResponse.toString();
    }


}
