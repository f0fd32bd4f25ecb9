/*
 * ZoomImageView whose setImage hands the bitmap straight to setImageBitmap.
 */
package com.elrotor.jiulong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.elrotor.jiulong.view.imagebig.ZoomImageView;

/**
 * 可双指缩放、拖动的大图，setImage(null)清空
 */
public class ImageZoomView extends ZoomImageView {

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
