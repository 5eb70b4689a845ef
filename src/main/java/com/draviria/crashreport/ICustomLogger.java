/*
 * Logging contract: plain messages, typed exception reports, and user data attached to reports.
 */
package com.draviria.crashreport;

public interface ICustomLogger {

	public void log(String message);

	public void handleException(Throwable ex, LogEventType eventType);

	public void initCustomData(String userId, String level, String payerFlag);
}
