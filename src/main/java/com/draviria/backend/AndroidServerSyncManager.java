/*
 * Forwards every ServerSyncManager call to ServerSyncService once it is bound, and to
 * SerialExecutor.getExecutor() before that or after the service drops. The binding is requested in
 * the constructor but arrives later through the connection callback, so early calls always take
 * the executor path. The service field is the only switch between the two paths; onDestroy unbinds
 * and clears it.
 */
package com.draviria.backend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServerSyncManager over the bound ServerSyncService. Until the service is connected, calls go
 * straight to the SerialExecutor the service itself drives.
 */
public class AndroidServerSyncManager implements ServerSyncManager {

    private final Context context;
    private ServerSyncService service;
    /**
     * True only when bindService accepted the request; guards unbindService in onDestroy.
     */
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of any other type leaves service null, so calls keep going to the executor.
            if (binder instanceof ServerSyncService.ServiceBinder) {
                service = ((ServerSyncService.ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public AndroidServerSyncManager(Context context) {
        this.context = context;
        bound = context.bindService(new Intent(context, ServerSyncService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void execute(ServerTask task) {
        if (service != null) {
            service.executeTask(task);
        } else {
            SerialExecutor.getExecutor().execute(task);
        }
    }

    @Override
    public int pendingActions() {
        return service != null ? service.pendingActions() : SerialExecutor.getExecutor().getPendingActions();
    }

    @Override
    public void setForcedBatchMode(boolean forcedBatchMode) {
        if (service != null) {
            service.setForcedBatchMode(forcedBatchMode);
        } else if (forcedBatchMode) {
            SerialExecutor.getExecutor().enableForcedBatchMode();
        } else {
            SerialExecutor.getExecutor().disableForcedBatchMode();
        }
    }

    @Override
    public void resume(boolean shouldRetry) {
        if (service != null) {
            service.resume(shouldRetry);
        } else {
            SerialExecutor.getExecutor().gameExiting = false;
            SerialExecutor.getExecutor().resume(shouldRetry);
        }
    }

    @Override
    public void forceSync() {
        if (service != null) {
            service.forceSync();
        } else {
            SerialExecutor.getExecutor().startForceSync();
        }
    }

    @Override
    public void flushPendingActions() {
        if (service != null) {
            service.flush();
        } else {
            SerialExecutor.getExecutor().flushPendingActions();
        }
    }

    /**
     * Lifts forced batch mode, which no frame will lift any more, sends what is queued and lets the service go.
     */
    @Override
    public void onDestroy() {
        // Order matters: batch mode is lifted before the sync so queued tasks can go, and the
        // service is unbound only after both calls have reached it.
        setForcedBatchMode(false);
        forceSync();
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Cleared even when no disconnect is reported, so any later call falls back to the
        // executor.
        service = null;
    }
}
