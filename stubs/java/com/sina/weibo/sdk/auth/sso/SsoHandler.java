// Stand-in for the Weibo SDK's SsoHandler: authorize reports a completed authorisation with a token Bundle, on the main thread after the call returns.
package com.sina.weibo.sdk.auth.sso;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/** The token is valid for a day. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", "token-" + System.currentTimeMillis());
		values.putString("uid", "1");
		values.putString("userName", "user");
		values.putString("expires_in", "86400");
		values.putString("remind_in", "86400");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The authorisation has already reported its result. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
