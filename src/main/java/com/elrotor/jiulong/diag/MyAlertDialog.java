/*
 * Wraps an AlertDialog with OK and Cancel buttons that is shown as soon as it is built. Setters
 * change the title, message, button text and click listeners afterwards. Because the constructor
 * already called show, getButton returns real buttons. A listener set on a button replaces its
 * default dismiss, so the caller must call dismiss.
 */
package com.elrotor.jiulong.diag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确定/取消两个按钮的提示框，创建时即显示；按钮只调用设置的监听，由调用者dismiss
 */
public class MyAlertDialog {
	private AlertDialog dialog;

	public MyAlertDialog(Activity activity) {
		dialog = new AlertDialog.Builder(activity)
				.setTitle(" ")// 先占位，标题栏才会显示
				.setMessage("")
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
	}

	public void setTitle(int resId) {
		dialog.setTitle(resId);
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setContentMsg(int resId) {
		dialog.setMessage(dialog.getContext().getString(resId));
	}

	public void setContentMsg(String msg) {
		dialog.setMessage(msg);
	}

	public void setCommitText(int resId) {
		// Works only after show has run, which the constructor ensures; before that, getButton
		// returns null.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(resId);
	}

	public void setCommitText(String text) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(text);
	}

	public void setCommitListener(View.OnClickListener listener) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
	}

	public void setCancleListener(View.OnClickListener listener) {
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
