/*
 * Fetches URL bodies with plain GET requests. getInstance lazily creates one shared instance.
 * getNetworkData runs the static get on a new thread and posts the body to the caller's Handler,
 * so the answer arrives on that handler's thread. get blocks, so other worker threads can also
 * call it directly. open does nothing, so there is no required call order.
 */
package com.pelrinor.funrun.net;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPController {
	private static HTTPController instance;

	public static synchronized HTTPController getInstance() {
		if (instance == null) {
			instance = new HTTPController();
		}
		return instance;
	}

	public void open(Context context) {
		// each request opens its own connection: nothing to prepare
	}

	/** GETs url on a worker thread; handler gets what with the body ("" when the request failed). */
	public void getNetworkData(final String url, final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				String body = get(url);
				// The message carries an empty string rather than null, so receivers see failure
				// and an empty body alike.
				handler.sendMessage(handler.obtainMessage(what, body == null ? "" : body));
			}
		}.start();
	}

	/** The body of a GET on url, null on failure. Call it off the main thread. */
	public static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each limit is 5 s: connecting may take up to 5 s, and any single read may stall up
			// to 5 s before the catch below returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips the line breaks, so a body of several lines comes back joined
				// without them.
				sb.append(line);
			}
			reader.close();
			conn.disconnect();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
