/*
 * State lives in the static KiwiGame.connectionErrorType: blockOnConnectionError sets it,
 * hideConnectionErrorPopup resets it to NO_ERROR, and isConnectionError reads it.
 */
package com.draviria.animaltown.backend;

import com.draviria.animaltown.KiwiGame;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.NetworkMonitor;
import com.draviria.backend.SerialExecutor;

/**
 * Keeps the current connection error in KiwiGame.connectionErrorType, from which the UI stage
 * shows the connection error popup. A request thread that hits an error waits until the popup's
 * retry, or the network's return, resumes the server sync; the render thread, which builds this
 * monitor, never waits.
 */
public class NetworkMonitorImpl implements NetworkMonitor {

    /**
     * Captured when the object is built, so construction must happen on the render thread for the
     * check below to hold.
     */
    private final Thread renderThread = Thread.currentThread();

    @Override
    public void blockOnConnectionError(ConnectionErrorType errorType) {
        KiwiGame.connectionErrorType = errorType;
        // On the render thread only the error is recorded; the retry request and the executor
        // pause happen on other threads only.
        if (Thread.currentThread() != renderThread) {
            // a retry that failed lets the popup's Retry be pressed again; the network's return resumes the sync
            if (KiwiGame.uiStage != null && KiwiGame.uiStage.connectionErrorPopup != null) {
                KiwiGame.uiStage.connectionErrorPopup.setRetrying(false);
            }
            KiwiGame.deviceApp.retryNetworkConnection();
            SerialExecutor.getExecutor().pause();
        }
    }

    @Override
    public boolean isConnectionError() {
        // Written as NO_ERROR.equals(...), so a null error type also counts as an error.
        return !ConnectionErrorType.NO_ERROR.equals(KiwiGame.connectionErrorType);
    }

    @Override
    public void hideConnectionErrorPopup() {
        KiwiGame.connectionErrorType = ConnectionErrorType.NO_ERROR;
    }

    @Override
    public boolean isNetworkConnected() {
        // false while deviceApp has not been set.
        return KiwiGame.deviceApp != null && KiwiGame.deviceApp.isNetworkConnected();
    }
}
