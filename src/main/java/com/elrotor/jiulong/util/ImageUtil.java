/*
 * Bitmap resizing, and JPEG recompression toward a size target.
 */
package com.elrotor.jiulong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片缩放、压缩
 */
public class ImageUtil {

	/**
	 * 等比缩放到w x h以内(适应屏幕)
	 */
	public static Bitmap zoomBitmap2(Bitmap bitmap, int w, int h) {
		// The smaller ratio keeps the aspect ratio. Example: 1000x500 into 500x500 gives scale
		// 0.5, so the result is 500x250.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// Each side is at least 1, so very thin images still give a valid bitmap.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/**
	 * 缩放成w x h(微信分享缩略图)
	 */
	public static Bitmap zoomBitmap4(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 降低JPEG质量直到不超过size KB
	 */
	public static Bitmap compressImage(Bitmap bitmap, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers quality by 10 until the size, in KB rounded down by integer division, fits or
		// quality reaches 10. That is at most ten encodings: 100, 90 and so on down to 10.
		while (baos.size() / 1024 > size && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		// Decodes the JPEG bytes into a new bitmap that carries the compression loss.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
