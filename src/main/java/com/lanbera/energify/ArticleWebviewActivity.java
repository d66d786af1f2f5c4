/*
 * Shows one article in a WebView. The article's ParseObject is looked up in the local Parse
 * datastore by object id. Its "content" file is fetched and read into a string, then wrapped with
 * the title in an HTML template. The menu shares the article URL as text and toggles an
 * "is_favorite" flag on the same local object. Any failure to get the article shows a dialog that
 * closes the screen.
 */
package com.lanbera.energify;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.parse.GetCallback;
import com.parse.GetFileCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArticleWebviewActivity extends EGActivity {

    public static final String EXTRAS_ARTICLE_TITLE = "title";
    public static final String EXTRAS_ARTICLE_SOURCE = "objectId";
    public static final String EXTRAS_ARTICLE_URL = "url";

    private WebView webView;
    private String sourceTitle;
    private String sourceObjectId;
    private String sourceUrl;
    private ProgressBar progressBar;
    private ParseObject favoriteObject;

    /**
     * A String.format template with two %s slots, filled with the title first and the article
     * content second.
     */
    private String HTML_WRAPPER = "<!DOCTYPE html><html><head><link href='http://fonts.googleapis.com/css?family=Open+Sans' rel='stylesheet' type='text/css'><style>body{padding: 0 8px} .heading{ font-family: 'Helvetica Neue'; font-size: 20px; color: #000000; padding: 8px 0; line-height:30px;} .content{ font-family: 'Open Sans', sans-serif;  font-size: 16px; color: #313131; line-height:30px;} p{ line-height: 30px; text-align: left !important; }</style></head><body><h2 class='heading'>%s</h3><div class='content'>%s</div></body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_webview);

        // After recreation the saved state holds the copied extras, so the title, id and URL come
        // from the same keys.
        Bundle bundle;
        if(savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }

        sourceTitle = bundle.getString(EXTRAS_ARTICLE_TITLE);
        sourceObjectId = bundle.getString(EXTRAS_ARTICLE_SOURCE);
        sourceUrl = bundle.getString(EXTRAS_ARTICLE_URL);

        initializeActionBar();

        webView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar2);
        // The spinner stays visible until the HTML has been loaded into the WebView; error paths
        // leave it shown under the dialog.
        progressBar.setVisibility(View.VISIBLE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Articles");
        // Only the local datastore is queried, so an article that was never pinned locally gives a
        // null result and the error dialog.
        query.fromLocalDatastore();
        query.getInBackground(sourceObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if(parseObject == null) {
                    showError();
                } else {
                    ParseFile file = parseObject.getParseFile("content");
                    file.getFileInBackground(new GetFileCallback() {
                        @Override
                        public void done(File file, ParseException e) {
                            if(e == null) {
                                try {
                                    String content = getStringFromFile(file);
                                    String html = String.format(HTML_WRAPPER, sourceTitle, content);
                                    // A null base URL and the UTF-8 encoding are passed, and the
                                    // HTML itself loads the web font from its link tag.
                                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    showError();
                                }
                            } else {
                                e.printStackTrace();
                                showError();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the launching extras, including the article id, for recreation.
        if (getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Article");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_webview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.favorite);
        // The query returns asynchronously, so the icon is set after the menu is shown; until then
        // the icon from the menu resource stays. Filled means favorite and bordered means not.
        refreshFavorites(new ObjectSuccessCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                favoriteObject = object;
                if(favoriteObject != null) {
                    item.setIcon((favoriteObject.getBoolean("is_favorite")) ? R.drawable.ic_favorite_white_48dp : R.drawable.ic_favorite_border_white_48dp);
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    private void refreshFavorites(final ObjectSuccessCallback<ParseObject> result) {
        // With no object id, the callback is never called, so favoriteObject stays null and the
        // favorite toggle does nothing.
        if(sourceObjectId != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Articles");
            query.fromLocalDatastore();
            query.whereEqualTo("objectId", sourceObjectId);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    result.done(parseObject, e);
                }
            });
        }
    }

    private void toggleFavorite() {
        // Does nothing until refreshFavorites has delivered the object, so a tap right after
        // opening can be lost.
        if(this.favoriteObject != null) {
            // Flips the stored flag, for example false to true, then pins the object locally.
            // invalidateOptionsMenu reruns onPrepareOptionsMenu, which requeries the object and
            // redraws the icon.
            this.favoriteObject.put("is_favorite", !this.favoriteObject.getBoolean("is_favorite"));
            favoriteObject.pinInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    invalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;

        if(item.getItemId() == android.R.id.home) {
            finish();
            status = true;
        }

        // Status stays false for share and favorite, so those items also reach the superclass
        // handler after being handled here.
        if(item.getItemId() == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Only the article URL is inserted into the fixed share message.
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("Read the article by Jane Doe \"%s\". Shared from Energify app on iPhone and Android.", sourceUrl));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share via"));

        } else if(item.getItemId() == R.id.favorite) {
            toggleFavorite();
        }

        if(!status)
            status = super.onOptionsItemSelected(item);
        return status;
    }


    /**
     * Closing the dialog also finishes the activity, since the screen has nothing to show without
     * the article.
     */
    public void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!");
        builder.setMessage("There seems to be no net connection or we failed to fetch the Aticle. Please try again later");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ArticleWebviewActivity.this.finish();
            }
        });
        builder.create().show();
    }

    public static String convertStreamToString(InputStream is) throws Exception {
        // Reads with the platform default charset, and the trailing newline is restored after
        // every line, including the last. Closing the reader also closes the stream passed in.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads the whole file into memory as one string; callers get the exception if the file cannot
     * be opened or read.
     */
    public static String getStringFromFile (File f) throws Exception {
        FileInputStream fin = new FileInputStream(f);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    }
}
