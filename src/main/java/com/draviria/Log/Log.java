package com.draviria.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import com.draviria.util.Config;

/**
 * The game's log: android.util.Log filtered by the level the common library was initialised with,
 * and, when file logging is on, every line also appended to Config.LOG_FILE_PATH (the file that
 * EventManager sends along with a crash).
 */
public class Log {
	private static LOG_LEVEL logLevel = LOG_LEVEL.LOG_LVL1;
	private static boolean fileLogging = false;

	public static void setLogLevel(LOG_LEVEL level) {
		if (level != null)
			logLevel = level;
	}

	public static void setFileLogging(boolean enabled) {
		fileLogging = enabled && Config.LOG_FILE_PATH != null;
	}

	public static boolean isFileLoggingEnabled() {
		return fileLogging;
	}

	public static void d(String tag, String msg) {
		if (logLevel != LOG_LEVEL.LOG_LVL1)
			return;
		android.util.Log.d(tag, String.valueOf(msg));
		writeToFile("D", tag, msg, null);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
		writeToFile("I", tag, msg, null);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
		writeToFile("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
		writeToFile("E", tag, msg, tr);
	}

	private static synchronized void writeToFile(String level, String tag, String msg, Throwable tr) {
		if (!fileLogging)
			return;
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(Config.LOG_FILE_PATH, true));
			out.println(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
			if (tr != null)
				tr.printStackTrace(out);
		} catch (IOException e) {
			fileLogging = false;
		} finally {
			if (out != null)
				out.close();
		}
	}
}
