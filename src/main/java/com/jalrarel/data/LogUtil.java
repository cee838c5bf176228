/*
 * Appends start lines to log.txt in the app's files directory. Callers reach it through one shared
 * instance that getInstance keeps bound to the current application context.
 */
package com.jalrarel.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: a text file in the app's files dir.
 */
public class LogUtil {
	private static LogUtil sInstance = null;
	private final Context mContext;

	private LogUtil(Context context) {
		mContext = context;
	}

	/**
	 * One instance per application context.
	 */
	public static synchronized LogUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The comparison uses the application context, not the caller's, so every activity or
		// service gets the same instance; a new one is made only when the application context
		// itself differs.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new LogUtil(app);
		}
		return sInstance;
	}

	/**
	 * Appends a line with the start time.
	 */
	public void start() {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			// The true argument opens the file for appending, so each call adds one line after the
			// earlier ones; a write failure is only logged.
			FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), "log.txt"), true);
			writer.write("start " + time + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e("LogUtil", "log not written", e);
		}
	}
}
