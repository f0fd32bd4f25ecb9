/*
 * Lazily created singleton offering toasts, MD5 hashing, one progress dialog at a time, and
 * keyboard closing.
 */
package com.elrotor.jiulongpo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import com.elrotor.jiulong.util.MessageUtil;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 提示、加密、进度框和键盘的工具
 */
public class BaseTools {
	private static BaseTools instance;
	private ProgressDialog progressDialog;

	public static synchronized BaseTools getInstance() {
		if (instance == null) {
			instance = new BaseTools();
		}
		return instance;
	}

	public void showToast(Context context, String msg) {
		MessageUtil.alertMessage(context, msg);
	}

	/** 32位小写的MD5 */
	public String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Reading the digest as a positive BigInteger drops leading zero bytes. %032x pads
			// them back, so the result always has 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void openProgressDialog(Context context, String title, String msg) {
		// Closing first means at most one dialog is held: a second open dismisses the first.
		closeProgressDialog();
		progressDialog = ProgressDialog.show(context, title, msg);
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public void closeKeyBoard(EditText editText) {
		AppUtil.KeyBoard(editText, "close");
	}
}
