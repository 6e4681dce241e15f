/*
 * Hosts eight tab pages, each a child activity inside a TabHost, and runs the iAM Smart login
 * flows that come back into the app as intent extras or deep-link URIs. onCreate restores the
 * session token from the AndroidUtil XML store, builds the tabs and, after 800 ms timers,
 * broadcasts the logon state on the "broadcast2" and "broadcast3" actions. onResume reads the
 * incoming CODE/STATE extras or URI path and starts one of several request chains, then registers
 * both receivers, which onPause unregisters while saving the districts, the user and the current
 * tab. A successful chain ends in mblIamSmartLogon: either authCallBack returns "login", or a
 * profile request (requestProfile, or requestProfileSameDevice for CHECK_LOGIN) is answered with
 * "login". mblIamSmartLogon stores the returned token. The request methods share the header, param
 * and params fields, and each replaces them when it starts.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;

import hk.gov.zalnomex.base.BaseGroupActivity;
import hk.gov.zalnomex.ccbs.R;
import hk.gov.zalnomex.fragment.BillSummaryFragment;
import hk.gov.zalnomex.fragment.CofcFragment;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.MainSubConcernedDistrictsFragment;
import hk.gov.zalnomex.fragment.OtherFunctionsFragment;
import hk.gov.zalnomex.fragment.PaymentFragment;
import hk.gov.zalnomex.fragment.ReminderFragment;
import hk.gov.zalnomex.fragment.SettingFragment;
import hk.gov.zalnomex.fragment.WaterSuspensionFragment;
import hk.gov.zalnomex.model.IAMSmart;
import hk.gov.zalnomex.model.Reader;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and context fields used throughout are not declared here, so they are inherited from
 * BaseGroupActivity; getLocalActivityManager, showHoldLoading and hideHoldLoading are also used
 * from that superclass.
 */
public class MainTabActivity extends BaseGroupActivity {
	private TabHost tabHost;
	/**
	 * intent always goes out with action "broadcast2" and intentLogon with "broadcast3"; both are
	 * reused for every send, so an extra put once stays on later sends until the same key is
	 * overwritten.
	 */
	private Intent intent,intentLogon;
	private MyCFBroadcastReciver myBroadcastReciver;
	/**
	 * Starts empty in initBroadcast; onResume adds the locale-change and "broadcast1" actions
	 * before registering both receivers with it.
	 */
	private IntentFilter filter;
	/**
	 * Holds the string resource id of the selected page (such as R.string.main_menu), not a tab
	 * index; the initial 0 matches none of them, so the first tap on the main menu tab takes the
	 * switching branch.
	 */
	private int CURRENT_TAB = 0;
	/**
	 * Indicator views from findTabView; tabN ends up at TabWidget position N-1 because initTab
	 * adds them in that order (tab2 is other functions, tab4 payment, tab8 setting).
	 */
	private RelativeLayout tab1,tab2,tab3,tab4,tab5,tab6,tab7,tab8;
	/**
	 * Badge images inside the reminder and water suspension indicators, shown or hidden by the
	 * "read" and "null_read" broadcasts.
	 */
	private ImageView reminderImg,waterDis,waterCase,rightArrow;
	/**
	 * Set by onNewIntent so that the onResume that follows skips a second refreshPage, then
	 * cleared there.
	 */
	private boolean isRefreshed = false;
	private LogonFragment logonFragment;
	/**
	 * The error strings keep the last English and Chinese error texts taken from an "error"
	 * response.
	 */
	String getAlertMessageEng, getAlertMessageChi, getAlertMessageSc, getErrorMessageEng, getErrorMessageZh,getErrorMessageSc;
	private int showAlertDialogCount = 0;
    /**
     * Lets authCallBack run at most once per activity instance for codes that arrive as CODE
     * extras.
     */
    private int AuthCallStage  = 0;
	private int GetIamSmartQrcode = 0;
	/**
	 * Counts runs of the restoring timer task in onCreate, so the LogonFragment.TAG extra is added
	 * only on its first run.
	 */
	private int showDialogCount = 0;
	boolean isAlertShown = false;

	/**
	 * Shared request maps: every request method assigns fresh maps before building its
	 * AsyncTaskService, and callbacks that touch param see whatever map the field holds when they
	 * run.
	 */
	private HashMap<String, String> header;
    private HashMap<String, String> param;
    private HashMap<String, String> params;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("mainTab", "onCreate()");
		// Registers this activity with the application object, and app.isVisible 0 marks it as in
		// the foreground (onPause sets 1, onDestroy 2).
		app.addActivity(this);
		app.isVisible = 0;
		setContentView(R.layout.activity_main_tab);
		// Applies the stored locale to the application context so the strings set on the tab
		// indicators below use it.
		app.setStrLocale();
        InternationalizationUtil.setLanguage(getApplicationContext(), app.getStrLocale());
		// Order matters: the intents must exist before the timers below use them, and findTabView
		// must create tabHost and tab1..tab8 before initTab adds the specs.
		initBroadcast();
		findTabView();
		findArrowView();
		Log.e("isInstalled========>", Boolean.toString(isPackageInstalled(context.getPackageManager())));

		// The status flag is consumed once: it is reset here, so only the first creation after it
		// was set tries to restore the stored token.
		if (app.getCurrentUser().status) {
			app.getCurrentUser().status = false;
			TimerTask task;
			// Reads the saved access_token from the XML-backed store; the map is captured by the
			// timer task below.
			final Map param = AndroidUtil.getMessagefromXML(this, null,
					"access_token");
			// No saved token and no language change in progress: after 800 ms, broadcast the
			// logout string id as "broadcast.token".
			if (param.get("access_token") == null && !app.setLanguage) {
				task = new TimerTask() {
					@Override
					public void run() {
						intent.putExtra("broadcast.token",
								R.string.logon_logout);
						context.sendBroadcast(intent);
						if (app.firstLaunch) {
							app.firstLaunch = false;
						}
					}
				};
				// Each Timer runs its task on its own background thread, so these broadcasts are
				// sent off the main thread after an 800 ms delay.
				Timer timer = new Timer();
				timer.schedule(task, 800);
			} else {
				// Also taken when no token is stored but setLanguage is true; then access_token
				// becomes null and I_LOGON_ED is still broadcast.
				task = new TimerTask() {
					@Override
					public void run() {
						app.getCurrentUser().access_token = (String) param
								.get("access_token");
						intent.putExtra("broadcast.token", LogonFragment.I_LOGON_ED);
						context.sendBroadcast(intent);
						// On the first run the LogonFragment.TAG extra is added and sent again;
						// because extras stay on the shared intent, later sends of intent carry it
						// too.
						if( showDialogCount == 0) {
							intent.putExtra("broadcast.fragment", LogonFragment.TAG);
							context.sendBroadcast(intent);
						}
						showDialogCount++;
					}
				};
				Timer timer = new Timer();
				timer.schedule(task, 800);
			}
		}

