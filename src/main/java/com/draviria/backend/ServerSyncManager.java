/*
 * Interface for the game's call queue; AndroidServerSyncManager implements it over the bound
 * service or the SerialExecutor.
 */
package com.draviria.backend;

/**
 * Queues server calls and sends them in order on a background thread.
 */
public interface ServerSyncManager {

    void execute(ServerTask task);

    int pendingActions();

    void setForcedBatchMode(boolean forcedBatchMode);

    /**
     * Wakes a sender held on a connection error; with shouldRetry the failed call is tried again.
     */
    void resume(boolean shouldRetry);

    void forceSync();

    /**
     * Drops every queued call.
     */
    void flushPendingActions();

    void onDestroy();
}
