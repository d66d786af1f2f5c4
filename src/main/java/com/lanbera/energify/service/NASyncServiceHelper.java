package com.lanbera.energify.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an Activity to NASyncService and forwards bind and unbind events to callback. Set callback
 * before onCreate to hear about the first bind.
 */
public class NASyncServiceHelper {
    public Activity activity;
    public NASyncServiceHelperCallback callback;

    private NASyncService mBoundService;
    private boolean mIsBound;

    public NASyncServiceHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        doBindService();
    }

    /**
     * The activity argument is not used; the constructor's activity is unbound.
     */
    public void onDestroy(Activity activity) {
        doUnbindService();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundService = ((NASyncService.LocalBinder)service).getService();

            // Runs on the main thread once the binder arrives. mBoundService is null before then.
            onServiceBound();
        }

        // Called when the connection with the service goes unexpectedly away
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
            mBoundService = null;

            // Android calls this only when a connection is lost, not on unbindService, so a normal
            // unbind never reaches onServiceUnBound.
            onServiceUnbound();
        }
    };

    void doBindService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        activity.bindService(new Intent(activity, NASyncService.class), mConnection, Context.BIND_AUTO_CREATE);
        // BIND_AUTO_CREATE creates the service if needed. The flag is set without checking the
        // bind result.
        mIsBound = true;
    }

    void doUnbindService() {
        // The flag stops a second unbind, which Android rejects with an exception.
        if (mIsBound) {
            // Detach our existing connection.
            activity.unbindService(mConnection);
            mIsBound = false;
        }
    }

    void onServiceBound() {
        if(callback != null) {
            callback.onServiceBound();
        }
    }

    void onServiceUnbound() {
        if(callback != null) {
            callback.onServiceUnBound();
        }
    }
}
