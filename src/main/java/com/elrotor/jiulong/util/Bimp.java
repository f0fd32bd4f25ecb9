/*
 * Static store, shared across the whole app, of picked images. selectBitmap is the list, and max
 * counts the thumbnails shown; delete keeps max no larger than the list. revitionImageSize decodes
 * a picked file down-sampled.
 */
package com.elrotor.jiulong.util;

import android.graphics.Bitmap;

import com.elrotor.jiulong.entity.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片(拍照或图库)
 */
public class Bimp {
	/** 已显示的缩略图数，随删除减少 */
	public static int max = 0;
	public static List<ImageItem> selectBitmap = new ArrayList<ImageItem>();

	public static Bitmap revitionImageSize(String path) throws IOException {
		// Default cap of 1000 pixels on the longer side.
		return revitionImageSize(path, 1000);
	}

	/**
	 * 取样解码，长边不超过maxSide
	 */
	public static Bitmap revitionImageSize(String path, int maxSide) throws IOException {
		if (!new File(path).isFile()) {
			// Checked first so a missing path fails with FileNotFoundException instead of reaching
			// the decoder.
			throw new FileNotFoundException(path);
		}
		return PictureUtil.getSmallBitmap(path, maxSide);
	}

	public static void delete(int index) {
		selectBitmap.remove(index);
		// Example: with 3 items and max 3, deleting one gives max 2; with max 1, deleting leaves
		// it at 1.
		if (max > selectBitmap.size()) {
			max = selectBitmap.size();
		}
	}

	public static void deleteAll() {
		selectBitmap.clear();
		max = 0;
	}
}
