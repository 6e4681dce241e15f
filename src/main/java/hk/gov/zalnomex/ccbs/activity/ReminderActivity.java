/*
 * Shows the reminder list fragment and, when an account is picked, fetches its reminders and pages
 * them in a ViewPager with up to twelve dot buttons. An empty or unparsable result shows the empty
 * panel. Before the request it announces the reminder fragment on broadcast1, and after a
 * non-empty result it tells the main menu the login state on broadcast2. A receiver active between
 * onResume and onPause unwinds the back stack on the reminder token.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import hk.gov.zalnomex.adapter.ReminderDetailPageAdapter;
import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.ReminderFragment;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.model.Reminder;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ReminderActivity extends BaseFragmentActivity implements GetDetail{
	private ViewGroup group;
	private ViewPager vp;
	private ImageButton imageView;
	private ReminderFragment reminderFragment;
	private FrameLayout frameLayout;
	private RelativeLayout relativeLayout;
	private ReminderDetailPageAdapter reminderDetailAdapter;
	/**
	 * Null until the first successful reply. After that the same list is cleared and refilled,
	 * since the page adapter is built on it.
	 */
	private ArrayList<Reminder> reminders;
	private Intent intent;
	private IntentFilter intentFilter;
	private MyRBaseBroadcastReciver myRBroadcastReciver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		app.addActivity(this);
		initFragment();
		// The reminder title is pushed here rather than in initFragment, because goToDetailPage
		// re-runs initFragment before pushing the detail title.
		headerView.nextPage(R.string.reminder);
		ft = fm.beginTransaction();
		fragmentSelector();
		ft.commitAllowingStateLoss();
		// The detail pages stay hidden until a detail load succeeds.
		frameLayout.setVisibility(View.GONE);
		intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast1");
		intentFilter = new IntentFilter();
		intentFilter.addAction("hk.gov.zalnomex.broadcast2");
		myRBroadcastReciver = new MyRBaseBroadcastReciver();
	
	}
	
	/**
	 * Re-reads the views and fragment and re-initialises the header. Called again by
	 * goToDetailPage, so it pushes no title of its own.
	 */
	private void initFragment() {
		fm = getSupportFragmentManager();
		reminderFragment = (ReminderFragment) fm.findFragmentByTag(ReminderFragment.TAG);
		vp = (ViewPager) findViewById(R.id.r_viewpager);
		frameLayout = (FrameLayout) findViewById(R.id.r_frame);
		relativeLayout = (RelativeLayout) findViewById(R.id.r_null);
		headerView = (HeaderView) findViewById(R.id.hv_reminder);
		headerView.initHeaderView(width, app, this);
	}

	@Override
	public void headerManager() {
		super.headerManager();
		headerView.clearPreStack();
		headerView.nextPage(R.string.reminder);
	}
	private void getPageControl() {
		group = (ViewGroup) findViewById(R.id.viewGroup);
		group.removeAllViews();
		// The array matches the list size but only the first 12 slots get buttons; with 20
		// reminders, slots 12 to 19 stay null.
		imageViews = new ImageButton[reminders.size()];
		for (int i = 0, j = reminders.size(); i < j; i++) {
			if (12 == i) {
				break;
			} else {
				imageView = new ImageButton(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(34, 15));
				imageViews[i] = imageView;
				// The first dot gets the cycle drawable to mark page 0, the page turnPage selects.
				imageViews[i].setBackgroundResource((i == 0) ? R.drawable.cycle : R.drawable.cycle_ed);
				final int finalI = i;
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						vp.setCurrentItem(finalI);
					}
				});
				group.addView(imageViews[i]);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so broadcasts are handled only while in the
		// foreground.
		unregisterReceiver(myRBroadcastReciver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within this app.
		androidx.core.content.ContextCompat.registerReceiver(this, myRBroadcastReciver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void accController() {
		super.accController();
		intent.putExtra("broadcast.fragment", LogonFragment.TAG);
		context.sendBroadcast(intent);
		app.toLogon = true;
	}

	@Override
	public void goToLogin() {
		intent.putExtra("broadcast.fragment", LogonFragment.TAG);
		context.sendBroadcast(intent);
	}

	@Override
	public void returnPrevious() { 
		// After the base back handling, both the detail pages and the empty panel are hidden.
		super.returnPrevious();	
		frameLayout.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
	}

	@Override
	public void returnToMainMenu() {
		super.returnToMainMenu();
		intent.putExtra("broadcast.fragment", MainMenuFragment.TAG);
		context.sendBroadcast(intent);
	}

	@Override
	public void goToDetailPage(final String number) {
		// The shared broadcast1 intent is reused, and this overwrites any earlier
		// broadcast.fragment extra.
		intent.putExtra("broadcast.fragment", ReminderFragment.TAG);
		sendBroadcast(intent);
		initFragment();
		headerView.nextPage(R.string.reminder_detail);
		// Hides the empty panel while the request runs; the callback decides which panel to show.
		relativeLayout.setVisibility(View.GONE);
		hideFragment(reminderFragment);
		HashMap<String, String> params = new HashMap<String, String>(3);
		HashMap<String, String> header = new HashMap<String, String>(3);
		header.put("x-client-id", "android");
		header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
		header.put("x-client-version", app.version);
		params.put("access_token", app.getCurrentUser().access_token);
		params.put("accountnumber", number);
		AsyncTaskService service = new AsyncTaskService(app, context, true, ConstService.URL_REMINDER_DETAIL, header, params, new AsyncTaskService.AsyCallback() {
			
			@Override
			public void successCallback(String str) {
				try {
					if (reminders == null) {
						reminders =new ArrayList<Reminder>();
					}else{
						reminders.clear();
					}
					reminders.addAll(JsonService.getReminderListFromJson(str, number));
					if (reminders.size()!=0) {
						// The main menu is told the login state only when reminders came back;
						// empty or unparsable results skip it.
						sendBroadcastMainMenu();
						frameLayout.setVisibility(View.VISIBLE);
						relativeLayout.setVisibility(View.GONE);
						// Dots are rebuilt from the refilled list before the adapter is created or
						// notified, so both match the new size.
						getPageControl();
						turnPage();
					}else {
						frameLayout.setVisibility(View.GONE);
						relativeLayout.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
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
			public void showErrMsg(String err) {
				
			}
		});
		// The loading indicator is shown before the request starts and is hidden by the hideDialog
		// callback.
		showHoldLoading();
		service.execute();
		
	}
	/**
	 * Tells the main menu whether the user is logged in (token 36) or not (token 37).
	 */
	private void sendBroadcastMainMenu() {
		Intent intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast2");
		 // A non-null access token counts as logged in; the token value itself is not checked.
		 if (app.getCurrentUser().access_token != null) {
			intent.putExtra("broadcast.token", LogonFragment.I_LOGON_ED_I);
			app.sendBroadcast(intent);
		} else {
			intent.putExtra("broadcast.token", LogonFragment.I_LOGON_ERR_I);
			app.sendBroadcast(intent);
		}
	}
	private void turnPage() {
		// The adapter and page listener are created only on first use; later calls just notify,
		// since the shared list was refilled in place.
		if (reminderDetailAdapter == null ) {
			reminderDetailAdapter = new ReminderDetailPageAdapter(fm, reminders);
			vp.setAdapter(reminderDetailAdapter);
			vp.setOnPageChangeListener(new MyListeners());
			vp.setCurrentItem(0);
		}else
		{
			reminderDetailAdapter.notifyDataSetChanged();
			vp.setCurrentItem(0);
		}
		
	}
	protected void fragmentSelector() {
		if (reminderFragment == null) {
			reminderFragment = new ReminderFragment();
			// Unlike the other activities, this fragment goes into the r_content container.
			ft.add(R.id.r_content, reminderFragment, ReminderFragment.TAG);
		} else {
			ft.show(reminderFragment);
		}
	}
	
	private class MyRBaseBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("hk.gov.zalnomex.broadcast2")) {
				int num = intent.getIntExtra("broadcast.token", 0);
				// Token 34: unwind the detail pages back to the reminder list
				if (num==ReminderFragment.I_REMINDER_I) {
					// Pops once per entry counted at the start, resetting the header after each
					// pop. For example, 2 entries give 2 pops and 2 header resets.
					for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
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
