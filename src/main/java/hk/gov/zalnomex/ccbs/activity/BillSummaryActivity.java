/*
 * Shows a bill summary fragment and, on request, fetches and pages through bill details for one
 * account. goToDetailPage hides the summary, posts the account number with the user's access
 * token, and on a successful reply fills the bills list, builds up to 12 page-indicator buttons
 * and binds the ViewPager. An empty or unparsable reply shows the b_null layout instead.
 * Navigation requests go out as broadcast1 intents naming a target fragment tag. A receiver,
 * registered only between onResume and onPause, listens for broadcast2 and unwinds the fragment
 * back stack when its token matches the bill summary.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import hk.gov.zalnomex.adapter.BillDetailPageAdapter;
import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.fragment.BillSummaryFragment;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.model.Bill;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class BillSummaryActivity extends BaseFragmentActivity implements
		GetDetail {

	/**
	 * Outgoing broadcast1 intent reused by every sender, each of which overwrites its
	 * broadcast.fragment extra before sending.
	 */
	private Intent intent;
	private IntentFilter intentFilter;
	private MyBBaseBroadcastReciver myBBroadcastReciver;
	private BillSummaryFragment billSummaryFragment;
	private BillDetailPageAdapter billDetailPageAdapter;
	private ViewPager vp;
	private ViewGroup group;
	private ImageButton imageView;
	private FrameLayout frameLayout;
	private RelativeLayout relativeLayout;
	/**
	 * Bills for the account last requested; each successful reply clears and refills this list in
	 * place rather than replacing it.
	 */
	private ArrayList<Bill> bills = new ArrayList<Bill>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_summary);
		app.addActivity(this);

		// initFragment must run first because it sets fm and looks up any existing summary
		// fragment by tag, which fragmentSelector then uses to choose between add and show.
		initFragment();
		ft = fm.beginTransaction();
		fragmentSelector();
		ft.commitAllowingStateLoss();

		// The detail pager stays hidden until a detail request returns at least one bill.
		frameLayout.setVisibility(View.GONE);

		intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast1");
		intentFilter = new IntentFilter();
		intentFilter.addAction("hk.gov.zalnomex.broadcast2");
		myBBroadcastReciver = new MyBBaseBroadcastReciver();
	}

	private void initFragment() {
		fm = getSupportFragmentManager();
		billSummaryFragment = (BillSummaryFragment) fm
				.findFragmentByTag(BillSummaryFragment.TAG);
		vp = (ViewPager) findViewById(R.id.bill_viewpager);
		frameLayout = (FrameLayout) findViewById(R.id.b_frame);
		relativeLayout = (RelativeLayout) findViewById(R.id.b_null);
		headerView = (HeaderView) findViewById(R.id.hv_bill);
		headerView.initHeaderView(width, app, this);
		headerView.nextPage(R.string.bill_summary);
	}

	public void headerManager() {
		super.headerManager();
		headerView.clearPreStack();
		headerView.nextPage(R.string.bill_summary);
	}

	public void goToDetailPage(final String number) {
		// initFragment runs again here, re-fetching the views and pushing the summary title before
		// the detail title is pushed below.
		initFragment();
		relativeLayout.setVisibility(View.GONE);
		headerView.nextPage(R.string.bill_detail);
		hideFragment(billSummaryFragment);
		HashMap<String, String> map = new HashMap<String, String>(3);
		HashMap<String, String> header = new HashMap<String, String>(3);

		header.put("x-client-id", "android");
		header.put("accept-language", InternationalizationUtil
				.changeLocale(app.getStrLocale()));
		header.put("x-client-version", app.version);
		// A logged-on user is required here, because getCurrentUser() is dereferenced.
		map.put("access_token", app.getCurrentUser().access_token);
		map.put("accountnumber", number);

		final AsyncTaskService at = new AsyncTaskService(app, context, true,
				ConstService.URL_BILL_DETAIL, header, map, new AsyncTaskService.AsyCallback() {

					@Override
					public void successCallback(String json) {
						try {
							// Clearing first keeps bills from an earlier account out of the pager.
							bills.clear();
							bills.addAll(JsonService.getBillListFromJson(json,
									number));
							Log.e("bills.size()",
									Integer.toString(bills.size()));
							// For example, a reply with 3 bills shows the pager with 3 indicators,
							// while a reply with none shows the b_null layout and leaves the pager
							// hidden.
							if (bills.size() != 0) {
								frameLayout.setVisibility(View.VISIBLE);
								relativeLayout.setVisibility(View.GONE);
								getPageControl();
								trunPage();
							} else {
								frameLayout.setVisibility(View.GONE);
								relativeLayout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A reply that cannot be parsed is handled like an empty one.
							e.printStackTrace();
							frameLayout.setVisibility(View.GONE);
							relativeLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void hideDialog() {
						hideHoldLoading();
					}

					@Override
					public void showErrMsg(String msg) {
					}
				});
		// The loading overlay is shown before execute, so it is already up when hideDialog is
		// called.
		showHoldLoading();
		at.execute();
	}

	private void trunPage() {
		// The adapter is built and bound once; later replies only notify it of changes and jump
		// back to the first page.
		if (billDetailPageAdapter == null) {
			billDetailPageAdapter = new BillDetailPageAdapter(fm, bills);
			vp.setAdapter(billDetailPageAdapter);
			vp.setOnPageChangeListener(new MyListeners());
			vp.setCurrentItem(0);
		} else {
			billDetailPageAdapter.notifyDataSetChanged();
			vp.setCurrentItem(0);
		}
	}

	protected void getPageControl() {
		group = (ViewGroup) findViewById(R.id.viewGroup);
		group.removeAllViews();
		// The array is sized to every bill, but the loop stops at index 12, so with 15 bills only
		// slots 0 to 11 receive buttons.
		imageViews = new ImageButton[bills.size()];
		for (int i = 0, len = bills.size(); i < len; i++) {
			if (12 == i)
				break;
			imageView = new ImageButton(BillSummaryActivity.this);
			// Each indicator is 34 by 15 pixels.
			ViewGroup.LayoutParams pam = new ViewGroup.LayoutParams(34, 15);
			imageView.setLayoutParams(pam);

			imageViews[i] = imageView;
			// The first indicator uses the cycle drawable and the rest use cycle_ed, matching the
			// pager opening on page 0.
			imageViews[i]
					.setBackgroundResource(i == 0 ? R.drawable.cycle : R.drawable.cycle_ed);

			// Final copy of the index for the click listener, which jumps the pager to that page.
			final int j = i;

			imageView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vp.setCurrentItem(j);
				}
			});

			group.addView(imageViews[i]);
		}

	}

	@Override
	public void returnPrevious() {
		super.returnPrevious();
		frameLayout.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
	}

	public void returnToMainMenu() {
		super.returnToMainMenu();
		// Asks broadcast1 listeners to switch to the main menu fragment, identified by its tag.
		intent.putExtra("broadcast.fragment", MainMenuFragment.TAG);
		context.sendBroadcast(intent);
	}

	public void accController() {
		super.accController();
		intent.putExtra("broadcast.fragment", LogonFragment.TAG);
		context.sendBroadcast(intent);
		// Unlike goToLogin, this path also sets app.toLogon once the broadcast is sent.
		app.toLogon = true;
	}

	public void goToLogin() {
		intent.putExtra("broadcast.fragment", LogonFragment.TAG);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is added in onResume and removed here, so back-stack requests are handled
		// only while the activity is in the foreground.
		unregisterReceiver(myBBroadcastReciver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContextCompat.registerReceiver(this, myBBroadcastReciver, intentFilter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	protected void fragmentSelector() {
		// Adds the summary fragment under its tag the first time, or shows the one the fragment
		// manager already holds.
		if (billSummaryFragment == null) {
			billSummaryFragment = new BillSummaryFragment();
			ft.add(R.id.content, billSummaryFragment,
					BillSummaryFragment.TAG);
		} else {
			ft.show(billSummaryFragment);
		}
	}


	private class MyBBaseBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hk.gov.zalnomex.broadcast2")) {
				// A missing token defaults to 0, which gets handled only if it equals
				// I_BILL_SUMMARY_I.
				int token = intent.getIntExtra("broadcast.token",
						0);
				if (token == BillSummaryFragment.I_BILL_SUMMARY_I) {
					// The count is read once, one pop is queued per entry and the header is reset
					// after each; for example, 2 entries give two pops and two header resets.
					int cur = fm.getBackStackEntryCount();
					for (; cur > 0; cur--) {
						fm.popBackStack();
						headerManager();
					}
					frameLayout.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.GONE);
				}
			}

		}
	}

}
