// Stand-in for the Weibo SDK's SsoHandler: authorize asks Weibo's oauth2/access_token for a token and reports
// the authorisation (access_token, uid, expires_in, remind_in) on the main thread after the call returns.
package com.sina.weibo.sdk.auth.sso;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SsoHandler {
	private static final String TOKEN_URL = "http://api.weibo.example/oauth2/access_token";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Unlike the Weibo SDK, which opens the Weibo app or a web login page and reports through
	 * authorizeCallBack, this stub posts straight to TOKEN_URL on a new thread, with no user step.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.getOutputStream().write("grant_type=authorization_code".getBytes(StandardCharsets.UTF_8));
					JSONObject o;
					try (InputStream in = conn.getInputStream()) {
						o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					}
					final Bundle values = new Bundle();
					for (String key : new String[] { "access_token", "uid", "expires_in", "remind_in" }) {
						values.putString(key, o.optString(key));
					}
					main.post(new Runnable() {
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							listener.onWeiboException(new WeiboException(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	/** The authorisation has already reported its result. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
