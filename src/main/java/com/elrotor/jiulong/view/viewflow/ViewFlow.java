/*
 * Pages horizontally through adapter items, keeping only the current page and its neighbours as
 * children, laid out one width apart around the current position. A drag or the auto-flow runnable
 * calls snapTo and the Scroller animates scrollX. When the scroll ends, computeScroll calls
 * setSelection on the target, which rebuilds the children and resets scrollX to 0. Callers must
 * set the adapter, then setmSideBuffer, then call setSelection, because setAdapter clears the
 * count and builds no page. The indicator hears of every selection.
 */
package com.elrotor.jiulong.view.viewflow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的轮播图。适配器报 Integer.MAX_VALUE 条，实际条数由 setmSideBuffer 给出；
 * 只建当前页和左右各一页，startAutoFlowTimer 后每 timeSpan 毫秒自动翻到下一页。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** 切换到新页面时回调 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrent;// 当前位置
	private int mFirst;// 第一个子View的位置
	/**
	 * -1 means no pending snap. computeScroll and startDrag finish a snap only when it is 0 or
	 * more.
	 */
	private int mTarget = -1;// 滚动结束后要切到的位置
	private int mSideBuffer;// 实际条数
	private long mTimeSpan = 3000;
	private boolean mAuto, mOnlyOne, mDragging;
	private float mDownX, mDownY, mLastX;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private ViewFlowIndicator mIndicator;
	private final Handler mHandler = new Handler();
	/**
	 * Re-posts itself on every run, so the loop lasts until its callbacks are removed. It skips
	 * the page turn while the user is dragging or no page is built.
	 */
	private final Runnable mFlow = new Runnable() {
		public void run() {
			if (!mDragging && getChildCount() > 0) {
				snapTo(mCurrent + 1);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mOnlyOne = false;
		mSideBuffer = 0;
		setSelection(0);
	}

	/** 实际条数（指示器圆点数），之后 setSelection 建页面 */
	public void setmSideBuffer(int count) {
		mSideBuffer = count;
	}

	public int getmSideBuffer() {
		return mSideBuffer;
	}

	public void setFlowIndicator(ViewFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
		indicator.onSwitched(getSelectedView(), mCurrent);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/** 只有一张时不能滑动，也不自动翻页 */
	public void setOnlyOneView(boolean onlyOne) {
		mOnlyOne = onlyOne;
		if (onlyOne) {
			stopAutoFlowTimer();
		}
	}

	public void startAutoFlowTimer() {
		mAuto = true;
		// Removing first leaves a single pending callback, so repeated starts do not speed up the
		// flow.
		mHandler.removeCallbacks(mFlow);
		mHandler.postDelayed(mFlow, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mAuto = false;
		mHandler.removeCallbacks(mFlow);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAuto) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mFlow);
	}

	@Override
	public View getSelectedView() {
		return mCurrent - mFirst < getChildCount() ? getChildAt(mCurrent - mFirst) : null;
	}

	@Override
	public void setSelection(int position) {
		// Clearing mTarget here also keeps computeScroll from selecting the same target again.
		mScroller.forceFinished(true);
		mTarget = -1;
		mCurrent = position;
		scrollTo(0, 0);
		removeAllViewsInLayout();
		// 没有数据时不取View（适配器对空列表取模会出错）
		if (mAdapter != null && mSideBuffer > 0) {
			mFirst = Math.max(0, position - 1);
			// Builds at most three pages. At position 5 the children are items 4, 5 and 6 and
			// mFirst is 4; at position 0 only items 0 and 1 are built.
			int last = Math.min(position + 1, mAdapter.getCount() - 1);
			for (int i = mFirst; i <= last; i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
			}
		}
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrent);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Places each child relative to the current page. With mFirst 4 and mCurrent 5 the
			// lefts are -width, 0 and width, so scrollX 0 shows the current page.
			int left = (mFirst + i - mCurrent) * width;
			getChildAt(i).layout(left, 0, left + width, b - t);
		}
	}

	private void snapTo(int position) {
		mTarget = position;
		// Distance from the present offset to the target page. Mid-drag at scrollX 300 with width
		// 1080, snapping to the next page scrolls the remaining 780 px over 400 ms.
		int dx = (position - mCurrent) * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, 400);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mTarget >= 0) {
			setSelection(mTarget);
		}
	}

	private boolean canDrag() {
		return !mOnlyOne && getChildCount() > 0;
	}

	/** 开始横向拖动：先结束未完成的翻页，并不让父容器（ListView、ScrollView）拦截 */
	private void startDrag() {
		if (mTarget >= 0) {
			setSelection(mTarget);
		}
		mDragging = true;
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Takes over only horizontal moves past the touch slop, leaving vertical scrolling to
			// the parent.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				startDrag();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (Math.abs(x - mDownX) <= mTouchSlop) {
					break;
				}
				startDrag();
			}
			int sx = getScrollX() + (int) (mLastX - x);
			// At position 0, scrollX cannot go below 0, so no page left of the first is ever
			// shown.
			scrollTo(mCurrent == 0 ? Math.max(0, sx) : sx, 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				int d = getScrollX();
				int w = getWidth() / 4;
				// A drag past a quarter width turns the page. Width 1080 gives 270, so scrollX 300
				// goes to the next page and -300 to the previous one unless at position 0;
				// anything else springs back.
				snapTo(d > w ? mCurrent + 1 : (d < -w && mCurrent > 0) ? mCurrent - 1 : mCurrent);
			}
			break;
		}
		return true;
	}
}
