/*
 * Extends ListView with two fixed rows above the items and one below, all inflated from layouts: a
 * row of two tabs, a spacer row that ignores taps, and a pager with previous and next buttons.
 * Taps on the tabs and buttons reach onClick, which maps the view id to one of four action
 * methods. Each action method forwards to the OnBtnListener only when more than 500 ms have passed
 * since the last call to any of them, or since the listener was set. setStatus shows or hides the
 * tabs and pager rows together, and setPreStatus and setNextStatus enable each paging button and
 * swap its background.
 */
package hk.gov.zalnomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import hk.gov.zalnomex.ccbs.activity.R;

public class FooterListView extends ListView implements View.OnClickListener {

	private LinearLayout activeView;
	private LinearLayout footerView;
	private LinearLayout nullView;
	private RelativeLayout footer1, footer2, layoutAll, layoutActive;
	private Button previous, next;
	private boolean status;

	private OnBtnListener onBtnListener;
	
	/**
	 * One clock shared by all four actions: end is the time of the latest call, or of
	 * setOnBtnListener, and start is the time before it.
	 */
	private double start,end;
	
	public static interface OnBtnListener {
		void onBtnPrevious();

		void onBtnNext();

		void onBtnAll();

		void onBtnActive();
	}

	public void setOnBtnListener(OnBtnListener onBtnListener) {
		this.onBtnListener = onBtnListener;
		// Starts the clock, so an action within 500 ms of setting the listener is dropped.
		end = System.currentTimeMillis();
	}

	public void goPrevoius() {
		start = end;
    	end = System.currentTimeMillis();
		// The clock moves even when the call is dropped. Example: listener set at 0, goNext at
		// 1000 fires (1000 > 500); goNext at 1300 is dropped (300); goNext at 1700 is also dropped
		// (400), because end moved to 1300.
		if (null != onBtnListener && end - start > 500) {
			onBtnListener.onBtnPrevious();
		}
	}

	public void goNext() {
		start = end;
    	end = System.currentTimeMillis();
		if (null != onBtnListener && end - start > 500) {
			onBtnListener.onBtnNext();
		}
	}

	public void showAll() {
		start = end;
    	end = System.currentTimeMillis();
		if (null != onBtnListener && end - start > 500) {
			onBtnListener.onBtnAll();
		}
	}

	public void showActive() {
		start = end;
    	end = System.currentTimeMillis();
		if (null != onBtnListener && end - start > 500) {
			onBtnListener.onBtnActive();
		}
	}

	public FooterListView(Context context) {
		super(context);

		LayoutInflater.from(context);
		initFooter(context);
	}

	public FooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context);
		initFooter(context);
	}

	public void initFooter(Context context) {

		// Inflated without a parent; they are attached to the list below.
		activeView = (LinearLayout) inflate(context, R.layout.list_active, null);
		footerView = (LinearLayout) inflate(context, R.layout.list_footer, null);
		nullView = (LinearLayout) inflate(context, R.layout.list_null, null);

		// Keeps the spacer row from reacting to taps.
		nullView.setClickable(false);
		nullView.setEnabled(false);

		layoutAll = (RelativeLayout) activeView.findViewById(R.id.list_layoutAll);
		layoutActive = (RelativeLayout) activeView.findViewById(R.id.list_layoutActive);
		footer1 = (RelativeLayout) footerView.findViewById(R.id.list_footer_1);
		footer2 = (RelativeLayout) footerView.findViewById(R.id.list_footer_2);

		layoutAll.setOnClickListener(this);
		layoutActive.setOnClickListener(this);

		previous = (Button) footerView.findViewById(R.id.imgbtn_precious);
		previous.setOnClickListener(this);
		next = (Button) footerView.findViewById(R.id.imgbtn_next);
		next.setOnClickListener(this);

		// Runs from the constructors, so the rows are added before any adapter is set. The order
		// fixes the layout: tabs first, spacer below them, pager after the last item. The two
		// header rows take adapter positions 0 and 1, so item positions start at 2.
		addHeaderView(activeView);
		addHeaderView(nullView);
		addFooterView(footerView);
	}

	/**
	 * true shows both pager rows and both tabs, and false removes them from layout with GONE.
	 * status keeps the last choice for getStatus.
	 */
	public void setStatus(boolean style) {
		if (style) {
			footer1.setVisibility(View.VISIBLE);
			footer2.setVisibility(View.VISIBLE);
			layoutAll.setVisibility(View.VISIBLE);
			layoutActive.setVisibility(View.VISIBLE);
			status = true;
		} else {
			footer1.setVisibility(View.GONE);
			footer2.setVisibility(View.GONE);
			layoutAll.setVisibility(View.GONE);
			layoutActive.setVisibility(View.GONE);
			status = false;
		}
	}

	public boolean getStatus() {
		return status;
	}

	public void setPreStatus(boolean style) {
		previous.setEnabled(style);
		// An enabled button gets btn_selector and a disabled one the plain btn drawable.
		previous.setBackgroundResource(style ? R.drawable.btn_selector : R.drawable.btn);
	}

	public void setNextStatus(boolean style) {
		next.setEnabled(style);
		next.setBackgroundResource(style ? R.drawable.btn_selector : R.drawable.btn);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed are ignored, and each action that is matched still passes the 500 ms
		// gate.
		int id = v.getId();
		if (id == R.id.imgbtn_precious) {
			goPrevoius();
		} else if (id == R.id.imgbtn_next) {
			goNext();
		} else if (id == R.id.list_layoutAll) {
			showAll();
		} else if (id == R.id.list_layoutActive) {
			showActive();
		}
	}

}
