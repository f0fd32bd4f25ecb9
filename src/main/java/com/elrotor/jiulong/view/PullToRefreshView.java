/*
 * LinearLayout that places its single inflated child between a header and a footer TextView, whose
 * heights grow as the user drags. A pull starts only past the touch slop, when no refresh is
 * running, and only downward with the content at its top or upward with it at its bottom.
 * onInterceptTouchEvent takes over such a gesture and onTouchEvent sizes the bar to half the drag.
 * On release, release either collapses the bar or pins it at mLoadHeight and calls the matching
 * listener. The caller must then call onHeaderRefreshComplete or onFooterRefreshComplete to
 * collapse the bar and allow the next pull.
 */
package com.elrotor.jiulong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多。布局里放一个子View（列表或ScrollView），头部和底部提示在代码里加上。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Direction of the current drag; reset to NONE on each down event and after release.
	 */
	private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private final TextView mHeader, mFooter;
	private View mContent;
	private int mMode = NONE;
	/**
	 * True from release until a complete call, and while true no new pull can start.
	 */
	private boolean mRefreshing;
	private boolean mHeadEnabled = true, mFooterEnabled = true;
	private float mDownY;
	/**
	 * mLoadHeight is 50 dp in pixels: the bar height that triggers a refresh, and the height the
	 * bar keeps while refreshing.
	 */
	private final int mTouchSlop, mLoadHeight;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mFooter = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mFooter.setGravity(Gravity.CENTER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
		// Zero height with weight 1 lets the content fill whatever space the two bars leave.
		mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Header at index 0 and footer last, both zero height until pulled. This has to run after
		// inflation so that child 0 exists.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setHeadRefresh(boolean enabled) {
		mHeadEnabled = enabled;
	}

	public void setFooterRefresh(boolean enabled) {
		mFooterEnabled = enabled;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void onHeaderRefreshComplete() {
		show(mHeader, 0, null);
		mRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		show(mFooter, 0, null);
		mRefreshing = false;
	}

	/** 列表在顶部时可下拉，在底部时可上拉 */
	private boolean startPull(float dy) {
		// Example, with a slop of 8 px: a 5 px move stays NONE, while 20 px downward with the
		// content at its top gives PULL_DOWN.
		if (Math.abs(dy) <= mTouchSlop || mRefreshing || mContent == null) {
			mMode = NONE;
		} else if (dy > 0 && mHeadEnabled && !mContent.canScrollVertically(-1)) {
			// Reached only when the content can't scroll further up, meaning it sits at its top;
			// PULL_UP likewise needs it at its bottom.
			mMode = PULL_DOWN;
		} else if (dy < 0 && mFooterEnabled && !mContent.canScrollVertically(1)) {
			mMode = PULL_UP;
		} else {
			mMode = NONE;
		}
		return mMode != NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returns true once a pull starts, so later events of the gesture go to onTouchEvent.
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Computed before the switch; ACTION_DOWN does not use it.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Also covers gestures that reach this view without interception, such as when the
			// content does not take the down event.
			if (mMode == NONE && !startPull(dy)) {
				break;
			}
			// Half the drag distance, never below 0. The cast applies before the division, so a
			// 121 px drag gives 60.
			int h = (int) Math.max(0, mMode == PULL_DOWN ? dy : -dy) / 2;
			if (mMode == PULL_DOWN) {
				// The text switches once the bar reaches mLoadHeight, the same threshold release
				// uses.
				show(mHeader, h, h >= mLoadHeight ? "松开刷新" : "下拉刷新");
			} else {
				show(mFooter, h, h >= mLoadHeight ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		return true;
	}

	/** 松手：拉够高度就开始刷新，否则收回 */
	private void release() {
		TextView bar = mMode == PULL_DOWN ? mHeader : mFooter;
		if (mMode == NONE) {
			return;
		}
		// Reads the height last set by show, which is half the final drag distance.
		if (bar.getLayoutParams().height < mLoadHeight) {
			show(bar, 0, null);
		} else if (mMode == PULL_DOWN) {
			// Set before the listener runs, so a listener that completes immediately leaves the
			// flag cleared.
			mRefreshing = true;
			show(mHeader, mLoadHeight, "正在刷新...");
			if (mHeaderListener != null) {
				mHeaderListener.onHeaderRefresh(this);
			}
		} else {
			mRefreshing = true;
			show(mFooter, mLoadHeight, "正在加载...");
			if (mFooterListener != null) {
				mFooterListener.onFooterRefresh(this);
			}
		}
		mMode = NONE;
	}

	private void show(TextView bar, int height, String text) {
		// Changing the height in place needs requestLayout to take effect; null text empties the
		// bar.
		bar.getLayoutParams().height = height;
		bar.setText(text);
		bar.requestLayout();
	}
}
