/*
 * Lets the game add its own crash handling to the thread's uncaught-exception handler.
 */
package com.draviria.crashreport;

/**
 * The game's own crash handling, run before the crash report is sent.
 */
public interface ICustomExceptionHandler extends Thread.UncaughtExceptionHandler {

	public void handleException(Throwable ex);
}
