/*
 * WebView that draws its own load progress over the page. Its WebChromeClient stores each progress
 * value and invalidates. onDraw then paints a bar along the top, or a ring in the center after
 * setProgressStyle(Circle), until progress reaches 100. The remaining setters forward to
 * getSettings.
 */
package com.elrotor.jiulong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 带加载进度（顶部进度条或中间圆环）的WebView，并提供常用设置的快捷方法
 */
public class MyWebView extends WebView {

	public static final int Circle = 1;
	private int mStyle;
	/**
	 * Bar height in pixels; also used as the ring's stroke width.
	 */
	private int mBarHeight = 4;
	/**
	 * Starts at 100 so nothing is drawn before the first progress callback.
	 */
	private int mProgress = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF3399FF);
		// If another WebChromeClient is set later from outside, it replaces this one and progress
		// stops updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress = newProgress;
				invalidate();
			}
		});
	}

	public void setProgressStyle(int style) {
		mStyle = style;
	}

	public void setBarHeight(int height) {
		mBarHeight = height;
	}

	public void setUseWideViewPort(boolean use) {
		getSettings().setUseWideViewPort(use);
	}

	public void setSupportZoom(boolean support) {
		getSettings().setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		getSettings().setBuiltInZoomControls(enabled);
	}

	public void setJavaScriptEnabled(boolean enabled) {
		getSettings().setJavaScriptEnabled(enabled);
	}

	public void setCacheMode(int mode) {
		getSettings().setCacheMode(mode);
	}

	public void setTextSize(WebSettings.TextSize size) {
		getSettings().setTextSize(size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress >= 100) {
			return;
		}
		canvas.save();
		// The canvas is in page coordinates, so shifting by the scroll offset keeps the indicator
		// fixed on screen.
		canvas.translate(getScrollX(), getScrollY());
		if (mStyle == Circle) {
			// Ring radius of 20 dp, converted to pixels.
			float r = 20 * getResources().getDisplayMetrics().density;
			mRect.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBarHeight);
			// Starts at the top (-90 degrees). Example: 50 percent sweeps 180 degrees.
			canvas.drawArc(mRect, -90, mProgress * 3.6f, false, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			// Width is proportional to progress. Example: 40 percent of 1000 px is 400 px.
			canvas.drawRect(0, 0, getWidth() * mProgress / 100f, mBarHeight, mPaint);
		}
		canvas.restore();
	}
}