		else {
			// Not a fresh start: report I_LOGON_ERR when no token is held in memory, otherwise
			// I_LOGON_ED.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					intent.putExtra("broadcast.token", (app.getCurrentUser().access_token == null)?
							LogonFragment.I_LOGON_ERR : LogonFragment.I_LOGON_ED);
					context.sendBroadcast(intent);
				}
			};
			Timer timer = new Timer();
			timer.schedule(task, 800);
		}

		// Independent of the branch above: when a language change is in progress, tell broadcast3
		// listeners with the language1 id after 800 ms.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (app.setLanguage) {
					intentLogon.putExtra("broadcast.fragment",
							R.string.language1);
					context.sendBroadcast(intentLogon);
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 800);

		initTab();
		// Selects the main menu page at position 0 after all specs exist; CURRENT_TAB stays 0
		// until a tap or broadcast updates it.
		tabHost.setCurrentTab(0);
	}

    private void findArrowView() {
		rightArrow = (ImageView)findViewById(R.id.arrowRight);
	}

	/**
	 * The action strings must match the receivers that listen for them; the filter stays without
	 * actions until onResume fills it.
	 */
	private void initBroadcast() {
		intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast2");
		intentLogon = new Intent();
		intentLogon.setAction("hk.gov.zalnomex.broadcast3");
		filter = new IntentFilter();

	}

	/**
	 * Builds the eight page intents; every page except the main menu carries
	 * FLAG_ACTIVITY_CLEAR_TOP. The addTab order fixes the widget positions the click listeners
	 * use: 0 main menu, 1 other functions, 2 bill summary, 3 payment, 4 water suspension, 5
	 * reminder, 6 cofc, 7 setting.
	 */
	private void initTab() {
		Intent intent1 = new Intent(this, MainMenuActivity.class);
		Intent intent2 = new Intent(this, BillSummaryActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent3 = new Intent(this, ReminderActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent4 = new Intent(this, WaterSuspensionActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent5 = new Intent(this, SettingActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent6 = new Intent(this, PaymentActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent7 = new Intent(this, CofcActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent intent8 = new Intent(this, OtherFunctionsActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Fragment TAG constants serve as tab tags; refreshPage, the listeners and
		// MyCFBroadcastReciver select pages by these same tags, so they must stay unique.
		TabHost.TabSpec tab1Spec = tabHost.newTabSpec(MainMenuFragment.TAG);
		tab1Spec.setIndicator(tab1);
		tab1Spec.setContent(intent1);
		tabHost.addTab(tab1Spec);

		// The second position shows the other functions page (intent8) with the plumbing indicator
		// tab2.
		TabHost.TabSpec tab2Spec = tabHost.newTabSpec(OtherFunctionsFragment.TAG);
		tab2Spec.setIndicator(tab2);
		tab2Spec.setContent(intent8);
		tabHost.addTab(tab2Spec);

		TabHost.TabSpec tab3Spec = tabHost.newTabSpec(BillSummaryFragment.TAG);
		tab3Spec.setIndicator(tab3);
		tab3Spec.setContent(intent2);
		tabHost.addTab(tab3Spec);

        TabHost.TabSpec tab4Spec = tabHost.newTabSpec(PaymentFragment.TAG);
        tab4Spec.setIndicator(tab4);
        tab4Spec.setContent(intent6);
        tabHost.addTab(tab4Spec);

		TabHost.TabSpec tab5Spec = tabHost.newTabSpec(WaterSuspensionFragment.TAG);
		tab5Spec.setIndicator(tab5);
		tab5Spec.setContent(intent4);
		tabHost.addTab(tab5Spec);

		TabHost.TabSpec tab6Spec = tabHost.newTabSpec(ReminderFragment.TAG);
		tab6Spec.setIndicator(tab6);
		tab6Spec.setContent(intent3);
		tabHost.addTab(tab6Spec);

		TabHost.TabSpec tab7Spec = tabHost.newTabSpec(CofcFragment.TAG);
		tab7Spec.setIndicator(tab7);
		tab7Spec.setContent(intent7);
		tabHost.addTab(tab7Spec);

		TabHost.TabSpec tab8Spec = tabHost.newTabSpec(SettingFragment.TAG);
		tab8Spec.setIndicator(tab8);
		tab8Spec.setContent(intent5);
		tabHost.addTab(tab8Spec);

		// Every indicator gets a quarter of the screen width so four fit at once and the
		// HorizontalScrollView scrolls the rest; for example a 1080 px screen gives 270 px per
		// tab, and eight tabs span 2160 px.
		Point window = new Point();
		getWindowManager().getDefaultDisplay().getSize(window);
		int screenWidth = window.x;
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = screenWidth / 4;
		}

		// Setting these listeners replaces the TabWidget's own click handling, so a tap switches
		// pages only through setCurrentTabByTag here; while app.rockBar is true every tab tap is
		// ignored.
		tabHost.getTabWidget().getChildAt(0)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						if (!app.rockBar) {
							// A tap on another page switches to the menu; a tap while the menu is
							// already current broadcasts I_MAIN_MENU_I instead.
							if (R.string.main_menu != CURRENT_TAB) {
								// app.start and app.end keep the times of the last two page
								// switches, shifting the previous end into start.
								app.start = app.end;
								app.end = System.currentTimeMillis();
								app.rockDialog = false;
								CURRENT_TAB = R.string.main_menu;
								tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
							} else {
                                // Holds rockDialog true for 300 ms; onPostExecute runs on the main
                                // thread and clears it, while the broadcast below is sent right
                                // away.
                                app.rockDialog = true;
                                // disable press menu button for 0.3s
                                new AsyncTask<Void, Integer, String>() {
                                    @Override
                                    protected String doInBackground(Void... params) {
                                        try {
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        super.onPostExecute(s);
                                        app.rockDialog = false;
                                    }
                                }.execute();
                                intent.putExtra("broadcast.token", MainMenuFragment.I_MAIN_MENU_I);
                                context.sendBroadcast(intent);
                            }
						}
					}
				});

		// Position 2, bill summary. Leaving the main menu sets rockDialog true, which stops
		// mblIamSmartLogon from showing its alert; a second tap on the current page broadcasts
		// I_BILL_SUMMARY_I.
		tabHost.getTabWidget().getChildAt(2)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						if (!app.rockBar) {
							if (CURRENT_TAB == R.string.main_menu) {
								app.rockDialog = true;
							}
							if (R.string.bill_summary != CURRENT_TAB) {
								app.start = app.end;
								app.end = System.currentTimeMillis();
								CURRENT_TAB = R.string.bill_summary;
								tabHost.setCurrentTabByTag(BillSummaryFragment.TAG);
							} else {
								intent.putExtra("broadcast.token", BillSummaryFragment.I_BILL_SUMMARY_I);
								context.sendBroadcast(intent);
							}
						}
					}
				});

		// Position 5, reminder; a repeated tap broadcasts I_REMINDER_I.
		tabHost.getTabWidget().getChildAt(5)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						if (!app.rockBar) {
							if (R.string.main_menu == CURRENT_TAB) {
								app.rockDialog = true;
							}
							if (R.string.reminder != CURRENT_TAB) {
								app.start = app.end;
								app.end = System.currentTimeMillis();
								CURRENT_TAB = R.string.reminder;
								tabHost.setCurrentTabByTag(ReminderFragment.TAG);
							} else {
								intent.putExtra("broadcast.token", ReminderFragment.I_REMINDER_I);
								context.sendBroadcast(intent);
							}
						}
					}
				});

		// Position 4, water suspension; a repeated tap broadcasts I_WATER_SUSPENSION_I.
		tabHost.getTabWidget().getChildAt(4)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						if (!app.rockBar) {
							if (R.string.main_menu == CURRENT_TAB) {
								app.rockDialog = true;
							}
							if (R.string.water_suspension != CURRENT_TAB) {
								app.start = app.end;
								app.end = System.currentTimeMillis();
								CURRENT_TAB = R.string.water_suspension;
								tabHost.setCurrentTabByTag(WaterSuspensionFragment.TAG);
							} else {
								intent.putExtra("broadcast.token", WaterSuspensionFragment.I_WATER_SUSPENSION_I);
								context.sendBroadcast(intent);
							}
						}
					}
				});

		// Position 7, setting; a repeated tap only logs.
		tabHost.getTabWidget().getChildAt(7)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						if (!app.rockBar) {
							if (CURRENT_TAB == R.string.main_menu) {
								app.rockDialog = true;
							}
							if (R.string.setting != CURRENT_TAB) {
								app.start = app.end;
								app.end = System.currentTimeMillis();
								CURRENT_TAB = R.string.setting;
								tabHost.setCurrentTabByTag(SettingFragment.TAG);
							} else {
								Log.e("555", "else");
							}
						}
					}
				});

		// Position 6, cofc; a repeated tap only logs.
		tabHost.getTabWidget().getChildAt(6)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						if (!app.rockBar) {
							if (CURRENT_TAB == R.string.main_menu) {
								app.rockDialog = true;
							}
							if (R.string.cofc != CURRENT_TAB) {
								app.start = app.end;
								app.end = System.currentTimeMillis();
								CURRENT_TAB = R.string.cofc;
								tabHost.setCurrentTabByTag(CofcFragment.TAG);
							} else {
								Log.e("666", "else");
							}
						}

					}
				});

		// Position 1, other functions; a repeated tap only logs.
		tabHost.getTabWidget().getChildAt(1)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						if (!app.rockBar) {
							if (CURRENT_TAB == R.string.main_menu) {
								app.rockDialog = true;
							}
							if (R.string.other_functions != CURRENT_TAB) {
								app.start = app.end;
								app.end = System.currentTimeMillis();
								CURRENT_TAB = R.string.other_functions;
								tabHost.setCurrentTabByTag(OtherFunctionsFragment.TAG);
							} else {
								Log.e("777", "else");
							}
						}
					}
				});

		// Position 3, payment; a repeated tap broadcasts I_PAYMENT_I.
		tabHost.getTabWidget().getChildAt(3)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						if (!app.rockBar) {
							if (CURRENT_TAB == R.string.main_menu) {
								app.rockDialog = true;
							}
							if (R.string.payment != CURRENT_TAB) {
								Log.e("payment tab on click","true");
								app.start = app.end;
								app.end = System.currentTimeMillis();
								CURRENT_TAB = R.string.payment;
								tabHost.setCurrentTabByTag(PaymentFragment.TAG);
							} else {
								Log.e("payment tab on click","else");
								intent.putExtra("broadcast.token", PaymentFragment.I_PAYMENT_I);
								context.sendBroadcast(intent);
							}
						}
					}
				});
	}

	private void findTabView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup with the LocalActivityManager is what lets the specs use activity intents as
		// content.
		tabHost.setup();
		tabHost.setup(this.getLocalActivityManager());
		InternationalizationUtil.setLanguage(tabHost.getContext(),
				app.getStrLocale());

		// Walks a fixed layout path: tabhost child 0 is a LinearLayout, its child 1 a
		// RelativeLayout, then a HorizontalScrollView whose child 0 is the TabWidget; changing
		// activity_main_tab breaks these casts with ClassCastException.
		LinearLayout l = (LinearLayout) tabHost.getChildAt(0);
		RelativeLayout r = (RelativeLayout) l.getChildAt(1);
		HorizontalScrollView h = (HorizontalScrollView) r.getChildAt(0);
		TabWidget tabs = (TabWidget) h.getChildAt(0);

		// tab1
		tab1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		// In tab_indicator, child 0 is the icon and child 1 the title; children 2 and 3 are the
		// badges used only by the reminder and water tabs.
		TextView tab1title = (TextView) tab1.getChildAt(1);
		ImageView tab1i = (ImageView) tab1.getChildAt(0);
		tab1i.setBackgroundResource(R.drawable.main_menu_selector);
		tab1title.setText(R.string.main_menu);

		// tab3
		tab3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		TextView tab3title = (TextView) tab3.getChildAt(1);
		ImageView tab3i = (ImageView) tab3.getChildAt(0);
		tab3i.setBackgroundResource(R.drawable.bill_summary_selector);
		tab3title.setText(R.string.bill_summary);

		// tab6
		tab6 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		// The reminder badge is child 3 of its indicator.
		reminderImg = (ImageView) tab6.getChildAt(3);
		reminderImg.setBackgroundResource(R.drawable.warning);
		TextView tab6title = (TextView) tab6.getChildAt(1);
		ImageView tab6i = (ImageView) tab6.getChildAt(0);
		tab6i.setBackgroundResource(R.drawable.reminder_selector);
		tab6title.setText(R.string.reminder_m);

		// tab5
		tab5 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		// The water suspension indicator has two badges: child 3 for cases and child 2 for
		// districts.
		waterCase = (ImageView) tab5.getChildAt(3);
		waterCase.setBackgroundResource(R.drawable.water);
		waterDis = (ImageView) tab5.getChildAt(2);
		TextView tab5title = (TextView) tab5.getChildAt(1);
		ImageView tab5i = (ImageView) tab5.getChildAt(0);
		tab5i.setBackgroundResource(R.drawable.water_suspension_selector);
		tab5title.setText(getResources().getString(R.string.water_suspension));

		// tab8
		tab8 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		TextView tab8title = (TextView) tab8.getChildAt(1);
		ImageView tab8i = (ImageView) tab8.getChildAt(0);
		tab8i.setBackgroundResource(R.drawable.setting_selector);
		tab8title.setText(getResources().getString(R.string.setting));

		// tab7
		tab7 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		TextView tab7title = (TextView) tab7.getChildAt(1);
		ImageView tab7i = (ImageView) tab7.getChildAt(0);
		tab7i.setBackgroundResource(R.drawable.cofc_selector);
		tab7title.setText(getResources().getString(R.string.cofc_tab));

		// tab2
		tab2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		TextView tab2title = (TextView) tab2.getChildAt(1);
		ImageView tab2i = (ImageView) tab2.getChildAt(0);
		tab2i.setBackgroundResource(R.drawable.plumbing_selector);
		tab2title.setText(getResources().getString(R.string.plumbing_tab));

		//tab4
		tab4 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabs, false);
		TextView tab4title = (TextView) tab4.getChildAt(1);
		ImageView tab4i = (ImageView) tab4.getChildAt(0);
		tab4i.setBackgroundResource(R.drawable.payment_selector);
		tab4title.setText(getResources().getString(R.string.payment));

	}

    @Override
    protected void onResume() {
        super.onResume();

		Log.e("onResume======>","onResume call in MainTab");

		// Taken before the null check below.
		Uri data = getIntent().getData();

		// Three sources are checked in order: CODE extras, a deep-link URI, or neither.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("CODE")){
			Log.e("getIntent=====>code" , getIntent().getExtras().getString("CODE"));
			Log.e("getIntent=====>state" , getIntent().getExtras().getString("STATE"));


			String strCode=getIntent().getExtras().getString("CODE");
			String strState=getIntent().getExtras().getString("STATE");


			String errorMessage = null;
			// CHECK_LOGIN starts the same-device profile request only when no token is held; with
			// a token it does nothing.
			if(strCode.equals("CHECK_LOGIN")){
				Log.e("CHECK_LOGIN", String.valueOf(app.getCurrentUser().access_token != null? false : true));
			    if(app.getCurrentUser().access_token == null){
					requestProfileSameDevice();
				}
			}else if(strCode.equals("D40000")){
					errorMessage = app.getString(R.string.D40000);
				} else if(strCode.equals("D40001")){
					errorMessage = app.getString(R.string.D40001);
				} else if(strCode.equals("D40002") ||
						 strCode.equals("D40003") ||
						 strCode.equals("D40004")){
					errorMessage = app.getString(R.string.D40002);
				}else if(strCode.equals("emptyCode") ||
						 strState.equals("emptyState")){
					errorMessage = "iAM Smart Error, Please try again or contact WSD Hotline";
				}else{
					// Any other code is exchanged through authCallBack, at most once per activity
					// instance.
					if(AuthCallStage == 0){
						Log.e("dialog call======>","dialog call");
						authCallBack(strCode, strState);
						AuthCallStage++;
					}
				}
			
				if (errorMessage != null) {
					AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
					builderSingle.setMessage(errorMessage);
					builderSingle.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builderSingle.show();
				}

				// Removing the extras keeps the next onResume from processing the same code again.
				getIntent().removeExtra("CODE");
				getIntent().removeExtra("STATE");
		}else if(data != null){
			Log.e("geturi==========>" , data == null?"uri is null":data.getPath());
			switch(getIntent().getData().getPath()){
				// Auth callback links carry CODE and STATE as query parameters; this path has no
				// AuthCallStage check.
				case "/esd/iamsmart/mbl/api/authcallback":
					String strCode = getIntent().getData().getQueryParameter("CODE");
					String strState = getIntent().getData().getQueryParameter("STATE");
					Log.e("The code is: ","" + strCode);
					Log.e("The state is: ","" + strState);
					authCallBack(strCode, strState);
					break;
				// Direct login: with a token held, the user must confirm before logout and a new
				// QR request; with no token the QR request starts at once.
				case "/esd/iamsmart/mbl/an/directLogin.do":
					Log.e("getIntent=>","Get Intent from iAM Smart");
					Log.e("getIntent==>",getIntent().toString());
					String getScopeData = getIntent().getData().getQueryParameter("scope");

					if(app.getCurrentUser().access_token != null){
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
						builderSingle.setMessage(app.getString(R.string.logoutExistSession))
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The logout callback clears the token only when its response
									// arrives, so the QR request built right after still sends the
									// current token.
									logout();
									getIamSmartQrcode(getScopeData);
								}
							})

							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builderSingle.show();
						}else{
							getIamSmartQrcode(getScopeData);
						}
					break;
				case "/esd/iamsmart/mbl/an":
					Log.e("onResume==>2 case Start", "App Link Call Back");
					Log.e("onResume==>2 case End", "App Link Call Back");
					break;
				default :
					Log.e("onResume======>default","unknown path");
			}
			// Clearing the data makes a later onResume take the final branch instead of repeating
			// the link.
			getIntent().setData(null);

		}else {
			Log.e("onResume======>else", "no Intent from iAM Smart");
		}

        // Both receivers share this filter, but mReceiver acts only on locale changes and
        // myBroadcastReciver only on "broadcast1".
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction("hk.gov.zalnomex.broadcast1");
        myBroadcastReciver = new MyCFBroadcastReciver();
        // Registration here must stay paired with unregistration in onPause, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; RECEIVER_NOT_EXPORTED keeps both receivers unreachable from other apps.
        androidx.core.content.ContextCompat.registerReceiver(this, myBroadcastReciver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        androidx.core.content.ContextCompat.registerReceiver(this, mReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        app.isVisible = 0;
        app.setStrLocale();

        InternationalizationUtil.setLanguage(getApplicationContext(),
                app.getStrLocale());
        Log.e(MainMenuFragment.TAG, "onResume()");
        // After onNewIntent already refreshed, this resume only clears the flag; otherwise a
        // "message" extra is applied once and removed.
        if (!isRefreshed) {
            if (getIntent() != null && getIntent().getStringExtra("message") != null) {
                refreshPage(getIntent());
                getIntent().removeExtra("message");
            }
        } else {
            isRefreshed = false;
        }
    }

	/**
	 * Asks the server for iAM Smart QR links for the given scope, then opens the app link when
	 * that app is installed, else the QR URL in a browser.
	 */
	private void getIamSmartQrcode(String scope) {
		header = new HashMap<String, String>(3);
		header.put("x-client-id", "android");
		header.put("x-client-version", app.version);

		param = new HashMap<String, String>(3);
		param.put("access_token", app.getCurrentUser().access_token);
		param.put("a_reg_id", app.getCurrentUser().deviceID);
		param.put("scope", scope);

		// Language code: en_US gives "en", zh_HK or zh_TW give "tc", any other locale (for example
		// zh_CN) gives "sc".
		String strLocale = app.getStrLocale();
		if (strLocale.equals("en_US")) {
			param.put("lang_code", "en");
		} else if (strLocale.equals("zh_HK") || strLocale.equals("zh_TW")) {
			param.put("lang_code", "tc");
		} else {
			param.put("lang_code", "sc");
		}

		// The loading dialog is closed either by successCallback or by hideDialog.
		final AlertDialog loading = new AlertDialog.Builder(context).create();
		loading.setMessage(this.app.getString(R.string.loading));
		loading.show();

		AsyncTaskService getQrCode = new AsyncTaskService(app, MainTabActivity.this,
				true,
				ConstService.URL_LOGON_IAMSMART,
				header,
				param,
				new AsyncTaskService.AsyCallback() {
			
					@Override
					public void successCallback(String response) {
							loading.dismiss();
	
							try {
								Log.e("qrCodeString=>" , "" + response);
								// Expects a "records" object with qrCodeAppLink and qrCodeUrl; any
								// getString on a missing key throws JSONException, which is only
								// printed, so nothing opens.
								JSONObject object = new JSONObject(response);
								JSONObject recordObj = object.getJSONObject("records");
								
								IAMSmart iamsmart = new IAMSmart();

								iamsmart.qrCodeAppLink=recordObj.getString("qrCodeAppLink");
								iamsmart.qrCodeUrl=recordObj.getString("qrCodeUrl");

								PackageManager pm = context.getPackageManager();

                                boolean isInstalled = isPackageInstalled(pm);
								if(isInstalled) {
                                    // app is installed, so proceed to start its intent
									Log.e("qrCodeAppLink========>", recordObj.getString("qrCodeAppLink"));
									Intent intent = new Intent(Intent.ACTION_VIEW);
									Log.e("qrBean========>", recordObj.getString("qrBean"));
                                    intent.setData(Uri.parse(iamsmart.qrCodeAppLink));
									startActivity(intent);
								}else{
									Log.e("qrCodeUrl==========>",recordObj.getString("qrCodeUrl"));
									Intent browserIntent = new Intent(Intent.ACTION_VIEW);
									browserIntent.setData(Uri.parse(iamsmart.qrCodeUrl));
									startActivity(browserIntent);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

					
					}
				
					@Override
					public void showErrMsg(String response) {
					}

                    @Override
                    public void hideDialog() {
                        loading.dismiss();
                        MainTabActivity.this.hideHoldLoading();
                    }
				});

		getQrCode.execute();
	}

	// get app link callback data
	private void authCallBack(String code, String state) {
		header = new HashMap<String, String>(0);

		param = new HashMap<String, String>(2);
		param.put("code", code);
		param.put("state", state);
		param.put("a_reg_id", app.getCurrentUser().deviceID);

		final AlertDialog loading = new AlertDialog.Builder(context).create();
		loading.setMessage(this.app.getString(R.string.loading));
		loading.show();

		AsyncTaskService getAuthCallBack = new AsyncTaskService(app, MainTabActivity.this,
				true,
				ConstService.URL_IAMSMART_AUTHCALLBACK,
				header,
				param,
				new AsyncTaskService.AsyCallback() {

					@Override
					public void successCallback(String response) {
						try{
						loading.dismiss();

						Log.e("authCallBack=====>" , "" + response);
						JSONObject object = new JSONObject(response);
						JSONObject recordObj = object.getJSONObject("records");

						IAMSmart iamsmart = new IAMSmart();
						iamsmart.action=recordObj.getString("action");

						switch (iamsmart.action){
							// An esdID that is empty or only whitespace is logged and no logon
							// follows.
							case "login":
								iamsmart.esdID=recordObj.getString("esdID");
								if(isNUll(iamsmart.esdID)){
									Log.e("Error Message","No ESD ID");
								}else{
									mblIamSmartLogon(iamsmart.esdID, recordObj);
								}
								break;

							// Shows the provide-data dialog; its only dialog button is labelled
							// with the cancel string and just closes it.
							case "getProfile":
								Log.e("tokenID----->", recordObj.getString("tokenID"));
								iamsmart.tokenID=recordObj.getString("tokenID");
								Log.e("tokenID=====>" , iamsmart.tokenID);
									final android.app.AlertDialog alert = new android.app.AlertDialog.Builder(context).create();
									LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									final View v = inflater.inflate(R.layout.fragment_provide_personal_data, null);
									final View title = inflater.inflate(R.layout.titlebar, null);
									final Button provide = (Button)v.findViewById(R.id.provide_data);

									alert.setCustomTitle(title);
									alert.setView(v);
									alert.setCanceledOnTouchOutside(false);

								alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								// With iAM Smart installed, the request opens that app and this
								// dialog is passed along; without it, this dialog closes and the
								// step dialog is passed, so the JMS success can dismiss it.
								provide.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Log.e("callRequestProfile===>", iamsmart.tokenID);
										// Disabling and greying the button prevents a second
										// profile request from the same dialog.
										provide.setEnabled(false);
										provide.setBackgroundColor(getResources().getColor(R.color.gray));

										PackageManager pm = context.getPackageManager();
										boolean isInstalled = isPackageInstalled(pm);
										if(isInstalled){
											requestProfile(iamsmart.tokenID, alert, true);
										}else{
											alert.dismiss();
											AlertDialog alert2 = callProvideStep();
											requestProfile(iamsmart.tokenID, alert2, false);
										}
									}
								});
									alert.show();

								break;

							// The message is chosen by locale: en_US uses errorMsg, zh_HK or zh_TW
							// use errorMsgZh, others use errorMsgSc when present and errorMsgZh
							// otherwise.
							case "error":
								IAMSmart iamsmart1 = new IAMSmart();
								iamsmart1.errorMsg = recordObj.getString("errorMsg");
								iamsmart1.errorMsgZh = recordObj.getString("errorMsgZh");
								getErrorMessageEng = iamsmart1.errorMsg;
								getErrorMessageZh = iamsmart1.errorMsgZh;
								isAlertShown = true;

								AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
								String strLocale = app.getStrLocale();

								if (strLocale.equals("en_US")) {
									Log.e("alertMessage===>eng", getErrorMessageEng);
									builderSingle.setMessage(getErrorMessageEng);
								} else if (strLocale.equals("zh_HK") || strLocale.equals("zh_TW")) {
									builderSingle.setMessage(getErrorMessageZh);
								} else {
									if(recordObj.has("errorMsgSc")){
										builderSingle.setMessage(recordObj.getString("errorMsgSc"));
									}else{
									  builderSingle.setMessage(getErrorMessageZh);
									}
								}

								builderSingle.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builderSingle.show();
								break;
							default:
								break;
						}

					} catch (JSONException e) {
							e.printStackTrace();
						}


					}

					// Shows the instruction dialog used when profile data is shared from another
					// device and returns it so the caller can close it later.
					private AlertDialog callProvideStep() {
						final android.app.AlertDialog inAlert = new android.app.AlertDialog.Builder(context).create();
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View v2 = inflater.inflate(R.layout.fragment_provide_step, null);
						final View title2 = inflater.inflate(R.layout.titlebar_step, null);

						inAlert.setCustomTitle(title2);
						inAlert.setView(v2);
						inAlert.setCanceledOnTouchOutside(false);

						inAlert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						inAlert.show();

						return inAlert;
					}

					@Override
					public void showErrMsg(String response) {
					}

					@Override
					public void hideDialog() {
						loading.dismiss();
						MainTabActivity.this.hideHoldLoading();
					}
				});

		getAuthCallBack.execute();
	}

	/**
	 * Logs on with an eSD id and the device id. On success it shows the alert text from recordObj,
	 * the earlier response passed in, rather than this response, then reads the token from this
	 * response and stores it in memory and in the XML store.
	 */
	private void mblIamSmartLogon(String esdId, final JSONObject recordObj){
		Log.e("mblIamSmartLogon===>111","call mblIamSmartLogon");
		param = new HashMap<String, String>();

		header = new HashMap<String, String>(3);
		header.put("x-client-id", "android");
		header.put("x-client-version", app.version);
		// accept-language comes from InternationalizationUtil.changeLocale applied to the app
		// locale.
		header.put("accept-language",InternationalizationUtil.changeLocale(app.getStrLocale()));

		param.put("user_id", esdId);
		Log.e("user_id======>",esdId);

		param.put("a_reg_id", app.getCurrentUser().deviceID);
		Log.e("a_reg_id======>",app.getCurrentUser().deviceID);

		final AlertDialog loading = new AlertDialog.Builder(context).create();
		loading.setMessage(this.app.getString(R.string.loading));
		loading.show();
		
		AsyncTaskService getMblIamSmartLogon = new AsyncTaskService(app, MainTabActivity.this,
				true,
				ConstService.URL_IAMSMART_LOGON,
				header,
				param,
				new AsyncTaskService.AsyCallback() {
			
					@Override
					public void successCallback(String response) {
						loading.dismiss();
						Log.e("mblIamSmartLogon===>222","call mblIamSmartLogon");
						Log.e("mblIamSmartLogon======>",  "response received");

						try {
							IAMSmart iamsmart = new IAMSmart();
							isAlertShown = true;
							AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
							String strLocale = app.getStrLocale();

							if (strLocale.equals("en_US")) {
								Log.e("alertMessage===>eng",recordObj.optString("alertMessage"));
								builderSingle.setMessage(recordObj.optString("alertMessage"));
							} else if (strLocale.equals("zh_HK") || strLocale.equals("zh_TW")) {
								builderSingle.setMessage(recordObj.optString("alertMessageZh"));
							} else {
								// For other locales alertMessageSc is used, falling back to
								// alertMessageZh, and to an empty string when both are missing.
								builderSingle.setMessage(recordObj.optString("alertMessageSc", recordObj.optString("alertMessageZh")));
							}

							builderSingle.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							// The alert is built but not shown while rockDialog is true.
							if(!app.rockDialog)
							builderSingle.show();

							// The shared param map is cleared and refilled so that only
							// access_token is written to the store here.
							param.clear();
							iamsmart = JsonService.getIamSmartToken(response);
							app.getCurrentUser().access_token = iamsmart.iamSmartToken;
							Log.e("access_token=====>",app.getCurrentUser().access_token != null ? "set" : "null");
							param.put("access_token", iamsmart.iamSmartToken);
							AndroidUtil.setMessageIntoXMl(app, param);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
					
					
					
					@Override
					public void showErrMsg(String response) {
						
					}

                    @Override
                    public void hideDialog() {
                        loading.dismiss();
                        MainTabActivity.this.hideHoldLoading();
                    }
				});

		getMblIamSmartLogon.execute();

	}


	/**
	 * First step of a profile request. startIntent true means same device: the device id goes as
	 * deviceToken and the returned appScheme is opened. With false, the returned requestMsgID and
	 * openID go to the JMS endpoint, whose answer is handled like authCallBack's login and error
	 * actions.
	 */
	private void requestProfile(String tokenID, final AlertDialog alert, final Boolean startIntent){
		header = new HashMap<String, String>();

		param = new HashMap<String, String>();

		params = new HashMap<String, String>();

		if(startIntent){
			param.put("deviceToken", app.getCurrentUser().deviceID);
		}
		param.put("tokenID", tokenID);

		Log.e("param====>", tokenID);
		
		AsyncTaskService getRequestProfile = new AsyncTaskService(app, MainTabActivity.this,
				true,
				ConstService.URL_IAMSMART_REQUEST_PROFILE,
				header,
				param,
				new AsyncTaskService.AsyCallback() {
	
					@Override
					public void successCallback(String response) {

						try {
							Log.e("requestProfile======>",  "" + response);
							JSONObject object = new JSONObject(response);
							JSONObject recordObj = object.getJSONObject("records");
							IAMSmart iamsmart = new IAMSmart();

							iamsmart.requestID=recordObj.getString("requestMsgID");
							iamsmart.openID=recordObj.getString("openID");
							iamsmart.appScheme=recordObj.getString("appScheme");

							// params holds the inputs for the JMS step and is filled before either
							// branch.
							params.put("requestID", iamsmart.requestID);
							params.put("openID", iamsmart.openID);
							params.put("a_reg_id", app.getCurrentUser().deviceID);

							if(startIntent){
								Log.e("Same device action","start intent");
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(iamsmart.appScheme));
								startActivity(intent);
							}else{
								Log.e("Diff device action","call JMS");
								// Built with the application context; its hideDialog does nothing,
								// so the passed dialog closes only in successCallback.
								AsyncTaskService requestProfileJMS = new AsyncTaskService(
										app,
										getApplicationContext(),
										true,
										ConstService.URL_IAMSMART_REQUEST_PROFILE_JMS,
										header,
										params,
										new AsyncTaskService.AsyCallback() {

											@Override
											public void successCallback(String jmsResponse) {
												alert.dismiss();
												try {
													Log.e("requestProfileJMS====>",  "" + jmsResponse);
													JSONObject jmsObject = new JSONObject(jmsResponse);
													JSONObject jmsRecordObj = jmsObject.getJSONObject("records");
													IAMSmart iamsmart = new IAMSmart();
													iamsmart.action=jmsRecordObj.getString("action");

													// Only "login" and "error" are handled; any other
													// action closes the dialog and does nothing more.
													switch (iamsmart.action){
														case "login":
															iamsmart.esdID=jmsRecordObj.getString("esdID");
															if(!(isNUll(iamsmart.esdID))){
																mblIamSmartLogon(iamsmart.esdID, jmsRecordObj);
															}else{
																Log.e("Error Message","No ESD ID");
															}
															break;

														case "error":
															IAMSmart iamsmart2 = new IAMSmart();
															iamsmart2.errorMsg = jmsRecordObj.getString("errorMsg");
															iamsmart2.errorMsgZh = jmsRecordObj.getString("errorMsgZh");
															getErrorMessageEng = iamsmart2.errorMsg;
															getErrorMessageZh = iamsmart2.errorMsgZh;
															isAlertShown = true;

															AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
															String strLocale = app.getStrLocale();

															// Same locale choice as in authCallBack: en_US, then
															// zh_HK or zh_TW, then errorMsgSc with errorMsgZh as
															// fallback.
															if (strLocale.equals("en_US")) {
																Log.e("alertMessage===>eng", getErrorMessageEng);
																builderSingle.setMessage(getErrorMessageEng);
															} else if (strLocale.equals("zh_HK") || strLocale.equals("zh_TW")) {
																builderSingle.setMessage(getErrorMessageZh);
															} else {
																if(jmsRecordObj.has("errorMsgSc")){
																	builderSingle.setMessage(jmsRecordObj.getString("errorMsgSc"));
																}else{
																	builderSingle.setMessage(getErrorMessageZh);
																}
															}

															builderSingle.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															});
															builderSingle.show();
															break;
													}

												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void showErrMsg(String jmsResponse) {
												Log.e("showErrMsg====>",  "" + jmsResponse);
											}

											@Override
											public void hideDialog() {
											}
										});
								requestProfileJMS.execute();
							}


						} catch (JSONException e) {
							e.printStackTrace();
						}


					}


            	
					@Override
					public void showErrMsg(String response) {
					}

                    @Override
                    public void hideDialog() {
                        MainTabActivity.this.hideHoldLoading();
                    }
				});

		getRequestProfile.execute();

	}

	// call requestProfileSameDevice
	private void requestProfileSameDevice() {
		Log.e("Same device action","requestProfileSameDevice");
			header = new HashMap<String, String>();
			param = new HashMap<String, String>();
			params = new HashMap<String, String>();

			params.put("deviceToken", app.getCurrentUser().deviceID);

			final AlertDialog loading = new AlertDialog.Builder(context).create();
			loading.setMessage(app.getString(R.string.loading));
			// The loading dialog cannot be dismissed by touching outside it; successCallback or
			// hideDialog closes it.
			loading.setCanceledOnTouchOutside(false);
			loading.show();

			AsyncTaskService requestProfileJMS = new AsyncTaskService(
					app,
					getApplicationContext(),
					true,
					ConstService.URL_IAMSMART_REQUEST_PROFILE_SAME_DEVICE,
					header,
					params,
					new AsyncTaskService.AsyCallback() {

						@Override
						public void successCallback(String jmsResponse) {
							try {
								loading.dismiss();
								Log.e("requestProfileJMS====>",  "" + jmsResponse);
								JSONObject jmsObject = new JSONObject(jmsResponse);
								JSONObject jmsRecordObj = jmsObject.getJSONObject("records");
								IAMSmart iamsmart = new IAMSmart();
								iamsmart.action=jmsRecordObj.getString("action");

								switch (iamsmart.action){
									case "login":
										iamsmart.esdID=jmsRecordObj.getString("esdID");
										if(!(isNUll(iamsmart.esdID))){
											mblIamSmartLogon(iamsmart.esdID, jmsRecordObj);
										}else{
											Log.e("Error Message","No ESD ID");
										}
										break;

									case "error":
										IAMSmart iamsmart2 = new IAMSmart();
										iamsmart2.errorMsg = jmsRecordObj.getString("errorMsg");
										iamsmart2.errorMsgZh = jmsRecordObj.getString("errorMsgZh");
										getErrorMessageEng = iamsmart2.errorMsg;
										getErrorMessageZh = iamsmart2.errorMsgZh;
										isAlertShown = true;

										AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
										String strLocale = app.getStrLocale();

										if (strLocale.equals("en_US")) {
											Log.e("alertMessage===>eng", getErrorMessageEng);
											builderSingle.setMessage(getErrorMessageEng);
										} else if (strLocale.equals("zh_HK") || strLocale.equals("zh_TW")) {
											builderSingle.setMessage(getErrorMessageZh);
										} else {
											if(jmsRecordObj.has("errorMsgSc")){
												builderSingle.setMessage(jmsRecordObj.getString("errorMsgSc"));
											}else{
												builderSingle.setMessage(getErrorMessageZh);
											}
										}

										builderSingle.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builderSingle.show();
										break;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void showErrMsg(String jmsResponse) {
							Log.e("showErrMsg====>",  "" + jmsResponse);
						}

						@Override
						public void hideDialog() {
							loading.dismiss();
						}
					});
			requestProfileJMS.execute();

		}

	/**
	 * isVisible 1 marks the activity as paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		app.isVisible = 1;
		unregisterReceiver(myBroadcastReciver);
		unregisterReceiver(mReceiver);
		// Saved before reading it back below, so the stored "tab" value equals CURRENT_TAB.
		app.setCurrentTab(CURRENT_TAB);
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>(3);
		// Saves the concerned districts and the current user as JSON, plus the tab id; if a
		// JSONException is thrown, the entries put before it are still written by
		// setMessageIntoXMl below.
		try {
			param.put(MainSubConcernedDistrictsFragment.TAG,
					gson.toJson(app.getAppInfo().getInfo().getDiscricts()));
			param.put("user_id", gson.toJson(app.getCurrentUser()));
			param.put("tab", String.valueOf(app.getCurrentTab()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidUtil.setMessageIntoXMl(app, param);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in the following onResume see this intent; isRefreshed then
		// stops onResume from refreshing a second time.
		setIntent(intent);
		refreshPage(intent);
		isRefreshed = true;
	}

	/**
	 * Applies a notification message code to the shared state, then selects the page for
	 * app.getCurrentTab(). With a null or "null" message the saved tab is reused as it is.
	 */
	private void refreshPage(Intent intent) {
		String message = intent.getStringExtra("message");
		Log.e(MainMenuFragment.TAG, "onNewIntent");
		if (message == null || message.equals("null")) {

		} else {
			Log.e(MainMenuFragment.TAG, "onNewIntent" + message);
			// BSRA selects reminder and BSNB the notice board; WSCA stores case_id; any other
			// message stores code as a district; both of these select water suspension.
			if ("BSRA".equals(message)) {
				app.setCurrentTab(R.string.reminder);
			} else if ("BSNB".equals(message)) {
				app.setCurrentTab(R.string.notice_board);
			} else {
				if (message.equals("WSCA")) {
					app.caseNum.setLength(0);
					// StringBuilder.append of a null String appends the four characters "null", so
					// a missing case_id or code leaves that text in the builder.
					app.caseNum.append(intent.getStringExtra("case_id"));
					Log.e("Case_id", app.caseNum.toString());
					app.distCode.setLength(0);
				} else {
					app.distCode.setLength(0);
					app.distCode.append(intent.getStringExtra("code"));
					Log.e("District", app.distCode.toString());
					app.caseNum.setLength(0);
				}
				app.setCurrentTab(R.string.water_suspension);
			}
		}

		CURRENT_TAB = app.getCurrentTab();
		if (CURRENT_TAB == R.string.main_menu) {
			app.rockDialog = false;
			tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
		} else if (CURRENT_TAB == R.string.bill_summary) {
			tabHost.setCurrentTabByTag(BillSummaryFragment.TAG);
		} else if (CURRENT_TAB == R.string.reminder) {
			// Selecting the main menu first forces a real page change, because TabHost ignores a
			// request for the page that is already current.
			tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
			tabHost.setCurrentTabByTag(ReminderFragment.TAG);
		}else if(CURRENT_TAB == R.string.payment){
			app.rockDialog = false;
			tabHost.setCurrentTabByTag(PaymentFragment.TAG);
		}
		else if (CURRENT_TAB == R.string.water_suspension) {
			tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
			tabHost.setCurrentTabByTag(WaterSuspensionFragment.TAG);
		} else if (CURRENT_TAB == R.string.notice_board) {
			tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
			CURRENT_TAB = R.string.main_menu;
			app.toLogon = true;
			intentLogon.putExtra("broadcast.fragment", R.string.notice_board);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					sendBroadcast(intentLogon);
				}
			};
			Timer timer = new Timer();
			timer.schedule(task, 300);
		} else if (CURRENT_TAB == R.string.provide_personal_data) {
			tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
			CURRENT_TAB = R.string.main_menu;
		}
	}

	/**
	 * Receives "broadcast1" and acts on the "broadcast.fragment" extra. That extra must be
	 * present. Unless it equals one of the fixed values checked first, it must have at least four
	 * characters, since substring(0, 4) is taken as a prefix.
	 */
	private class MyCFBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hk.gov.zalnomex.broadcast1")) {
				String whichFragment = intent
						.getStringExtra("broadcast.fragment");

				if (whichFragment.equals(MainMenuFragment.TAG)) {
					Log.e("", "MainMenu Broadcast Received");
					tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
					CURRENT_TAB = R.string.main_menu;

				} else if (whichFragment.equals(BillSummaryFragment.TAG)) {
					Log.e("", "BillSummary Broadcast Received");
					tabHost.setCurrentTabByTag(BillSummaryFragment.TAG);
					CURRENT_TAB = R.string.bill_summary;

				} else if (whichFragment.equals(SettingFragment.TAG)) {
					Log.e("", "Setting Broadcast Received");
					tabHost.setCurrentTabByTag(SettingFragment.TAG);
					CURRENT_TAB = R.string.setting;

				} else if (whichFragment.equals(CofcFragment.TAG)) {
					Log.e("", "C of C Broadcast Received");
					tabHost.setCurrentTabByTag(CofcFragment.TAG);
					CURRENT_TAB = R.string.cofc;

				} else if (whichFragment.equals(OtherFunctionsFragment.TAG)) {
					Log.e("", "Other Functions Broadcast Received");
					tabHost.setCurrentTabByTag(OtherFunctionsFragment.TAG);
					CURRENT_TAB = R.string.other_functions;

				} else if (whichFragment.equals(PaymentFragment.TAG)) {
					Log.e("", "Payment Broadcast Received");
					tabHost.setCurrentTabByTag(PaymentFragment.TAG);
					CURRENT_TAB = R.string.payment;

				} else if (whichFragment.equals(ReminderFragment.TAG)) {
					Log.e("", "Reminder Broadcast Received");
					tabHost.setCurrentTabByTag(ReminderFragment.TAG);
					CURRENT_TAB = R.string.reminder;

				} else if (whichFragment.equals(WaterSuspensionFragment.TAG)) {
					Log.e("", "WSMS Broadcast Received");
					tabHost.setCurrentTabByTag(WaterSuspensionFragment.TAG);
					CURRENT_TAB = R.string.water_suspension;

				} else if (whichFragment.equals(LogonFragment.TAG)) {
					Log.e("", "(2)Logon Fragment Broadcast Received from Setting Fragment");
                    Log.e("", "Logon Broadcast Received");
                    app.rockDialog = false;
                    tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
                    CURRENT_TAB = R.string.main_menu;
                    intentLogon.putExtra(
                            "broadcast.fragment",
                            LogonFragment.I_LOGON_ERR);
                    sendBroadcast(intentLogon);
                    Log.e("", "(3)Logon Fragment Broadcast Sent, Send to MainMenuActivity");

				} else if (whichFragment.equals(MainSubConcernedDistrictsFragment.TAG)) {
					tabHost.setCurrentTabByTag(MainMenuFragment.TAG);
					CURRENT_TAB = R.string.main_menu;
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							intentLogon.putExtra("broadcast.fragment",
									R.string.concerned);
							sendBroadcast(intentLogon);
						}
					};
					Timer timer = new Timer();
					timer.schedule(task, 150);
				} else if (whichFragment.equals("gcm")) {
					app.exitActivity();
				} else if (whichFragment.substring(0, 4).equals("BSRA")) {
					AndroidUtil.showSingleBtnDialog(MainTabActivity.this,
							whichFragment.substring(4, whichFragment.length()));
				} else if ( whichFragment.substring(0, 4).equals("BSNB")) {
					AndroidUtil.showSingleBtnDialog(MainTabActivity.this,
							whichFragment.substring(4, whichFragment.length()));
				} else if (whichFragment.substring(0, 4) .equals("WSDA")) {
					AndroidUtil.showSingleBtnDialog(MainTabActivity.this, whichFragment .substring(4, whichFragment.length()));
				} else if (whichFragment.substring(0, 4).equals("WSCA")) {
						AndroidUtil.showSingleBtnDialog(MainTabActivity.this, whichFragment .substring(4, whichFragment.length()));
				} else if (whichFragment.equals("null")) {
					app.exitActivity();
				} else if (whichFragment.equals("null_read")) {
					reminderImg.setVisibility(View.GONE);
						waterCase.setVisibility(View.GONE);
						waterDis.setVisibility(View.GONE);
				} else if (whichFragment.substring(0, 4).equals("read")) {
					Reader reader = new Reader();
					try {
						reader = JsonService.getReader(whichFragment
								.subSequence(4, whichFragment.length())
								.toString());
						if (reader.reminder.equals("1")) {
							reminderImg.setVisibility(View.VISIBLE);
						} else {
							reminderImg.setVisibility(View.GONE);
						}
						if (reader.suspension_case.equals("1")) {
							waterCase.setVisibility(View.VISIBLE);
						} else {
							waterCase.setVisibility(View.GONE);
						}
						if (reader.suspension_district.equals("1")) {
							waterDis.setVisibility(View.VISIBLE);
						} else {
							waterDis.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("mainTab", "onDestroy()");
		// isVisible 2 marks the activity as destroyed, and the three badge flags in app.imgMap are
		// reset to false.
		app.exitActivity();
        app.isVisible = 2;

        app.imgMap.put(R.id.warning_w, false);
        app.imgMap.put(R.id.remind_w, false);
        app.imgMap.put(R.id.warning_re, false);
        // System.gc only asks the runtime to collect; it does not force it.
        System.gc();
    }
	
	/**
	 * Returns true for a string that is empty after trimming; for example "  " gives true and " a
	 * " gives false, and a null argument throws NullPointerException at trim.
	 */
	private static final boolean isNUll(String var) {
		if(var.trim().equals("") || var.trim() == null)
			return true;
		else 
			return false;
	}

	/**
	 * Any system locale change ends the app's activities through exitActivity.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				app.exitActivity();
			}
		}
	};



	/**
	 * Reads "records".paramValue for the named system parameter into the local IAMSmart object.
	 */
	private void getIAMSSysParam(String args) {
		Log.e("paramName====>", args);

		header = new HashMap<String, String>();
		param = new HashMap<String, String>();
		params = new HashMap<String, String>();

		final IAMSmart iamsmart = new IAMSmart();

		param.put("paramName", args);
		
		AsyncTaskService getIAMSSysParam = new AsyncTaskService(app, MainTabActivity.this,
				true,
				ConstService.URL_IAMSMART_GET_SYSPARAM,
				header,
				param,
				new AsyncTaskService.AsyCallback() {
	
					@Override
					public void successCallback(String response) {

						try {
							Log.e("requestProfile======>",  "" + response);
							JSONObject object = new JSONObject(response);
							JSONObject recordObj = object.getJSONObject("records");
							Log.e("getString======>",  "" + recordObj.getString("paramValue"));
							iamsmart.appScheme=recordObj.getString("paramValue");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
					
					@Override
					public void showErrMsg(String response) {
					}

                    @Override
                    public void hideDialog() {
                        MainTabActivity.this.hideHoldLoading();
                    }
				});
	}	
	
	/**
	 * Logs out with the token and device id, reusing the header map left by the previous request.
	 * On success the token is cleared in memory and removed from the XML store.
	 */
	private void logout() {
		param = new HashMap<String, String>();
		param.put("access_token", app.getCurrentUser().access_token);
		param.put("a_reg_id", app.getCurrentUser().deviceID);
        AsyncTaskService logout = new AsyncTaskService(app,
				MainTabActivity.this,
				true,
				ConstService.URL_LOGOUT,
				header,
				param,
				new AsyncTaskService.AsyCallback() {

					@Override
					public void successCallback(final String responseString) {
						app.getCurrentUser().access_token = null;
						AndroidUtil.removeXmlByKey(getApplicationContext(),
								"access_token");
					}

					@Override
					public void showErrMsg(String string) {
					}

                    @Override
                    public void hideDialog() {
                        MainTabActivity.this.hideHoldLoading();
                    }
                });
		// The hold loading shown here is hidden by the callback's hideDialog.
		showHoldLoading();
		logout.execute();
	}

	/**
	 * Returns true only when getPackageInfo finds the iAM Smart package; NameNotFoundException
	 * means it is not installed.
	 */
	private boolean isPackageInstalled(PackageManager packageManager) {
        try {
            // to check if iAM Smart app is installed
            packageManager.getPackageInfo("hk.gov.ogcio.iamsmart", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
