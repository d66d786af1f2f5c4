/*
 * Central static helper that turns the stored language and music-list choices into localized asset
 * paths, string-array entries and emotion lists. Both choices live in the default
 * SharedPreferences as strings of an integer index and are parsed back on every read, so each
 * getter reflects the latest committed write. The path helpers and allEmotions pick Hindi only for
 * index 1 and English otherwise, while quickRelaxation treats 0 as English and every other value
 * as Hindi. The chosen audio is passed between screens through the same preferences, so
 * setCurrentPlayingAudioPath must run before getCurrentPlayingAudioPath.
 */
package com.lanbera.energify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import com.lanbera.energify.models.EGEmotion;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

public class EGManager {

    /**
     * Keys in the default SharedPreferences; the values are decimal strings such as "0" or "1",
     * not ints, so they must be read with getString.
     */
    public static final String PREFERENCE_MUSIC_LIST_SELECTED = "music_list_selected";
    public static final String PREFERENCE_LANGUAGE_SELECTED = "general_language";
    public static final boolean canAddFavorites=true;

    /**
     * Asset-relative file names; each localized pair is chosen between by the stored language
     * index.
     */
    private static final String ASSETS_PATH_EMOTION_ENGLISH = "emotion_list_english.json";
    private static final String ASSETS_PATH_EMOTION_HINDI = "emotion_list_hindi.json";
    private static final String ASSETS_PATH_EMOTION_QUICK_RELXATION_ENGLISH = "English/Quick Relaxation Eng.mp3";
    private static final String ASSETS_PATH_EMOTION_QUICK_RELXATION_HINDI = "Hindi/Quick Relaxation Hindi.mp3";
    private static final String ASSETS_PATH_ABOUT_MEDITATION_ENGLISH = "about_meditation.html";
    private static final String ASSETS_PATH_ABOUT_MEDITATION_HINDI = "about_meditation_hindi.html";
    private static final String ASSETS_PATH_ABOUT_ABC_ENGLISH = "abc_about_english.html";
    private static final String ASSETS_PATH_ABOUT_ABC_HINDI = "abc_about_hindi.html";
    private static final String ASSETS_PATH_TERMS_OF_SERVICE = "termsOfService.html";
    private static final String ASSETS_PATH_HOW_TO_US_THE_APP = "how_to_use_app.html";
    private static final String ASSETS_PATH_CREDITS = "credits.html";


    /**
     * Builds one EGEmotion per element of the language-specific JSON array, keeping the asset's
     * order; an empty array gives an empty result, and getJSONObject throws JSONException if an
     * element is not an object.
     */
    public static EGEmotion[] allEmotions(Context context) throws JSONException {
        String path = ASSETS_PATH_EMOTION_ENGLISH;

        // Only index 1 switches to Hindi; 0 or any other stored value keeps the English list.
        if(getSelectedLanguage(context)==1){
            path = ASSETS_PATH_EMOTION_HINDI;
        }


        JSONArray array = com.lanbera.energify.models.JsonResourceReader.readJsonArrayFromAsset(context, path);
        EGEmotion[] emotions = new EGEmotion[array.length()];


        for (int i = 0; i < emotions.length; i++) {
            emotions[i] = new EGEmotion(array.getJSONObject(i));
        }
        return emotions;
    }


    /**
     * Stores the index as its decimal string; commit blocks until the value is persisted.
     */
    public static void setSelectedLanguage(Context context, int index) {
        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(context);
                prefsManager.edit().putString(PREFERENCE_LANGUAGE_SELECTED, String.valueOf(index)).commit();

    }

    public static void setSelectedMusicList(Context context, int index) {
        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(context);
        prefsManager.edit().putString(PREFERENCE_MUSIC_LIST_SELECTED, String.valueOf(index)).commit();
    }

    /**
     * Parses the stored string back to an int, defaulting to 0 when nothing was saved; a
     * non-numeric stored string would make Integer.valueOf throw NumberFormatException.
     */
    public static int getSelectedMusicList(Context context) {
        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(prefsManager.getString(PREFERENCE_MUSIC_LIST_SELECTED, "0"));
    }

