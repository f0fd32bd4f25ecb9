// Stand-in for Umeng U-Share's UMShareAPI (a sign-in service that can't be had here): doOauthVerify opens
// the platform's sign-in screen for a result (action "com.umeng.socialize.auth", the platform as an extra);
// that result, handed back through onActivityResult, completes the sign-in with the account its extras
// "uid", "name" and "iconurl" carry, or cancels it when the screen was left without RESULT_OK.
// getPlatformInfo then reports the signed-in account under the keys of each platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	public static final int REQUEST_AUTH = 10200;
	private static final int ACTION_AUTHORIZE = 0, ACTION_GET_PROFILE = 2;
	private SHARE_MEDIA authPlatform;
	private UMAuthListener authListener;
	private final Map<SHARE_MEDIA, Map<String, String>> accounts = new HashMap<SHARE_MEDIA, Map<String, String>>();

	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		authPlatform = platform;
		authListener = listener;
		activity.startActivityForResult(new Intent("com.umeng.socialize.auth").putExtra("platform", platform.name()),
				REQUEST_AUTH);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_AUTH || authListener == null) {
			return;
		}
		UMAuthListener l = authListener;
		authListener = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			l.onCancel(authPlatform, ACTION_AUTHORIZE);
			return;
		}
		Map<String, String> account = new HashMap<String, String>();
		for (String key : new String[] { "uid", "name", "iconurl" }) {
			account.put(key, data.getStringExtra(key));
		}
		accounts.put(authPlatform, account);
		l.onComplete(authPlatform, ACTION_AUTHORIZE, account);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> account = accounts.get(platform);
		if (account == null) {
			listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("not signed in"));
			return;
		}
		Map<String, String> info = new HashMap<String, String>();
		try {
			if (platform == SHARE_MEDIA.SINA) {
				info.put("result", new JSONObject().put("name", account.get("name")).put("screen_name", account.get("name"))
						.put("profile_image_url", account.get("iconurl"))
						.put("status", new JSONObject().put("idstr", account.get("uid"))).toString());
			} else if (platform == SHARE_MEDIA.WEIXIN) {
				info.put("openid", account.get("uid"));
				info.put("nickname", account.get("name"));
				info.put("headimgurl", account.get("iconurl"));
			} else {
				info.put("openid", account.get("uid"));
				info.put("screen_name", account.get("name"));
				info.put("profile_image_url", account.get("iconurl"));
			}
		} catch (org.json.JSONException e) {
			listener.onError(platform, ACTION_GET_PROFILE, e);
			return;
		}
		listener.onComplete(platform, ACTION_GET_PROFILE, info);
	}
}
