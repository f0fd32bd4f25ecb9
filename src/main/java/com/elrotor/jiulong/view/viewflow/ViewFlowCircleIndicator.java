/*
 * Draws one dot per real item, taking the count from the attached flow, and lights the dot for the
 * switched position modulo that count.
 */
package com.elrotor.jiulong.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图指示器：每张图一个圆点，当前页为白色
 */
public class ViewFlowCircleIndicator extends View implements ViewFlowIndicator {

	private ViewFlow mFlow;
	private int mCurrent;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewFlowCircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	private int count() {
		return mFlow == null ? 0 : mFlow.getmSideBuffer();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// Maps the flow's unbounded position to a dot: position 7 with 3 items lights dot 1. With
		// no count it shows dot 0.
		mCurrent = count() > 0 ? position % count() : 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// 圆点只在切换完成时更新
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for count × 3r + r wide and 4r high, plus padding. With r = 8 px and 4 dots that is
		// 104 by 32.
		int w = (int) (count() * mRadius * 3 + mRadius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count();
		float gap = mRadius * 3;
		// Starts the row so its centres, spaced 3r apart, sit centred in the view.
		float x = (getWidth() - (n - 1) * gap) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			mPaint.setColor(i == mCurrent ? 0xFFFFFFFF : 0xFF888888);
			canvas.drawCircle(x + i * gap, y, mRadius, mPaint);
		}
	}
}
