package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's factory. The API it makes only records the last request sent;
 * the auth code comes back as the WeChat app leaves it, in preference "WXPrefsFiles"/"WXcode".
 */
public class WXAPIFactory {
	public static SendAuth.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				// Only recorded here; the SDK's sendReq opens the WeChat app.
				lastReq = req;
				return true;
			}
		};
	}
}
