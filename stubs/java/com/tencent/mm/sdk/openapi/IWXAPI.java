// Stand-in for the WeChat SDK's IWXAPI: takes the app registration and share requests; the last request is kept.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);

	/** the last request given to sendReq */
	SendMessageToWX.Req getLastReq();
}
