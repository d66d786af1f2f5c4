/*
 * Builds the Intent for each screen of the app and starts it from the caller's context. Some
 * starters first store a choice through EGManager, such as a language index or a music list index,
 * and then open a shared screen, so one list screen serves several menu entries. Others pass what
 * the screen shows as extras, under keys that the target activity class defines. Parse objects are
 * never put in an Intent: only their strings and objectId travel, plus a PlaylistModel for
 * playback.
 */
package com.lanbera.energify;

import android.content.Context;
import android.content.Intent;

import com.lanbera.energify.models.PlaylistModel;
import com.parse.ParseObject;

/**
 * Starts every screen with the extras it reads.
 */
public class EGActivityManager {

    public static void startLandingActivity(Context context) {
        context.startActivity(new Intent(context, LandingActivity.class));
    }

    public static void startEnglishEmotionListDisplayActivity(Context context) {
        // Stores language index 0 before the start, so the choice is already saved when the shared
        // list screen opens. The Hindi starter below differs only in storing 1.
        EGManager.setSelectedLanguage(context, 0);
        context.startActivity(new Intent(context, EmotionListDisplayActivity.class));
    }

    public static void startHindiEmotionListDisplayActivity(Context context) {
        EGManager.setSelectedLanguage(context, 1);
        context.startActivity(new Intent(context, EmotionListDisplayActivity.class));
    }

    public static void startPlayEmotionAudioActivity(Context context) {
        context.startActivity(new Intent(context, PlayEmotionAudioActivity.class));
    }

    public static void startHtmlTPageDisplayActivity(Context context, String title, String htmlFilePath) {
        Intent intent = new Intent(context, HtmlTPageDisplayActivity.class);
        intent.putExtra(HtmlTPageDisplayActivity.INTENT_TITLE, title);
        intent.putExtra(HtmlTPageDisplayActivity.INTENT_HTML_FILE_PATH, htmlFilePath);
        context.startActivity(intent);
    }

    public static void startAboutAbcActivity(Context context) {
        context.startActivity(new Intent(context, AboutAbcActivity.class));
    }

    public static void startMoreActivity(Context context) {
        context.startActivity(new Intent(context, MoreActivity.class));
    }

    public static void startAboutCompanyActivity(Context context) {
        context.startActivity(new Intent(context, AboutCompanyActivity.class));
    }

    /**
     * A null groupName adds no extra at all, so the screen finds BUNDLE_GROUP_NAME missing rather
     * than holding null.
     */
    public static void startMusicListDisplayActivity(Context context, String groupName) {
        Intent intent = new Intent(context, MusicListDisplayActivity.class);
        if (groupName != null) {
            intent.putExtra(MusicListDisplayActivity.BUNDLE_GROUP_NAME, groupName);
        }
        context.startActivity(intent);
    }

    public static void startDevotionalMusicListActivity(Context context) {
        // The list index and the group name are set together: 0 with "Devotional" here, and 1 with
        // "Instrumental" below.
        EGManager.setSelectedMusicList(context, 0);
        startMusicListDisplayActivity(context, "Devotional");
    }

    public static void startInstrumentalMusicListActivity(Context context) {
        EGManager.setSelectedMusicList(context, 1);
        startMusicListDisplayActivity(context, "Instrumental");
    }

    public static void startArticleDisplayActivity(Context context, String groupName) {
        Intent intent = new Intent(context, ArticleDisplayActivity.class);
        if (groupName != null) {
            intent.putExtra(ArticleDisplayActivity.BUNDLE_GROUP_NAME, groupName);
        }
        context.startActivity(intent);
    }

    public static void startArticleWebviewActivity(Context context, ParseObject article) {
        Intent intent = new Intent(context, ArticleWebviewActivity.class);
        intent.putExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_TITLE, article.getString("title"));
        // EXTRAS_ARTICLE_SOURCE carries the objectId, not the url, which travels separately under
        // EXTRAS_ARTICLE_URL. The tests reach the reader's error dialog by passing an id that is
        // not stored.
        intent.putExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_SOURCE, article.getObjectId());
        intent.putExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_URL, article.getString("url"));
        context.startActivity(intent);
    }

    /**
     * A single video, without playlist or favourite.
     */
    public static void startPlayYoutubeActivity(Context context, String title, String youtubeId) {
        Intent intent = new Intent(context, PlayYoutubeActivity.class);
        intent.putExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_TITLE, title);
        intent.putExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_SOURCE, youtubeId);
        context.startActivity(intent);
    }

    public static void startPlayYoutubeActivity(Context context, ParseObject music, PlaylistModel playlist) {
        Intent intent = new Intent(context, PlayYoutubeActivity.class);
        // Here EXTRAS_YOUTUBE_SOURCE holds the music's youtube field and EXTRAS_YOUTUBE_ID its
        // objectId, while the single-video starter above sets only title and source. The playlist
        // goes in whole; putExtra accepts it only because PlaylistModel is Serializable or
        // Parcelable.
        intent.putExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_TITLE, music.getString("title"));
        intent.putExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_SOURCE, music.getString("youtube"));
        intent.putExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_ID, music.getObjectId());
        intent.putExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_PLAYLIST, playlist);
        context.startActivity(intent);
    }
}
