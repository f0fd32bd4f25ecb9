/*
 * Shows an image through one shared matrix that starts at a centred full fit. Pinching or
 * double-tapping zooms it between 1x and 4x of that fit, and dragging pans it. fit() resets the
 * matrix and the base scale. Every zoom or drag passes through apply(), which re-clamps the
 * translation before the matrix is set on the view.
 */
package com.elrotor.jiulong.view.imagebig;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放、双击放大/还原、放大后可拖动的ImageView；未放大时横滑交给ViewPager翻页
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private float mBaseScale = 1f;// 适应控件时的缩放
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Anything above 1.01x counts as zoomed in, so a double tap returns to the fit.
				// Otherwise it doubles the scale around the tap point.
				if (scale() > 1.01f) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// While the image is zoomed or two fingers are down, the parent may not intercept, so
			// drags pan the image. At fit scale with one finger, the parent can take horizontal
			// swipes.
			getParent().requestDisallowInterceptTouchEvent(scale() > 1.01f || event.getPointerCount() > 1);
		}
		return true;
	}

	/** 缩放到居中完整显示 */
	private void fit() {
		Drawable d = getDrawable();
		// Skipped until the view has a width and a sized drawable. onSizeChanged calls it again
		// once a width exists.
		if (getWidth() == 0 || d == null || d.getIntrinsicWidth() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Picks the smaller ratio so the whole image fits. A 2000x1000 image in a 1080x1920 view
		// gives min(0.54, 1.92) = 0.54, which is 1080x540, then it is shifted down by (1920 - 540)
		// / 2 = 690.
		mBaseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.setScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2, (getHeight() - dh * mBaseScale) / 2);
		setImageMatrix(mMatrix);
	}

	/** 当前相对完整显示的放大倍数 */
	private float scale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X] / mBaseScale;
	}

	private void zoom(float factor, float fx, float fy) {
		if (getDrawable() == null) {
			return;
		}
		float s = scale();
		// Clamps the factor so the total stays between 1 and MAX_SCALE times the fit. At 3x, a
		// request of 2 becomes 4/3, which reaches exactly 4x.
		factor = Math.max(1f / s, Math.min(factor, MAX_SCALE / s));
		mMatrix.postScale(factor, factor, fx, fy);
		apply();
	}

	/** 限制平移：小于控件时居中，大于控件时不露边 */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		mMatrix.postTranslate(limit(mRect.left, mRect.right, getWidth()), limit(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float limit(float start, float end, int size) {
		// Returns the shift to apply. Content narrower than size is centred: size 1080, start 100
		// and end 700 give 140, leaving 240 on each side. Wider content is pulled so no gap shows
		// at either edge.
		if (end - start <= size) {
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
