/*
 * Shows or hides the soft keyboard for an edit text through the input method service.
 */
package com.elrotor.jiulongpo.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开和关闭
 */
public class AppUtil {

	/** status为"open"时打开键盘，其他值关闭 */
	public static void KeyBoard(EditText editText, String status) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if ("open".equals(status)) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			// Hiding goes by the field's window token, so it acts on whichever window holds the
			// field.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
