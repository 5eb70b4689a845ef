/*
 * One lazily made instance logs messages and exceptions to logcat and, after init, to ACRA
 * reports. init stores the game's exception handler, starts ACRA with its report URL, then puts a
 * new default uncaught-exception handler in front of the one in place. handleException and
 * initCustomData only touch ACRA after init, so before it they go no further than logcat.
 */
package com.draviria.crashreport;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;

/**
 * Crash reports through ACRA. Until init has run (production only) messages go to the log alone
 * and no report is sent.
 */
public class AndroidCustomLogger implements ICustomLogger {
	// The logcat filter of the application's ReportsCrashes annotation greps for this tag.
	private static final String TAG = "com.draviria.crashreport";
	private static AndroidCustomLogger instance = null;
	private ICustomExceptionHandler exceptionHandler = null;
	private boolean initialized = false;

	public static synchronized AndroidCustomLogger getInstance() {
		if (instance == null)
			instance = new AndroidCustomLogger();
		return instance;
	}

	/**
	 * Starts ACRA, whose reports go to url. The game's handler runs on an uncaught exception
	 * before ACRA's own handler reports it.
	 */
	public static void init(Application application, String url, ICustomExceptionHandler handler) {
		AndroidCustomLogger logger = getInstance();
		logger.exceptionHandler = handler;
		ACRA.init(application);
		ACRA.getConfig().setFormUri(url);
		logger.initialized = true;
		// Read after ACRA.init, so the captured handler is the one ACRA installed.
		final Thread.UncaughtExceptionHandler reportHandler = Thread.getDefaultUncaughtExceptionHandler();
		final ICustomExceptionHandler gameHandler = handler;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// The finally block makes the report handler run even when the game's handler
				// throws.
				try {
					if (gameHandler != null)
						gameHandler.uncaughtException(thread, ex);
				} finally {
					if (reportHandler != null)
						reportHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	@Override
	public void log(String message) {
		Log.i(TAG, message);
	}

	/**
	 * Sends a silent report for ex (null for a report requested by the developer).
	 */
	@Override
	public void handleException(Throwable ex, LogEventType eventType) {
		Log.e(TAG, "Logged exception of type " + eventType, ex);
		if (exceptionHandler != null)
			exceptionHandler.handleException(ex);
		if (initialized) {
			// Custom data is set before the report so it goes with it; the event type is sent as
			// text, or "null" when none is given.
			ACRA.getErrorReporter().putCustomData("event_type", String.valueOf(eventType));
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	@Override
	public void initCustomData(String userId, String level, String payerFlag) {
		// Before init these values are dropped, not kept for later.
		if (initialized) {
			ACRA.getErrorReporter().putCustomData("user_id", userId);
			ACRA.getErrorReporter().putCustomData("level", level);
			ACRA.getErrorReporter().putCustomData("payer_flag", payerFlag);
		}
	}
}
