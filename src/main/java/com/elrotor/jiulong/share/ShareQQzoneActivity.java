/*
 * Shows an editor for sharing text, an optional image and a link through the Tencent SDK, and
 * sends the edited result. onCreate inflates the layout and calls initWidget, which reads optional
 * extras from the inherited bundle into the fields and sets up the preview and a 140-character
 * counter. Tapping send passes those fields plus the edited text to shareToQQ. The SDK result
 * comes back through onActivityResult, which hands it to the SDK so BaseUiListener can react, and
 * then closes the screen.
 */
package com.elrotor.jiulong.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.util.MessageUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONObject;

/**
 * 分享到QQ空间
 */
public class ShareQQzoneActivity extends BaseActivity {

	private Tencent mTencent;

	/**
	 * Holds either a remote URL or a local file path. It is reset to "" whenever the preview is
	 * hidden, so the share then carries an empty imageUrl.
	 */
	private String mPicPath = "";

	private String mContent = "";

	private String mTitle = "";

	/**
	 * This and the two fields above default to "" rather than null, so share() always puts strings
	 * into its params.
	 */
	private String mtargeturl = "";

	private static final String TAG = "SinaWeiboUtil";

	public static final int WEIBO_MAX_LENGTH = 140;

	@ViewInject(id = R.id.weibosdk_etEdit)
	public EditText mEdit;

	@ViewInject(id = R.id.weibosdk_flPic)
	public FrameLayout mPiclayout;

	@ViewInject(id = R.id.weibosdk_ivImage)
	public ImageView mImage;

	@ViewInject(click = "onClick", id = R.id.weibosdk_btnSend)
	public Button mSend;

	@ViewInject(click = "onClick", id = R.id.weibosdk_tv_text_limit)
	public TextView mTextNum;

	@ViewInject(click = "onClick", id = R.id.share_platform)
	public TextView share_platform;

	@ViewInject(click = "onClick", id = R.id.weibosdk_btnClose)
	Button btnClose;

	@ViewInject(click = "onClick", id = R.id.weibosdk_ivDelPic)
	public ImageView deleImage;

