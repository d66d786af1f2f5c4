/*
 * A background service that runs a full refresh through NASyncManager when started with
 * INTENT_START_REFRESH. If no network is connected, it registers a single connectivity receiver,
 * which starts the refresh once a connection appears and then unregisters. Each finished refresh
 * broadcasts BROADCAST_DOWNLOAD_COMPLETED, and the service stops itself only on success, so a
 * failed run leaves the sticky service alive. Clients can also bind through LocalBinder to ask
 * whether a refresh is in progress.
 */
package com.lanbera.energify.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanbera.energify.NASyncManager;
import com.lanbera.energify.ObjectSuccessCallback;
import com.parse.ParseException;

public class NASyncService extends Service {
    public class LocalBinder extends Binder {
        public NASyncService getService() {
            return NASyncService.this;
        }
    }

    public static final String INTENT_START_REFRESH = "com.lanbera.energify.service.INTENT_START_REFRESH";
    public static final String BROADCAST_DOWNLOAD_COMPLETED = "com.lanbera.energify.service.BROADCAST_DOWNLOAD_COMPLETED";

    private static final String TAG = NASyncService.class.getSimpleName();

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    private NASyncManager manager;
    private ConnectivityChangeReceiver receiver;

    public NASyncService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is created here, so refreshes and isRefreshingFromServer depend on onCreate
        // having run.
        manager = new NASyncManager(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and any other action are ignored, so only an explicit refresh request
        // starts work.
        if(intent != null && intent.getAction() != null && intent.getAction().equals(INTENT_START_REFRESH)) {
            if(isInternetConnectionAvailable()) {
                performFullRefresh();
            } else {
                registerOneTimeConnectivityChange();
            }
        }
        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    private void performFullRefresh() {
        Log.e(TAG, "starting performFullRefresh operation");
        manager.performFullRefresh(new ObjectSuccessCallback<Boolean>() {
            @Override
            public void done(Boolean success, ParseException e) {
                Log.e(TAG, "on performFullRefresh done");
                Intent intent = new Intent(BROADCAST_DOWNLOAD_COMPLETED);
                // Listeners are told that the refresh finished, not whether it succeeded.
                sendBroadcast(intent);

                if (success) {
                    stopSelf();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // A receiver still waiting for connectivity is unregistered here, because a registered
        // receiver must not outlive the service.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * When binding to the service, we return a binder that gives clients direct access
     * to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public boolean isRefreshingFromServer() {
        return (manager.isRefreshing);
    }

    public boolean isInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // The only test is an active network that reports itself connected. Whether the server can
        // be reached is not checked.
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    public void registerOneTimeConnectivityChange() {
        // One receiver waits, however often the refresh is requested while offline
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            receiver = new ConnectivityChangeReceiver();
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Stays registered through events that still find no network. It unregisters after starting
     * a refresh, or when the service is destroyed.
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInternetConnectionAvailable()) {
                performFullRefresh();
                // Unregistering and clearing the field lets a later offline request register a
                // fresh receiver. It also keeps onDestroy from unregistering this one a second
                // time.
                unregisterReceiver(this);
                receiver = null;
            }
        }
    }
}
