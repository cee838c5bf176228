package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's API interface: the calls LoginActivity makes. */
public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Takes only SendAuth.Req, while the SDK's sendReq takes any BaseReq.
	 */
	boolean sendReq(SendAuth.Req req);
}
