/*
 * ViewPager that controls whether ancestor views may intercept touches. A first finger down blocks
 * interception, and extra fingers going down or up allow it again. A move slower than 0.2 pixels
 * per millisecond since the first down blocks it again. Each event then goes through normal
 * ViewPager handling.
 */
package com.elrotor.jiulong.view.imagebig;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 重构ViewPager
 * 
 */
public class ElrotorBigImageViewViewPager extends ViewPager {

	private float downX;
	private long downTime;

	public ElrotorBigImageViewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElrotorBigImageViewViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_DOWN:
			this.downX = event.getX();
			this.downTime = System.currentTimeMillis();
			requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 滑动速度小于0.2时，请求父容器不拦截手势
			if ((Math.abs(this.downX - event.getX()) / Math.abs(downTime - System.currentTimeMillis()))<0.2) {
				// Example: 10 px over 100 ms gives 0.1, so interception stays blocked.
				requestDisallowInterceptTouchEvent(true);
			}
			break;
		}

		return super.dispatchTouchEvent(event);
	}

}
