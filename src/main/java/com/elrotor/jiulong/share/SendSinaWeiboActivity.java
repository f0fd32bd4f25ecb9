/*
 * Share screen for Sina Weibo. onCreate fills the editor from the "title" extra and previews the
 * "shareImageUrl" image. A text watcher keeps the send button enabled only while the text fits the
 * 140 limit, and onClick handles the close, send and delete-image taps. Sending goes through
 * SinaWeiboUtil and authorizes first when needed; that auth finishes through onActivityResult and
 * its listener then calls send. send checks whether the preview is visible to decide whether to
 * save the cached bitmap to a file and upload it with the text, and then it closes the screen.
 */
package com.elrotor.jiulong.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulongpo.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.FileNameGenerator;

/**
 * 分享到新浪微博：编辑文字（extra "title"），预览图片（extra "shareImageUrl"），未授权先授权再发送。
 */
public class SendSinaWeiboActivity extends BaseActivity {

	/**
	 * Counted in Java chars of the editor text. Longer text disables sending and turns the counter
	 * red.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	/**
	 * Image URL from the extras. savePic also uses it as the key for the memory-cache lookup.
	 */
	private String mPicPath = "";

	private SinaWeiboUtil weiboUtil;

	@ViewInject(id = R.id.weibosdk_etEdit)
	public EditText mEdit;

	@ViewInject(id = R.id.weibosdk_flPic)
	public FrameLayout mPiclayout;

	@ViewInject(id = R.id.weibosdk_ivImage)
	public ImageView mImage;

	@ViewInject(click = "onClick", id = R.id.weibosdk_btnSend)
	public Button mSend;

	@ViewInject(id = R.id.weibosdk_tv_text_limit)
	public TextView mTextNum;

	@ViewInject(id = R.id.share_platform)
	public TextView share_platform;

	@ViewInject(click = "onClick", id = R.id.weibosdk_btnClose)
	Button btnClose;

	@ViewInject(click = "onClick", id = R.id.weibosdk_ivDelPic)
	public ImageView deleImage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_send_view);
		// Used for the auth check, the auth result in onActivityResult and the post itself.
		weiboUtil = SinaWeiboUtil.getInstance(mActivity);
		share_platform.setText("新浪微博");
		mPicPath = bundle.getString("shareImageUrl");
		// 无图时调用方只传站点前缀
		if (StringUtil.isNotEmpty(mPicPath) && !mPicPath.endsWith("/jiulongpo")) {
			finalBitmap.display(mImage, mPicPath);
		} else {
			// A hidden preview also makes send post text only, because send checks this layout's
			// visibility.
			mPiclayout.setVisibility(View.GONE);
		}
		// Runs on every edit, including the setText below, so the counter and button state are
		// correct before the user types.
		mEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = s.length();
				// Example: 141 chars disables send, while exactly 140 keeps it enabled.
				mSend.setEnabled(len <= WEIBO_MAX_LENGTH);
				mTextNum.setTextColor(len <= WEIBO_MAX_LENGTH ? Color.GRAY : Color.RED);
				mTextNum.setText(len + "/" + WEIBO_MAX_LENGTH);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		String title = bundle.getString("title");
		// A missing title becomes empty text. The selection then puts the cursor after any
		// prefilled text.
		mEdit.setText(title == null ? "" : title);
		mEdit.setSelection(mEdit.length());
	}

	public void onClick(View v) {
		if (v == btnClose) {
			// Hides the keyboard before leaving so it does not stay over the previous screen.
			imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == mSend) {
			// When not authorized, send runs only from the listener's onResult after authorizing.
			if (weiboUtil.isAuth()) {
				send();
			} else {
				weiboUtil.auth(new WeiboListener() {
					public void onResult() {
						send();
					}
				});
			}
		} else if (v == deleImage) {
			new AlertDialog.Builder(mActivity).setTitle(R.string.weibosdk_attention)
					.setMessage(R.string.weibosdk_del_pic).setPositiveButton(R.string.weibosdk_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only hides the preview. mPicPath stays set, but send skips the image
							// because the layout is no longer visible.
							mPiclayout.setVisibility(View.GONE);
						}
					}).setNegativeButton(R.string.weibosdk_cancel, null).create().show();
		}
	}

	/**
	 * 发送编辑后的文字；图片在预览中时存成本地文件一起上传。
	 */
	private void send() {
		String text = mEdit.getText().toString();
		// savePic returns "" when the bitmap is not in the memory cache or the write fails. In
		// that case the post falls back to the text-only update.
		String pic = mPiclayout.getVisibility() == View.VISIBLE ? savePic(mPicPath) : "";
		if (StringUtil.isNotEmpty(pic)) {
			weiboUtil.update(text, pic, "", "");
		} else {
			weiboUtil.update(text, "", "");
		}
		// Closes the screen as soon as update has been called.
		ActivityManager.getScreenManager().exitActivity(mActivity);
	}

	/**
	 * 微博上传需要文件：把已显示的网络图片从缓存存到 IMAGE_PATH_SHARE，失败返回 ""。
	 */
	private String savePic(String url) {
		// Only the memory cache is checked, so a preview that never loaded or was evicted yields
		// no file.
		Bitmap bitmap = finalBitmap.getBitmapFromMemoryCache(url);
		if (bitmap == null) {
			return "";
		}
		// The name comes from FileNameGenerator applied to the URL, so the same image rewrites the
		// same .png. IMAGE_PATH_SHARE must already exist; otherwise FileOutputStream throws and ""
		// is returned.
		File file = new File(GlobalUtil.IMAGE_PATH_SHARE, FileNameGenerator.generator(url) + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 is ignored by compress.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result on to weiboUtil so that an authorization started in onClick can
		// complete.
		weiboUtil.authCallBack(requestCode, resultCode, data);
	}
}
