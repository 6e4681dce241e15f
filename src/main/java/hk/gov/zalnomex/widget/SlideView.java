/*
 * Row that scrolls its content sideways to uncover a strip mHolderWidth wide on the right. It does
 * not read touches itself: a parent passes events to onRequireTouchEvent, which drags the content
 * on move and snaps it open or shut on release, then reports the result to an OnSlideListener.
 * Each snap runs on a Scroller that computeScroll steps frame by frame. Views added with
 * setContentView go into the view_content container of the merged layout.
 */
package hk.gov.zalnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import hk.gov.zalnomex.ccbs.activity.R;

public class SlideView extends LinearLayout {
	/**
	 * A move counts as horizontal only when |dx| is at least twice |dy|.
	 */
	private static final int TAN = 2;

	private int mHolderWidth = 120;
	private int mLastX = 0;
	private int mLastY = 0;
	public boolean viewShowed = false;
	private int downX;
	private Scroller mScroller;

	private OnSlideListener mOnSlideListener;

	private Context mContext;
	private LinearLayout mViewContent;

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public interface OnSlideListener {
		public static final int SLIDE_STATUS_OFF = 0;
		public static final int SLIDE_STATUS_START_SCROLL = 1;
		public static final int SLIDE_STATUS_ON = 2;

		public void onSlide(View view, int status);
	}

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);

		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(mContext, R.layout.slide_view_merge, this);
		mViewContent = ((LinearLayout) findViewById(R.id.view_content));

		// Converts 120 dp to pixels, for example 240 px at density 2.0.
		mHolderWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources()
						.getDisplayMetrics()));
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Kept so the release can measure the whole drag.
			downX = x;
			if (!mScroller.isFinished()) {
				// Stops a running snap so the drag starts from where the content is now.
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener
						.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// Example: dx 10, dy 6 gives 10 < 12, so the move is ignored.
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}

			int newScrollX = scrollX - deltaX;
			if (deltaX != 0) {
				// Positions under 20 px snap to 0, and positions past the strip stop at its width.
				if (newScrollX < 20) {
					newScrollX = 0;
				} else if (newScrollX > mHolderWidth) {
					newScrollX = mHolderWidth;
				}
				this.scrollTo(newScrollX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			// horizontal distance since ACTION_DOWN
			downX = (int) event.getX() - downX;
			// A drag of more than 20 px since touch-down counts as a slide;
			// SlideListView.getViewShowed reads this flag.
			viewShowed = Math.abs(downX) <= 20 ? false : true;
			downX = 0;
			int destX = 0;
			// Opens when the content is past half the strip: with 240 px, scrollX 130 opens and
			// 110 closes.
			if (scrollX - mHolderWidth * 0.50 > 0) {
				destX = mHolderWidth;
			}
			smoothScrollTo(destX, 0);

			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(
						this,
						destX == 0 ? OnSlideListener.SLIDE_STATUS_OFF
								: OnSlideListener.SLIDE_STATUS_ON);
			}
			break;
		}
		// Stored after every event, so each move delta counts from the previous event, not from
		// touch-down.
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX, int destY) {
		// 缓慢滚动到指定位置
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// 3 ms per pixel: closing from 240 px takes 720 ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// 先判断mScroller滚动是否完成
		if (mScroller.computeScrollOffset()) {
			// 这里调用View的scrollTo()完成实际的滚动
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

			// 必须调用该方法，否则不一定能看到滚动效果
			postInvalidate();
		}
	}

}
