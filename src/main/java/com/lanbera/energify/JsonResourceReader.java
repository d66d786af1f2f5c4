/*
 * Reads text assets and parses them as JSON objects or arrays. Asset text goes through
 * getDataFromAsset and getDataFromStream, and the read and parse helpers turn the checked
 * IOException and JSONException into an unchecked InflateException. Its message carries either the
 * asset path or the unparsed text, so callers need no try block but get a runtime failure on a
 * missing file or bad JSON.
 */
package com.lanbera.energify;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.InflateException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResourceReader {
        /**
         * A missing asset becomes an InflateException naming the path; malformed content fails
         * later, in readJson.
         */
        public static JSONObject readJsonFromAsset(Context mContext, String filePath) {
            String jsonStr;
            try {
                jsonStr = getDataFromAsset(mContext,filePath);
            } catch (IOException e) {
                e.printStackTrace();
                throw new InflateException("No file found in asset path - " + filePath);
            }
            return readJson(jsonStr);
        }


        public static JSONArray readJsonArrayFromAsset(Context mContext, String filePath) {
            String jsonStr;
            try {
                jsonStr = getDataFromAsset(mContext,filePath);
            } catch (IOException e) {
                e.printStackTrace();
                throw new InflateException("No file found in asset path - " + filePath);
            }
            return readJsonArray(jsonStr);
        }

        /**
         * Throws an InflateException containing the whole input when it is not a JSON array, for
         * example an object such as {"a":1}.
         */
        public static JSONArray readJsonArray(String jsonStr) {
            JSONArray json;
            try {
                json = new JSONArray(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new InflateException("Unable to read Json " + jsonStr);
            }
            return json;
        }

        public static JSONObject readJson(String jsonStr) {
            JSONObject json;
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new InflateException("Unable to read Json " + jsonStr);
            }
            return json;
        }

        public static String getDataFromAsset(Context context,String path) throws IOException {

            // AssetManager.open throws IOException when no asset exists at the path, and the
            // caller gets that exception.
            final AssetManager am = context.getAssets();
            final InputStream is = am.open(path);
            return getDataFromStream(is);
        }

        /**
         * Joins lines with no separator, so "[1,\n2]" becomes "[1,2]"; JSON tokens survive, but
         * text such as "word\nnext" becomes "wordnext". InputStreamReader uses the platform
         * default charset. The stream is closed once the last line has been read.
         */
        protected static String getDataFromStream(InputStream inputStream) throws IOException {
            BufferedReader rd;
            StringBuffer out;

            out = new StringBuffer();
            rd = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = rd.readLine()) != null) {
                out.append(line);
            }
            inputStream.close();
            return out.toString();
        }

    }
