/*
 * ACRA posts crash reports to SERVER_LOGGER_URL, with app and Android version, phone model, custom
 * data, stack trace and the last 200 logcat lines.
 */
package com.draviria.wzonebeta;

import android.app.Application;

import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		formKey = "", 
		formUri = KiwiApplication.SERVER_LOGGER_URL,
		customReportContent = { 
				ReportField.APP_VERSION_NAME,
				ReportField.ANDROID_VERSION, 
				ReportField.PHONE_MODEL,
				ReportField.CUSTOM_DATA,  
				ReportField.STACK_TRACE,
				ReportField.LOGCAT },
		logcatArguments = { "-t", "200", "-v", "time", "|", "grep", "com.draviria.crashreport" }
		)
public class KiwiApplication extends Application {
	public static final String SERVER_LOGGER_URL = "http://crash-logs.example/logger/log";

}
