/*
 * Holds a picked image: its decoded bitmap, file path, camera and upload flags, and a path for
 * posting. camera has only a setter here, and none of the fields are checked.
 */
package com.elrotor.jiulong.entity;

import android.graphics.Bitmap;

/**
 * 选中的图片
 */
public class ImageItem {
	private Bitmap bitmap;
	private String imagePath;
	private boolean camera;
	private boolean upload;
	private String imagePostPath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setCamera(boolean camera) {
		this.camera = camera;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public String getImagePostPath() {
		return imagePostPath;
	}

	public void setImagePostPath(String imagePostPath) {
		this.imagePostPath = imagePostPath;
	}
}
