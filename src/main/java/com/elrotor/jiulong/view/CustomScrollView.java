/*
 * ScrollView that leaves mostly horizontal drags to its children by not intercepting them.
 */
package com.elrotor.jiulong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖向滑动，横向滑动留给里面的轮播图
 */
public class CustomScrollView extends ScrollView {

	private float mDownX, mDownY;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Start point for the direction check below.
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares total movement since the down event. If horizontal movement is larger, the
			// child keeps the gesture; otherwise ScrollView decides as usual.
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
