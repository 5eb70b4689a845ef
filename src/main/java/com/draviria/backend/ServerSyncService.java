/*
 * Android service that gives bound clients access to the shared SerialExecutor. Queuing, pausing,
 * flushing and the forced batch switch are passed straight through to the executor. Destroying the
 * service starts one last immediate drain, and the helper from Config.listener is taken on create
 * and released on destroy.
 */
package com.draviria.backend;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.draviria.util.Config;

public class ServerSyncService extends Service {

    /**
     * Every instance of the service shares this one process-wide executor.
     */
    private static SerialExecutor executor = SerialExecutor.getExecutor();

    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        if (Config.listener != null) {
            Config.listener.getHelper(getClass());
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after the system kills it.
        return START_STICKY;
    }

    public void forceSync() {
        executor.startForceSync();
    }

    @Override
    public void onDestroy() {
        // Starts a drain with no delay, so work that is queued but not held by forced batch mode
        // is sent before the helper is released.
        forceSync();
        if (Config.listener != null) {
            Config.listener.releaseHelper(getClass());
        }
    }

    public void executeTask(ServerTask task) {
        executor.execute(task);
    }

    public void pause() {
        executor.pause();
    }

    public void resume(boolean shouldRetry) {
        // The exit flag is cleared before resuming, so that work done after a resume is not
        // treated as part of an exit.
        executor.gameExiting = false;
        executor.resume(shouldRetry);
    }

    public int pendingActions() {
        return executor.getPendingActions();
    }

    public void flush() {
        flush(false);
    }

    public void flush(boolean execute) {
        executor.flushPendingActions(execute);
    }

    public void notifyExit() {
        executor.notifyGameExit();
    }

    public void setForcedBatchMode(boolean forcedBatchMode) {
        if (forcedBatchMode) {
            executor.enableForcedBatchMode();
        } else {
            executor.disableForcedBatchMode();
        }
    }

    /**
     * Clients that bind to the service receive this binder and use getService to reach the
     * instance.
     */
    public class ServiceBinder extends Binder {
        ServerSyncService getService() {
            return ServerSyncService.this;
        }
    }
}
