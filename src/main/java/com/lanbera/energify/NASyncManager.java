/*
 * Copies Parse classes named in the local "sync_item" setting into the Parse local datastore.
 * performFullRefresh first fetches the AppConfiguration row for the configured institute. For each
 * listed class it then asks whether a pull is needed: it is when nothing of that class is stored
 * locally, or when the class's lastUpdatedTime in that row is newer than the copy saved in
 * SharedPreferences. If a pull is needed, the class is paged through and each page is pinned;
 * otherwise only the ids listed as deleted are unpinned. The saved copy, stored under
 * "Local-<className>", is rewritten after the last page and limits later pulls to newer objects.
 * All callbacks share isRefreshing and numberLeft, and the caller's callback fires once numberLeft
 * reaches zero.
 */
package com.lanbera.energify;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NASyncManager {
    public static final String TAG = NASyncManager.class.getSimpleName();
    public Context mContext;
    /**
     * Re-entry guard: while it is true, performFullRefresh returns at once and never calls the
     * callback it was given. Every completion or failure path resets it before reporting.
     */
    public Boolean isRefreshing;
    /**
     * Counts the listed classes whose refresh has not yet reported back. Each entry, null or not,
     * decrements it exactly once.
     */
    public Integer numberLeft;

    public NASyncManager(Context context) {
        mContext = context;
        isRefreshing = false;
    }

    /**
     * The reported result is false only when the config fetch or the setting parse fails.
     * Per-class failures still count down and end in true.
     */
    public void performFullRefresh(final ObjectSuccessCallback<Boolean> output) {
        if (!isRefreshing) {
            isRefreshing = true;
            // Reset here so that a count left over from an earlier run cannot end this one early.
            numberLeft = 0;
            fetchAppConfig(mContext, new ObjectSuccessCallback<ParseObject>() {
                @Override
                public void done(final ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            // sync_item is an array of class names. localSyncClasses maps each
                            // class name to its sync options, such as queryLimit, updated_key,
                            // lastUpdatedTime, deletedItems and hardSyncVersion.
                            JSONArray syncItems = NASettingManager.getInstance(mContext).getSetting().getJSONArray("sync_item");
                            final JSONObject localSyncClasses = object.getJSONObject("localSyncClasses");
                            numberLeft = syncItems.length();
                            // With an empty list, success is reported here and the loop below runs
                            // zero times, so the callback fires only once.
                            if (numberLeft == 0) {
                                isRefreshing = false;
                                output.done(true, null);
                            }
                            for (int i = 0; i < syncItems.length(); i++) {
                                // Null entries are counted down without any query. If the last
                                // entry is null and every other class has already reported, this
                                // branch delivers the result.
                                if (syncItems.isNull(i)) {
                                    numberLeft--;
                                    if (numberLeft == 0) {
                                        isRefreshing = false;
                                        output.done(true, null);
                                    }
                                } else {
                                    // Each class refresh is started without waiting for the
                                    // previous one. The per-class Boolean and error are ignored;
                                    // only the count matters.
                                    refreshDataForClass(syncItems.getString(i), localSyncClasses, new ObjectSuccessCallback<Boolean>() {
                                        @Override
                                        public void done(Boolean object, ParseException e) {
                                            numberLeft--;
                                            if (numberLeft == 0) {
                                                isRefreshing = false;
                                                output.done(true, null);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException je) {
                            Log.e(TAG, je.getLocalizedMessage());
                            isRefreshing = false;
                            // JSON problems with the setting or config are reported as a
                            // ParseException with code 1.
                            output.done(false, new ParseException(1, je.getLocalizedMessage()));
                        }
                    } else {
                        // An invalid session token also logs the Parse user out before failure is
                        // reported. Every other error only reports failure.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            ParseUser.logOut();
                            isRefreshing = false;
                            output.done(false, e);
                        } else {
                            isRefreshing = false;
                            output.done(false, e);
                        }
                    }
                }
            });
        }
    }

    /**
     * The decision comes from isServerRefreshNecessaryForClass. If a pull is needed, the class is
     * paged from the first page; if not, only the objects listed in deletedItems are unpinned.
     * Output is false only when the check fails, the class has no entry in localSyncClasses, or
     * the paging reports an error.
     */
    private void refreshDataForClass(final String className, final JSONObject localSyncClasses, final ObjectSuccessCallback<Boolean> output) {
        isServerRefreshNecessaryForClass(className, localSyncClasses, new ObjectSuccessCallback<Boolean>() {
            @Override
            public void done(Boolean isRefreshNecessary, ParseException e) {
                if (e == null) {
                    if (isRefreshNecessary) {
                        JSONObject localDict;
                        try {
                            // Throws when className has no entry in localSyncClasses, which
                            // becomes a code-1 failure.
                            localDict = localSyncClasses.getJSONObject(className);
                            performAFullRefreshOnClass(className, localDict, 0, 0, new ObjectSuccessCallback<Integer>() {
                                @Override
                                public void done(Integer count, ParseException le) {
                                    if (le == null) {
                                        Log.e(TAG, String.format(Locale.US, "Completed refresh for %s for count %d", className, count));
                                        output.done(true, null);
                                    } else {
                                        Log.e(TAG, String.format(Locale.US, "failed to refresh classname %s", className));
                                        output.done(false, le);
                                    }
                                }
                            });
                        } catch (JSONException e1) {
                            output.done(false, new ParseException(1, "Failed to parse classname"));
                        }
                    } else {
                        try {
                            JSONObject localDict = localSyncClasses.getJSONObject(className);
                            // The result of the unpin step is ignored, and this branch always
                            // reports success.
                            deleteLocalObjectFromClass(className, localDict, new ObjectSuccessCallback<Boolean>() {
                                @Override
                                public void done(Boolean object, ParseException e) {
                                    output.done(true, null);
                                }
                            });
                        } catch (JSONException e1) {
                            output.done(false, new ParseException(1, "Failed to parse classname"));
                        }
                    }
                } else {
                    output.done(false, e);
                }
            }
        });
    }

    /**
     * Fetches one page and, if that page is full, calls itself for the next page with a running
     * total. The final count goes to output only after the class's saved status is rewritten and
     * deleted ids are unpinned. A pin or query error stops the paging without saving the status.
     */
    private void performAFullRefreshOnClass(final String className, final JSONObject localDict, final int page, final int objectCount, final ObjectSuccessCallback<Integer> output) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        // The page size defaults to 100, is overridden by queryLimit, and reverts to 100 when
        // queryLimit is 0.
        Integer limitOutput = 100;
        // The sort and filter field defaults to updatedAt and can be renamed through
        // updated_key.name.
        String updatedAt = "updatedAt";

        try {
            if (!localDict.isNull("queryLimit")) {
                limitOutput = localDict.getInt("queryLimit");
            }
            if (!localDict.isNull("updated_key")) {
                JSONObject subObject = localDict.getJSONObject("updated_key");
                if (!subObject.isNull("name")) {
                    updatedAt = subObject.getString("name");
                }
            }
            if (limitOutput == 0) {
                limitOutput = 100;
            }
        } catch (JSONException je) {
            // On a malformed option, any values read before the error are kept and the rest stay
            // at their defaults.
            Log.e(TAG, je.getLocalizedMessage());
        }

        final Integer limit = limitOutput;
        query.setLimit(limit);
        // Offset paging: with limit 100, page 2 skips 200 objects.
        query.setSkip(limit * page);
        query.orderByDescending(updatedAt);

        Date lastPulledAt = null;

        try {
            JSONObject savedDict = getLocalSavedSyncStatusForClass(className);
            // The saved status holds the class config as it was stored after the previous
            // completed pull. Its lastUpdatedTime, in epoch milliseconds, becomes the lower bound
            // below.
            if (savedDict != null && !savedDict.isNull("lastUpdatedTime")) {
                Long lastUpdated = savedDict.getLong("lastUpdatedTime");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(lastUpdated);
                lastPulledAt = cal.getTime();
            }
        } catch (JSONException je) {
            Log.e(TAG, je.getLocalizedMessage());
        }

        if (lastPulledAt != null) {
            // The comparison is strict, so objects whose key equals the saved time are not fetched
            // again.
            query.whereGreaterThan(updatedAt, lastPulledAt);
        }

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // The total is carried across pages. For example, 250 new objects with limit
                    // 100 arrive as pages of 100, 100 and 50, giving totals of 100, 200 and 250.
                    final int totalCount = objectCount + objects.size();
                    if (objects.size() == 0) {
                        // An empty page ends the paging. This happens either when nothing is new
                        // or when the previous page was exactly full, for example when exactly 200
                        // objects arrive with limit 100.
                        saveConfigurationAndDeleteLocalObjectForClass(className, localDict, new ObjectSuccessCallback<Boolean>() {
                            @Override
                            public void done(Boolean object, ParseException e) {
                                output.done(totalCount, e);
                            }
                        });
                    } else {
                        // Objects are pinned under a label derived from hardSyncVersion, and
                        // deleted objects are later unpinned under the same label.
                        final String pinName = getPinNameFromConfig(localDict);
                        ParseObject.pinAllInBackground(pinName, objects, new SaveCallback() {
                            @Override
                            public void done(ParseException le) {
                                if (le == null) {
                                    // A full page means there may be more objects to fetch
                                    if (objects.size() == limit) {
                                        performAFullRefreshOnClass(className, localDict, page + 1, totalCount, output);
                                    } else {
                                        saveConfigurationAndDeleteLocalObjectForClass(className, localDict, new ObjectSuccessCallback<Boolean>() {
                                            @Override
                                            public void done(Boolean object, ParseException e) {
                                                output.done(totalCount, e);
                                            }
                                        });
                                    }
                                } else {
                                    // The status is not saved on a pin failure, so the next pull
                                    // starts again from the old lower bound.
                                    output.done(totalCount, le);
                                }
                            }
                        });
                    }
                } else {
                    // A failed query reports a count of 0, even after earlier pages were pinned.
                    output.done(0, e);
                }
            }
        });
    }

    /**
     * Unpins the local copies of the objectIds listed in deletedItems from the hardSyncVersion pin
     * label. It reports true with no error on every path, including when the list is absent or
     * empty, when the JSON is malformed, and when the query or unpin result arrives.
     */
    private void deleteLocalObjectFromClass(String className, final JSONObject localDict, final ObjectSuccessCallback<Boolean> output) {
        if (!localDict.isNull("deletedItems")) {
            try {
                JSONArray deletedItems = localDict.getJSONArray("deletedItems");
                if (deletedItems.length() > 0) {
                    ArrayList<String> objectIdArray = new ArrayList<>();
                    for (int i = 0; i < deletedItems.length(); i++) {
                        String objectId = deletedItems.getString(i);
                        objectIdArray.add(objectId);
                    }

                    ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
                    // Only the local datastore is searched, because only pinned copies are
                    // affected.
                    query.fromLocalDatastore();
                    query.whereContainedIn("objectId", objectIdArray);

                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(final List<ParseObject> objects, ParseException e) {
                            ParseObject.unpinAllInBackground(getPinNameFromConfig(localDict), objects, new DeleteCallback() {
                                @Override
                                public void done(ParseException le) {
                                    output.done(true, null);
                                }
                            });
                        }
                    });
                } else {
                    output.done(true, null);
                }
            } catch (JSONException je) {
                Log.e(TAG, je.getLocalizedMessage());
                output.done(true, null);
            }
        } else {
            output.done(true, null);
        }
    }

    /**
     * The status is saved before the unpin starts and whatever the unpin's outcome. The next pull
     * filters on it from then on.
     */
    private void saveConfigurationAndDeleteLocalObjectForClass(final String className, final JSONObject localDict, final ObjectSuccessCallback<Boolean> output) {
        saveLocalSavedSyncStatusForClass(className, localDict);
        deleteLocalObjectFromClass(className, localDict, new ObjectSuccessCallback<Boolean>() {
            @Override
            public void done(Boolean object, ParseException e) {
                output.done(object, e);
            }
        });
    }

    /**
     * Builds the pin label "NA-<hardSyncVersion>". For example, hardSyncVersion 3 gives "NA-3",
     * and a missing or unreadable value gives "NA-0". Raising the version therefore pins later
     * pulls under a new label.
     */
    private String getPinNameFromConfig(final JSONObject localDict) {
        String outputName = "NA";
        int hardSyncVersion = 0;

        if (!localDict.isNull("hardSyncVersion")) {
            try {
                hardSyncVersion = localDict.getInt("hardSyncVersion");
            } catch (JSONException je) {
                Log.e(TAG, je.getLocalizedMessage());
            }
        }
        return String.format(Locale.US, "%s-%d", outputName, hardSyncVersion);
    }

    /**
     * Uses a one-object local query to learn whether any copy of the class is stored. If one is,
     * the timestamps decide. If none is, or the query fails, the saved status is removed so that
     * the next pull has no lower bound.
     */
    private void isServerRefreshNecessaryForClass(String className, final JSONObject localSyncClasses, final ObjectSuccessCallback<Boolean> output) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        query.fromLocalDatastore();
        query.setLimit(1);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done (List <ParseObject> objects, ParseException e){
                if (e == null) {
                    if (objects.size() > 0) {
                        try {
                            output.done(isNewDataAvailableInServer(className, localSyncClasses), null);
                        } catch (Exception e1) {
                            // Any exception here, including a class missing from localSyncClasses,
                            // is reported as a code-1 failure.
                            output.done(false, new ParseException(1, "Failed to parse for class " + className));
                        }
                    } else {
                        // An empty local store means everything must be pulled again, so the saved
                        // lower bound is dropped before a pull is requested.
                        deleteLocalSavedSyncStatusForClass(className);
                        output.done(true, null);
                    }
                } else {
                    deleteLocalSavedSyncStatusForClass(className);
                    output.done(false, e);
                }
            }
        });
    }
    /**
     * A pull is skipped only when both the class config and the saved status carry lastUpdatedTime
     * and the config's value is not newer. For example, config 1200 against saved 1000 needs a
     * pull, while 1000 against 1000 does not. A missing value on either side, or no saved status
     * at all, means a pull.
     */
    private boolean isNewDataAvailableInServer(String className, JSONObject localSyncClasses) throws JSONException {
        boolean needToRefresh = true;
        JSONObject localDict = localSyncClasses.getJSONObject(className);
        JSONObject savedDict = getLocalSavedSyncStatusForClass(className);

        if (savedDict != null) {
            Long localTime = localDict.optLong("lastUpdatedTime");
            Long savedTime = savedDict.optLong("lastUpdatedTime");
            // optLong gives 0 for a missing key, so this null check keeps a missing value from
            // being compared as 0.
            if (!localDict.isNull("lastUpdatedTime") && !savedDict.isNull("lastUpdatedTime")) {
                if (localTime <= savedTime) {
                    needToRefresh = false;
                }
            }
        }
        return needToRefresh;
    }

    private void deleteLocalSavedSyncStatusForClass(String className) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // apply() writes in the background. The change is visible to later reads from the same
        // preferences at once.
        sharedPref.edit().remove(String.format(Locale.US, "Local-%s", className)).apply();
    }

    private void saveLocalSavedSyncStatusForClass(String className, JSONObject localDict) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPref.edit().putString(String.format(Locale.US, "Local-%s", className), localDict.toString()).apply();
    }

    /**
     * Returns null when nothing has been saved. It throws JSONException when the stored text is
     * not a JSON object, and callers treat that as a failure or log it.
     */
    private JSONObject getLocalSavedSyncStatusForClass(String className) throws JSONException {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String savedStatus = sharedPref.getString(String.format(Locale.US, "Local-%s", className), null);
        return savedStatus != null ? new JSONObject(savedStatus) : null;
    }

    private void fetchAppConfig (Context context, final ObjectSuccessCallback < ParseObject > output) {
        String instituteId = "";
        try {
            // If the setting cannot be read, the error is logged and the query below still runs
            // with the initial value.
            instituteId = NASettingManager.getInstance(context).getSetting().getString("institute_id");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppConfiguration");
        query.whereEqualTo("institute_id", instituteId);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> configs, ParseException e) {
                if (e == null) {
                    Log.d(TAG, "Retrieved " + configs.size() + " app configs");
                    if (configs.size() > 0) {
                        // When several rows match the institute, only the first row returned is
                        // used.
                        output.done(configs.get(0), null);
                    } else {
                        // No matching row is reported as a code-1 failure with a null object.
                        output.done(null, new ParseException(1, "No app config found"));
                    }
                } else {
                    Log.d(TAG, "Error: " + e.getMessage());
                    output.done(null, e);
                }
            }
        });
    }
}
