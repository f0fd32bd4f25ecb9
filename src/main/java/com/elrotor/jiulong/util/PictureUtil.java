/*
 * Decodes image files down-sampled by a power of two so the longest side stays at or below a
 * limit. It reads only the bounds first, so the full-size image is never loaded.
 */
package com.elrotor.jiulong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按采样率解码图片，省内存
 */
public class PictureUtil {

	/**
	 * 约屏幕大小(长边不超过800)
	 */
	public static Bitmap getSmallBitmap(String path) {
		return getSmallBitmap(path, 800);
	}

	/**
	 * 以2的幂取样解码，长边不超过maxSide
	 */
	public static Bitmap getSmallBitmap(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 3000x2000 with maxSide 800 checks 3000, then 1500, then 750, and stops at
		// sample 4. If the file can't be read, the bounds are 0 and sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
