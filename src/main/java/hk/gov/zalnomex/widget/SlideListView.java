/*
 * ListView whose rows are SlideView items that slide sideways. On each touch-down it stores the
 * row under the finger, then passes every touch event to that row before normal list handling, so
 * a row can slide while the list still scrolls.
 */
package hk.gov.zalnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SlideListView extends ListView {

	private SlideView mFocusedItemView;

	public SlideListView(Context context) {
		super(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * getChildAt indexes the views on screen, not adapter positions; a child that is not a
	 * SlideView is logged and skipped.
	 */
	public void shrinkListItem(int position) {
		View item = getChildAt(position);

		if (item != null) {
			try {
				((SlideView) item).shrink();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			// A touch-down outside every row keeps the row stored before.
			if (position != INVALID_POSITION) {
				mFocusedItemView = (SlideView) getItemAtPosition(position);
				/**
				 * save slide ListView item at position into
				 * SlideListView.mFocusedItemView
				 **/
			}
			break;
		}

		/** forward the event to the focused item **/
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Call only after a touch-down has landed on a row, since mFocusedItemView stays null until
	 * then.
	 */
	public boolean getViewShowed() {
		return mFocusedItemView.viewShowed;
	}
}
