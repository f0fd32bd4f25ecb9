/*
 * Loads bitmaps from resources and files, copies files through a buffer, and center-crops bitmaps
 * to squares.
 */
package com.elrotor.jiulong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片读取、复制、裁剪
 */
public class ImageOperation {

	/** 省内存的解码参数 */
	private static BitmapFactory.Options frugal() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return opt;
	}

	/** 读取drawable资源图片 */
	public static Bitmap readBitMap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, frugal());
		} finally {
			try {
				// The stream is closed even if decoding throws; errors on close are ignored.
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** 读取SD卡图片，不存在或无法解码时返回null */
	public static Bitmap readBitMapSDCardImg(String path) {
		return BitmapFactory.decodeFile(path, frugal());
	}

	/** 读取本地图片，不存在时返回null */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 把文件复制到目录destDir下，名为destName */
	public static Boolean copy(String srcFile, String destDir, String destName) {
		File dir = new File(destDir);
		// Creates the destination directory tree if it is missing.
		dir.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(new File(dir, destName));
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The finally block still closes both streams after this return.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean hasFileExits(String path) {
		return new File(path).exists();
	}

	/** 从中间裁成正方形（头像用） */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Example: 400x300 gives a side of 300, starting at x 50, y 0.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}
}
