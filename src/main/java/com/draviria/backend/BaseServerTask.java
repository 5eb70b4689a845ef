/*
 * Base of ServerTask and BatchServerTask: subclasses supply executeTask, and every task carries a
 * forced batch flag, off by default.
 */
package com.draviria.backend;

/**
 * A unit of work for the SerialExecutor. A task in forced batch mode stays queued until the mode
 * is lifted.
 */
public abstract class BaseServerTask {

    private boolean forcedBatchMode = false;

    public abstract void executeTask();

    public void setForcedBatchMode(boolean forcedBatchMode) {
        this.forcedBatchMode = forcedBatchMode;
    }

    public boolean isForcedBatchMode() {
        return forcedBatchMode;
    }
}
