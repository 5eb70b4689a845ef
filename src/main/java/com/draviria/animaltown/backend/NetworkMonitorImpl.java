package com.draviria.animaltown.backend;

import com.draviria.animaltown.KiwiGame;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.NetworkMonitor;
import com.draviria.backend.SerialExecutor;

/**
 * Keeps the current connection error in KiwiGame.connectionErrorType, from which the UI stage
 * shows the connection error popup. A request thread that hits an error waits until the popup's
 * retry resumes the server sync; the render thread, which builds this monitor, never waits.
 */
public class NetworkMonitorImpl implements NetworkMonitor {

    private final Thread renderThread = Thread.currentThread();

    @Override
    public void blockOnConnectionError(ConnectionErrorType errorType) {
        KiwiGame.connectionErrorType = errorType;
        if (Thread.currentThread() != renderThread) {
            SerialExecutor.getExecutor().pause();
        }
    }

    @Override
    public boolean isConnectionError() {
        return !ConnectionErrorType.NO_ERROR.equals(KiwiGame.connectionErrorType);
    }

    @Override
    public void hideConnectionErrorPopup() {
        KiwiGame.connectionErrorType = ConnectionErrorType.NO_ERROR;
    }

    @Override
    public boolean isNetworkConnected() {
        return KiwiGame.deviceApp != null && KiwiGame.deviceApp.isNetworkConnected();
    }
}
