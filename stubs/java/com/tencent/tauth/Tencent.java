// Stand-in for the QQ SDK's Tencent: a share to QQ opens QQ's share screen for a result (the params as
// its extras); that result, handed back through onActivityResult, completes the share with an empty
// JSON answer, or cancels it when the screen was left without RESULT_OK.
package com.tencent.tauth;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static final int REQUEST_QQ_SHARE = 10103;
	private IUiListener shareListener;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shareListener = listener;
		activity.startActivityForResult(new Intent("com.tencent.qq.share").putExtras(params), REQUEST_QQ_SHARE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_QQ_SHARE || shareListener == null) {
			return;
		}
		IUiListener l = shareListener;
		shareListener = null;
		if (resultCode == Activity.RESULT_OK) {
			l.onComplete(new JSONObject());
		} else {
			l.onCancel();
		}
	}
}
