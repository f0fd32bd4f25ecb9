/*
 * View helpers: focusing an EditText with the cursor at the end, and a confirmation dialog before
 * calling a number.
 */
package com.elrotor.jiulong.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.elrotor.jiulong.diag.MyAlertDialog;
import com.elrotor.jiulongpo.activity.R;

/**
 * 控件工具
 */
public class ViewUtils {

	/**
	 * 输入框获得焦点，光标移到末尾
	 */
	public static void setFocusable(EditText et) {
		et.setFocusable(true);
		// Touch-mode focusability lets requestFocus succeed while the device is in touch mode.
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.setSelection(et.getText().length());
	}

	/**
	 * 确认后拨打电话；title为空时用默认标题
	 */
	public static void callPhone(final Activity activity, String title, final String number) {
		final MyAlertDialog ad = new MyAlertDialog(activity);
		// Only a null title falls back to R.string.call_title; an empty title is used as given.
		ad.setTitle(title != null ? title : activity.getString(R.string.call_title));
		ad.setContentMsg(activity.getString(R.string.call_message01) + number);
		ad.setCommitText(R.string.one_call);
		ad.setCommitListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly, which needs the CALL_PHONE permission.
				activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
				ad.dismiss();
			}
		});
		ad.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
}
