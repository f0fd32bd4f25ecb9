// Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI that keeps what it is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private SendMessageToWX.Req lastReq;

			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}

			public SendMessageToWX.Req getLastReq() {
				return lastReq;
			}
		};
	}
}