	public static final int REQUEST_PICK_PICTURE = 1001;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_send_view);
		initWidget();
		// The instance is only used from share() and onActivityResult, both of which run after
		// onCreate, so creating it after initWidget is enough.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initWidget() {
		share_platform.setText(getString(R.string.qq_kongjian));
		if (bundle.containsKey("shareImageUrl")) {
			this.mPicPath = bundle.getString("shareImageUrl");
			Log.i("mPicPath", mPicPath);
			// 默认图片地址不显示
			if ("http://images.example/default".equals(mPicPath)) {
				mPicPath = "";
				mPiclayout.setVisibility(View.GONE);
			} else if (this.mPicPath.startsWith("http")) {
				finalBitmap.display(mImage, mPicPath);
			} else if(ImageOperation.hasFileExits(mPicPath)){
				Log.i("exits", "yes");
				mImage.setImageBitmap(ImageOperation.getLoacalBitmap(mPicPath));
			} else{
				mPiclayout.setVisibility(View.GONE);
				mPicPath = "";
			}
		}
		// The key must be present and its value non-empty. Otherwise the field keeps "".
		if (bundle.containsKey("url") && StringUtil.isNotEmpty(bundle.getString("url"))) {
			this.mtargeturl = bundle.getString("url");
		}
		if (bundle.containsKey("share_content") && StringUtil.isNotEmpty(bundle.getString("share_content"))) {
			this.mContent = bundle.getString("share_content");
			if (mTextNum != null) {
				int len = mContent.length();
				mTextNum.setText(String.valueOf(len) + "/" + String.valueOf(WEIBO_MAX_LENGTH));
			}
		}
		if (bundle.containsKey("title") && StringUtil.isNotEmpty(bundle.getString("title"))) {
			this.mTitle = bundle.getString("title");
		}
		// Sharing is allowed only up to WEIBO_MAX_LENGTH characters. For example, at 141
		// characters send is disabled, and deleting one character (140) enables it again.
		mEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = mEdit.getText().toString();
				int len = mText.length();
				if (len <= WEIBO_MAX_LENGTH) {
					if (!mSend.isEnabled()) {
						mSend.setEnabled(true);
					}
				} else {
					mTextNum.setTextColor(Color.RED);
					if (mSend.isEnabled()) {
						mSend.setEnabled(false);
					}
				}
				mTextNum.setText(String.valueOf(len) + "/" + String.valueOf(WEIBO_MAX_LENGTH));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		// The watcher is registered before this call, so setText fires it and the counter shows
		// the combined length. That count replaces the content-only count set above.
		mEdit.setText(mTitle + "," + mContent);
		if (mTitle.length() + mContent.length() != 0) {
			mEdit.setSelection(mTitle.length() + mContent.length());
		}
	}

	/**
	 * ViewInject routes clicks from mTextNum and share_platform here too. They match no branch, so
	 * tapping them does nothing.
	 */
	public void onClick(View v) {
		if (v == btnClose) {
			// The soft keyboard is hidden before leaving so it does not stay open over the next
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == mSend) {
			share(mSend);
		} else if (v == deleImage) {
			// Only the positive button removes the image, by hiding the preview and clearing
			// mPicPath. The null negative listener just dismisses the dialog.
			Dialog dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.weibosdk_attention)
					.setMessage(R.string.weibosdk_del_pic).setPositiveButton(R.string.weibosdk_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mPiclayout.setVisibility(View.GONE);
							mPicPath = "";
						}
					}).setNegativeButton(R.string.weibosdk_cancel, null).create();
			dialog.show();
		}
	}

	/**
	 * The share is built from the values captured in initWidget; the summary is the text as edited
	 * in mEdit.
	 */
	public void share(View view) {
		Bundle params = new Bundle();
		params.putString("targetUrl", mtargeturl);
		params.putString("title", mTitle);
		params.putString("imageUrl", mPicPath);
		// The summary is whatever is in the editor now. Unless the user changed it, that is the
		// title, a comma and the content, as set in initWidget.
		params.putString("summary", mEdit.getText().toString());

		params.putString("appName", getString(R.string.app_name));
		mTencent.shareToQQ(this, params, new BaseUiListener());
	}

	/**
	 * Receives the outcome of shareToQQ. onError shows a generic message without the UiError
	 * details, and onCancel shows the localized cancel text.
	 */
	private class BaseUiListener implements IUiListener {
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			if (values != null) {
				values.has("");
			}
		}

		public void onError(UiError e) {
			MessageUtil.alertMessage(mContext, "Error");
		}

		public void onCancel() {
			MessageUtil.alertMessage(mContext, getResources().getString(R.string.cancle));
		}
	}

	/**
	 * The SDK needs this forwarded call to deliver the result to BaseUiListener. The screen then
	 * closes whatever the result was. If mTencent is null, nothing happens and the screen stays
	 * open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.mTencent != null) {
			this.mTencent.onActivityResult(requestCode, resultCode, data);
			ActivityManager.getScreenManager().exitActivity(mActivity);
		}
	}

	/**
	 * Returning true for every key stops all keys from reaching default handling. Only back does
	 * anything, and it closes through the screen manager.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getScreenManager().exitActivity(this);
		}
		return true;
	}

	private String getPicLocalPath(String url) {
		String fileNmaeSub = FileNameGenerator.generator(url);
		String picPath = GlobalUtil.IMAGE_PATH_SHARE + "/" + fileNmaeSub + ".0";
		File f = new File(picPath);
		if (f.exists()) {
			String suffix = url.substring(url.lastIndexOf("."), url.length());
			if (!suffix.equals(".png") || !suffix.equals(".jpeg") || !suffix.equals(".gif")) {
				suffix = ".png";
			}

			picPath = GlobalUtil.IMAGE_PATH_SHARE + "/" + fileNmaeSub + suffix;
			f.renameTo(new File(picPath));
		} else {
			// 扩展名不匹配。 查找所有格式的扩展名
			String picPath2 = GlobalUtil.IMAGE_PATH_SHARE + "/" + fileNmaeSub + ".png";
			File f2 = new File(picPath2);
			if (f2.exists()) {
				picPath = picPath2;
			}
			picPath2 = GlobalUtil.IMAGE_PATH_SHARE + "/" + fileNmaeSub + ".jpeg";
			f2 = new File(picPath2);
			if (f2.exists()) {
				picPath = picPath2;
			}
			picPath2 = GlobalUtil.IMAGE_PATH_SHARE + "/" + fileNmaeSub + ".gif";
			f2 = new File(picPath2);
			if (f2.exists()) {
				picPath = picPath2;
			}

			if (picPath.endsWith(".0")) {
				// 跟据url，取缓存图片，并存盘
				Bitmap bitmap = finalBitmap.getBitmapFromMemoryCache(url);
				if (bitmap != null) {
					String suffix = url.substring(url.lastIndexOf("."), url.length());
					if (!suffix.equals(".png") || !suffix.equals(".jpeg") || !suffix.equals(".gif")) {
						suffix = ".png";
					}

					picPath = GlobalUtil.IMAGE_PATH_SHARE + "/" + fileNmaeSub + suffix;
					File bitFile = new File(picPath);
					FileOutputStream bitOutStream = null;
					try {
						bitFile.createNewFile();
						bitOutStream = new FileOutputStream(bitFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitOutStream);
						bitOutStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (bitOutStream != null) {
							try {
								bitOutStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
		}
		Log.i("ShareActivity", "getPicPath()    picPath = " + picPath);
		return picPath;
	}

}
