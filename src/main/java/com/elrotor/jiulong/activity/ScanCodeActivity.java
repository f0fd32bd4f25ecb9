package com.elrotor.jiulong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.core.GlobalUtil;
import com.elrotor.jiulong.util.Bimp;
import com.elrotor.jiulongpo.activity.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 扫描二维码：拍照后从照片里识别二维码，网址在 LocalWebViewActivity 打开，其它文字直接显示。
 */
public class ScanCodeActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult checks to recognise the camera reply.
	 */
	private static final int TAKE_PICTURE = 1;

	@ViewInject(id = R.id.scan_code_result_tv)
	TextView scan_code_result_tv;

	@ViewInject(id = R.id.scan_code_btn, click = "btnClick")
	Button scan_code_btn;

	/**
	 * Fixed capture file under GlobalUtil.IMAGE_PATH; each new shot overwrites the previous one.
	 */
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_code_activity);
		imagePath = GlobalUtil.IMAGE_PATH + "/scan_code.jpg";
		takePicture();
	}

	public void btnClick(View v) {
		takePicture();
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera to write the full-size image to imagePath instead of
		// returning it only inside the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or a foreign request code leaves the screen unchanged.
		if (requestCode != TAKE_PICTURE || resultCode != RESULT_OK) {
			return;
		}
		String text = decode(data);
		if (text == null) {
			scan_code_result_tv.setText("未识别到二维码，请重新扫描");
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(mContext, LocalWebViewActivity.class);
			// The inherited bundle is reused: type 2, activeUrl and title are added to whatever it
			// already holds before it is attached to the intent.
			bundle.putInt("type", 2);
			bundle.putString("activeUrl", text);
			bundle.putString("title", "二维码");
			intent.putExtras(bundle);
			startActivity(intent);
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else {
			scan_code_result_tv.setText(text);
		}
	}

	/**
	 * 照片在 EXTRA_OUTPUT 文件里；相机只回缩略图时用 data 里的 "data"。认不出返回 null。
	 */
	private String decode(Intent data) {
		Bitmap bm = null;
		try {
			bm = Bimp.revitionImageSize(imagePath, 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bm == null && data != null && data.getExtras() != null) {
			bm = (Bitmap) data.getExtras().get("data");
		}
		if (bm == null) {
			return null;
		}
		// Pixels are copied row by row with stride w into an int array for RGBLuminanceSource; for
		// example, a 640×480 bitmap needs 307200 ints.
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// TRY_HARDER gives up speed for accuracy. Any decode exception, including finding no code,
		// is turned into null.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
