/*
 * Small file helpers: an existence check, deletion of regular files only, and saving a Bitmap as
 * JPEG.
 */
package com.elrotor.jiulong.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作
 */
public class FileUtils {

	public static boolean checkFilePathExists(String path) {
		return new File(path).exists();
	}

	public static void deleteFileWithPath(String path) {
		File f = new File(path);
		if (f.isFile()) {
			// Directories are left alone. The boolean result of delete is not checked.
			f.delete();
		}
	}

	/**
	 * 保存为JPEG
	 */
	public static void saveBitmap(Bitmap bm, String path) {
		File f = new File(path);
		// path needs a parent directory part, because getParentFile is used directly. Missing
		// parents are created.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Quality is 90 of 100. Write errors are only printed, so the caller gets no result.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
