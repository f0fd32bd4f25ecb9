// Stand-in for the QQ SDK's Tencent: a share to QQ completes at once, with an empty JSON answer.
package com.tencent.tauth;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	private Bundle lastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onComplete(new JSONObject());
	}

	/** the params of the last shareToQQ */
	public Bundle getLastShare() {
		return lastShare;
	}

	/** The share has already reported its result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