    public static int getSelectedLanguage(Context context) {
        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.valueOf(prefsManager.getString(PREFERENCE_LANGUAGE_SELECTED, "0"));
    }

    /**
     * Uses the language index as the position in a string-array resource, so each such array must
     * hold its entries in language order (English at 0, Hindi at 1, matching the asset choices
     * above) and be long enough for the stored index. A resourceId of 0 means no resource and
     * returns an empty string.
     */
    public static String getSelectedResource(Context context, int resourceId) {
        if(resourceId==0){
            return "";
        }else
        return context.getResources().getStringArray(resourceId)[getSelectedLanguage(context)];

    }

    /**
     * Loads the whole asset as one string and parses it as HTML into styled text for a TextView;
     * an IOException from the read reaches the caller.
     */
    public static Spanned readSpannedTextFromFile(Context context, String path) throws IOException {
        String htmlString = com.lanbera.energify.models.JsonResourceReader.getDataFromAsset(context, path);
        return Html.fromHtml(htmlString);

    }


    /**
     * Builds an EGEmotion with the same title and song keys that setCurrentPlayingAudioPath reads,
     * so the result can go straight into the player flow.
     */
    public static EGEmotion quickRelaxation(Context context){
        EGEmotion mPlayAudio;

        // Here 0 means English and any other value Hindi, unlike the path helpers, which test for
        // 1.
        if(getSelectedLanguage(context)==0) {
            mPlayAudio = new EGEmotion();
            mPlayAudio.put("title", EGManager.getSelectedResource(context, R.array.Name_quick_relaxation));
            mPlayAudio.put("song", ASSETS_PATH_EMOTION_QUICK_RELXATION_ENGLISH);


        }else{
                        mPlayAudio = new EGEmotion();
            mPlayAudio.put("title", EGManager.getSelectedResource(context, R.array.Name_quick_relaxation));
            mPlayAudio.put("song", ASSETS_PATH_EMOTION_QUICK_RELXATION_HINDI);

        }
        return mPlayAudio;
    }

    /**
     * For example, a stored "1" returns the Hindi HTML file name and a stored "0" the English one.
     */
    public static String aboutMeditationPath(Context context){
        String path = ASSETS_PATH_ABOUT_MEDITATION_ENGLISH;
        if(getSelectedLanguage(context)==1){
            path = ASSETS_PATH_ABOUT_MEDITATION_HINDI;
        }
        return path;
    }

    public static String aboutABCPath(Context context){
        String path = ASSETS_PATH_ABOUT_ABC_ENGLISH;
        if(getSelectedLanguage(context)==1){
            path = ASSETS_PATH_ABOUT_ABC_HINDI;
        }
        return path;
    }

    public static String termsOfService(){
        return ASSETS_PATH_TERMS_OF_SERVICE;
    }

    public static String howToUseApp(){
        return ASSETS_PATH_HOW_TO_US_THE_APP;
    }

    public static String credits(){
        return ASSETS_PATH_CREDITS;
    }

    /**
     * Returns the font held by the application object, or null when the application is not an
     * EGApplication, so callers must cope with a null Typeface.
     */
    public static Typeface appFont(Activity activity){
        Application application = activity.getApplication();
        Typeface font = null;
        if(application instanceof EGApplication){
            EGApplication egApplication = (EGApplication) application;
            font = egApplication.appFont;
        }
        return font;
    }

    /**
     * Copies the item's title and song into play_title and play_resource; commit blocks until both
     * are persisted, so a screen started right afterwards sees this item.
     */
    public static void setCurrentPlayingAudioPath(Context context, EGEmotion item){
        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefsManager.edit();
        editor.putString("play_title", item.getString("title"));
        editor.putString("play_resource", item.getString("song"));
        editor.commit();


    }

    /**
     * Exposes the stored pair under the keys title and resource, so song is renamed to resource.
     * Properties rejects null values, so this must only be called after setCurrentPlayingAudioPath
     * has stored both entries.
     */
    public static Properties getCurrentPlayingAudioPath(Context context){
        SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(context);

        Properties properties = new Properties();
        properties.setProperty("title",prefsManager.getString("play_title",null));
        properties.setProperty("resource", prefsManager.getString("play_resource", null));
        return properties;

    }


}
