// Stand-in for the Weibo SDK's WeiboAuth: the settings of an authorisation, which the stand-in SsoHandler does not need.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
