/*
 * Wraps three WeChat sns calls in blocking methods. WXLoginUtil exchanges an auth code for a token
 * answer and stores it for getAccessToken. getValidAccessToken extracts a fresh access_token.
 * getUserInfo returns the raw user JSON. All three go through ask, which runs HTTPController.get
 * on a new thread and joins it.
 */
package com.pelrinor.funrun.util;

import com.pelrinor.funrun.net.HTTPController;

import org.json.JSONObject;

/** WeChat sign-in: the token of an auth code, a fresh token, the user's info. */
public class WXLoginGetInfo {
	private static final String API = "http://api.weixin.qq.com/sns/";
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	private String accessToken;

	/** Asks for the token of code; getAccessToken() gives the answer. */
	public void WXLoginUtil(String code) {
		accessToken = ask(API + "oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
				+ "&code=" + code + "&grant_type=authorization_code");
	}

	/** The token answer (JSON), null on failure. */
	public String getAccessToken() {
		return accessToken;
	}

	/** A fresh access_token for refreshToken, null on failure. */
	public String getValidAccessToken(String refreshToken) {
		String answer = ask(API + "oauth2/refresh_token?appid=" + APP_ID
				+ "&grant_type=refresh_token&refresh_token=" + refreshToken);
		try {
			// Only the access_token field is returned; the other fields of the refresh answer are
			// dropped.
			return new JSONObject(answer).getString("access_token");
		} catch (Exception e) {
			return null;
		}
	}

	/** The user's info (JSON), null on failure. */
	public String getUserInfo(String accessToken, String openid) {
		return ask(API + "userinfo?access_token=" + accessToken + "&openid=" + openid);
	}

	// GETs url on a worker thread and waits for it (callers are on the main thread);
	// null on failure or an answer with an errcode
	private String ask(final String url) {
		final String[] body = new String[1];
		Thread thread = new Thread() {
			@Override
			public void run() {
				body[0] = HTTPController.get(url);
			}
		};
		thread.start();
		try {
			// The calling thread is blocked here for the whole request, up to get's connect and
			// read timeouts.
			thread.join();
			// A null body or text that is not JSON makes the JSONObject constructor throw, so both
			// reach the catch and give null; a JSON answer that holds errcode also gives null.
			return new JSONObject(body[0]).has("errcode") ? null : body[0];
		} catch (Exception e) {
			return null;
		}
	}
}
