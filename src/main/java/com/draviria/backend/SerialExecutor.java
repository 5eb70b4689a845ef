/*
 * Sends server tasks one at a time on a single background thread, optionally merging queued
 * requests into batches. execute queues work, and when no drain is pending it sets active and
 * starts one through startExecution. executeAll then takes tasks from the front of the queue until
 * it is empty or meets one held by forced batch mode. disableForcedBatchMode clears that hold and
 * wakes or restarts the drain. The queue is guarded by its own monitor; pause and forced batch
 * mode each use a separate lock.
 */
package com.draviria.backend;

import com.cedarsoftware.util.io.android.MyDeque;
import com.cedarsoftware.util.io.android.MyLinkedList;
import com.draviria.Log.Log;
import com.draviria.util.CircularBuffer;
import com.draviria.util.Config;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialExecutor {

    private static String TAG = "SERIAL_EXECUTOR";

    private static SerialExecutor executor;

    //temperorary flag, whether request has to be sent again or not 
    public static boolean shouldRetry = false; 

    /**
     * Not null while a drain is pending or running; execute and disableForcedBatchMode use it to
     * decide whether a new drain must be started.
     */
    BaseServerTask active;
    final MyDeque<BaseServerTask> tasks = new MyLinkedList<BaseServerTask>();
    /**
     * Counts queued entries. With batching on, this is the number of batches rather than the
     * number of requests.
     */
    private int queueLength = 0;
    private boolean forcedBatchMode = false;
    private Object forcedBatchModeLock = new Object();

    private boolean isPaused = false;
    private Object pauseLock = new Object();

    public boolean gameExiting = false;

    private ExecutorService executorService = null;

    /**
     * Keeps the time and URL of the last 100 requests passed to execute.
     */
    private CircularBuffer<String> executedHistory = new CircularBuffer<String>(100);

    private SerialExecutor() {
    	executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Lazily creates the single shared instance; synchronized so that two threads cannot each
     * build one.
     */
    public synchronized static SerialExecutor getExecutor() {
        if (executor == null) {
            executor = new SerialExecutor();
        }
        return executor;
    }

    /**
     * Never call pause from the UI Thread will cause ANR
     */
    public void pause() {
        if (!isPaused) {
            synchronized (pauseLock) {
                isPaused = true;
                try {
                    while (isPaused) {
                        pauseLock.wait();
                    }
                } catch (InterruptedException ex) {
                    //ignore still wating is ok
                } catch (NullPointerException ex) {
                    //ignore still wating is ok
                }
            }
        }
    }

    public void resume(boolean shouldRetry) {
        if (isPaused) {
            synchronized (pauseLock) {
                try {
                	// A false argument never resets the static flag here; only true is stored.
                	if(shouldRetry) {
                		SerialExecutor.shouldRetry = shouldRetry;
                	}
                    pauseLock.notify();
                } catch (NullPointerException ex) {
                    //ignore still wating is ok
                }
                isPaused = false;
            }
        }
    }

    public void enableForcedBatchMode() {
        forcedBatchMode = true;
    }

    public void disableForcedBatchMode() {
        forcedBatchMode = false;
        boolean spawnNewThread = false;
        synchronized (tasks) {
            if (!tasks.isEmpty()) {
                BaseServerTask currentTask = null;
                // every queued batch goes, oldest first: a batch that filled up while held is flagged too
                for (int i = tasks.size(); i > 0; i--) {
                    currentTask = tasks.removeFirst();
                    currentTask.setForcedBatchMode(false);
                    tasks.push(currentTask);
                }
                // a batch that executeAll left queued while it was held back has no thread to send it
                if (active == null) {
                    active = currentTask;
                    spawnNewThread = true;
                }
            }
        }
        synchronized (forcedBatchModeLock) {
            forcedBatchModeLock.notify();        	
        }
        if (spawnNewThread) {
            startExecution(0);
        }
    }

    public void execute(final ServerTask r) {
        executedHistory.add(System.currentTimeMillis() + " " + r.serverRequest.url);
        final long t1 = System.nanoTime();
        removeRedundantTasks(r);
        boolean spawnNewThread = false;
        synchronized (tasks) {
            if (active == null) {
                active = r;
                spawnNewThread = true;
            }
            // With batching on, the last queued entry is taken off and either extended or closed
            // by batchUpTask. Every queued task must then be a BatchServerTask, or the cast fails.
            if (Config.BATCHING_ENABLED) {
                if (!tasks.isEmpty()) {
                    BaseServerTask prevTask = tasks.removeLast();
                    batchUpTask((BatchServerTask) prevTask, r);
                } else {
                    batchUpTask(null, r);
                }
            } else {
                tasks.push(r);
                alterQueueSize(1);
            }
        }
        if (spawnNewThread) {
            // The delayed start gives later calls time to join the same batch before it is sent.
            startExecution(Config.WAIT_TIME_TO_SEND_FIRST_BATCH_REQUEST);
        }
        final long t2 = System.nanoTime();
    }

    private void batchUpTask(BatchServerTask prevTask, ServerTask r) {
        // A new batch starts when the queue is empty or when the last batch refuses the request.
        // Only a new batch raises the queue count.
        if (prevTask == null || !prevTask.canAddRequestToBatch(r.serverRequest)) {
            if (prevTask != null) // Previous batch end
            {
                tasks.push(prevTask);
            }
            BatchServerTask batchTask = new BatchServerTask(r.serverRequest);
            batchTask.setForcedBatchMode(forcedBatchMode);
            tasks.push(batchTask);
            alterQueueSize(1);
        } else {
            prevTask.setForcedBatchMode(forcedBatchMode);
            prevTask.addRequestToBatch(r.serverRequest);
            tasks.push(prevTask);
        }
    }

    private Runnable createWrapper(final long sleepTime) {
        Runnable runnable = new Runnable() {
            public void run() {
                long t1 = System.currentTimeMillis();
                synchronized (forcedBatchModeLock) {
                    // The drain thread blocks here while forced batch mode is on, until
                    // disableForcedBatchMode notifies the lock.
                    if (forcedBatchMode) {
                        try {
                            forcedBatchModeLock.wait();
                        } catch (InterruptedException iex) {

                        }
                    }
                }
                long t2 = System.currentTimeMillis();
                try {
                    // The drain sleeps only when fewer than two entries are queued, so a full
                    // queue is sent at once.
                    if ((sleepTime - (t2 - t1)) > 0 && tasks.size() < 2) {
                        Thread.sleep(sleepTime);
                    }
                } catch (Exception iex) {
                    Log.e(TAG, " exection while sleeping", iex);
                }
                executeAll();
            }
        };
        return runnable;
    }

    protected void startExecution(final long sleeptTime) {
    	Runnable runnable = createWrapper(sleeptTime);
        executorService.execute(runnable);
    }

    public void startForceSync() {
        startExecution(0);
    }

    protected void executeAll() {
        BaseServerTask next;
        do {
            Log.d(TAG, " EXECUTE() ::: execute Next - Queue Length - " + getPendingActions());
            next = null;

            synchronized (tasks) {
                if (!tasks.isEmpty()) {
                    active = tasks.removeFirst();
                    // A held batch goes back to the front and the drain stops with active cleared.
                    // That leaves disableForcedBatchMode to start a new one.
                    if (active.isForcedBatchMode()) {
                        tasks.addFirst(active);
                        active = null;
                    } else {
                        alterQueueSize(-1);
                        next = active;
                    }
                } else {
                    active = null;
                }
            }

            if (next != null) {
                // The task runs outside the queue lock, so execute can keep queuing while a
                // request is in flight.
                next.executeTask();
            }
        } while (next != null);
    }

    protected void removeRedundantTasks(BaseServerTask task) {

    }

    private void alterQueueSize(int change) {
        queueLength += change;
    }

    public int getPendingActions() {
        return queueLength;
    }

    public List<String> getExecutedHistory(int requiredLength) {
        int finishIndex = executedHistory.size();
        // With 100 entries and requiredLength 10, the result holds entries 90 to 99; larger
        // lengths start at 0. A negative length would make subList throw.
        int startIndex = finishIndex - requiredLength;
        if (startIndex < 0) {
            startIndex = 0;
        }
        return executedHistory.toList().subList(startIndex, finishIndex);
    }

    public void notifyGameExit() {
        if (executor != null) {
            executor.gameExiting = true;
        }
    }

    public void flushPendingActions() {
        flushPendingActions(false);
    }

    public void flushPendingActions(boolean execute) {
        // False drops every queued task unsent and resets the count. True runs executeAll on the
        // calling thread.
        if (!execute) {
            synchronized (tasks) {
                tasks.clear();
                queueLength = 0;
                active = null;
                Log.d(TAG, "Clearing the pending tasks queue");
            }
        } else {
            executeAll();
        }
    }
}
