/*
 * Four report categories passed to ICustomLogger.handleException with each exception.
 */
package com.draviria.crashreport;

/**
 * Kind of a logged crash report; sent with the report as custom data "event_type".
 */
public enum LogEventType {
	IN_APP_PURCHASE, SERVER_ERROR, PLAN_PURCHASE_ERROR, DATABASE_STATE_ERROR;
}
