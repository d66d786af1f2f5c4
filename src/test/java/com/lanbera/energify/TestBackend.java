/*
 * Writes test content straight to the parse-server's REST endpoints, outside the app. call sends
 * one request and returns the JSON reply, and purge, create, update and uploadFile wrap it for
 * their endpoints. loadContent uses these to empty the three classes and load a fixed set of rows,
 * keeping the new configuration id and Music ids in static fields that tests read afterwards.
 * syncClasses builds the per-class sync rules stored in the configuration, so tests can rewrite
 * them later through update.
 */
package com.lanbera.energify;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads test content into the running parse-server (server/) through its REST API with the master
 * key, at the address the app's settings name.
 */
final class TestBackend {

    /**
     * Rereads the master key from server/config.json, relative to the working directory, on every
     * call, and joins path onto parse_server_url with no separator, so that string must end with a
     * slash. A status of 400 or more throws an AssertionError carrying the server's error body; a
     * success body must parse as a JSON object.
     */
    static JSONObject call(String method, String path, String contentType, String body) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.parse_server_url);
        String masterKey = new JSONObject(new String(Files.readAllBytes(Paths.get("server/config.json")),
                StandardCharsets.UTF_8)).getString("masterKey");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", RuntimeEnvironment.getApplication().getString(R.string.parse_application_id));
        connection.setRequestProperty("X-Parse-Master-Key", masterKey);
        // Requests without a body, such as the purge DELETE, send no Content-Type and open no
        // output stream.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean failed = connection.getResponseCode() >= 400;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // HttpURLConnection gives an error status's body only through getErrorStream, so the
        // stream is picked by status.
        try (InputStream in = failed ? connection.getErrorStream() : connection.getInputStream()) {
            in.transferTo(text);
        }
        if (failed) {
            throw new AssertionError(method + " " + path + ": " + text);
        }
        return new JSONObject(text.toString("UTF-8"));
    }

    static void purge(String... classNames) throws Exception {
        for (String className : classNames) {
            call("DELETE", "purge/" + className, null, null);
        }
    }

    static String create(String className, JSONObject row) throws Exception {
        // Returns the objectId the server assigns, which loadContent keeps for the tests.
        return call("POST", "classes/" + className, "application/json", row.toString()).getString("objectId");
    }

    static void update(String className, String objectId, JSONObject row) throws Exception {
        call("PUT", "classes/" + className + "/" + objectId, "application/json", row.toString());
    }

    /** Uploads a file and returns the value to store in a File column. */
    static JSONObject uploadFile(String name, String contentType, String text) throws Exception {
        JSONObject file = call("POST", "files/" + name, contentType, text);
        // Stores the name the server returns, not the one requested, wrapped as a Parse File
        // value.
        return new JSONObject().put("__type", "File").put("name", file.getString("name"));
    }

    static String configId;
    static final List<String> musicIds = new ArrayList<>();

    /** An app configuration for institute energify, three Music rows and three Articles rows. */
    static void loadContent() throws Exception {
        // The list is static and outlives a test, so it is cleared first; musicIds.size() before
        // each create numbers the youtube values yt-0, yt-1 and yt-2 in row order.
        musicIds.clear();
        purge("AppConfiguration", "Articles", "Music");
        configId = create("AppConfiguration", new JSONObject()
                .put("institute_id", "energify")
                .put("localSyncClasses", syncClasses(System.currentTimeMillis() - 3600000L, new JSONArray())));
        for (String[] music : new String[][]{{"Om chant", "Devotional"}, {"Flute dawn", "Instrumental"}, {"Evening aarti", "Devotional"}}) {
            musicIds.add(create("Music", new JSONObject().put("title", music[0]).put("youtube", "yt-" + musicIds.size()).put("group", music[1])));
        }
        JSONObject content = uploadFile("article.html", "text/html", "<p>Breathe in.</p>");
        for (int i = 0; i < 3; i++) {
            // All three rows share one uploaded file, and their updatedTime values are a day
            // apart.
            create("Articles", new JSONObject().put("title", "Article " + i).put("label", "Calm")
                    .put("url", "http://articles.example/" + i).put("content", content)
                    .put("updatedTime", new JSONObject().put("__type", "Date").put("iso", "2026-01-0" + (i + 1) + "T00:00:00.000Z")));
        }
    }

    static JSONObject syncClasses(long lastUpdatedTime, JSONArray deletedMusic) throws Exception {
        // queryLimit 2 is below the three rows per class, so a sync needs two pages, 2 rows then
        // 1. Music gets a copy of the rules made by a toString round trip, so adding deletedItems
        // to it leaves the Articles rules without that key.
        JSONObject rules = new JSONObject().put("lastUpdatedTime", lastUpdatedTime).put("queryLimit", 2).put("hardSyncVersion", 1);
        return new JSONObject().put("Articles", rules).put("Music", new JSONObject(rules.toString()).put("deletedItems", deletedMusic));
    }

}
