/*
 * Holds storage paths and the photo limit. The static block creates the directories the first time
 * the class is used.
 */
package com.elrotor.jiulong.core;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量
 */
public class GlobalUtil {
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/jiulongpo";
	/** 图片缓存、下载和拍照目录 */
	public static final String IMAGE_PATH = ROOT + "/images";
	/** 分享图片目录 */
	public static final String IMAGE_PATH_SHARE = ROOT + "/share";
	/** 保存图片的相册目录 */
	public static final String DCIM = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
	/** 随手拍最多图片数(详情最多显示4张) */
	public static final int PICTURECOUNT = 4;

	static {
		// mkdirs results are ignored, and existing directories are left as they are.
		new File(IMAGE_PATH).mkdirs();
		new File(IMAGE_PATH_SHARE).mkdirs();
		new File(DCIM).mkdirs();
	}
}
