/*
 * Hosts the app's main pages as fragments in one container and lays a web view over them by hiding
 * that container. Pages are keyed by string resource IDs: changeFragment hides whatever is
 * visible, shows or lazily adds the target, and records the step on the back stack so popBackStack
 * can reverse it. Three flags (registFlag, newsFlag, detailFlag) record whether a web page is
 * showing over the hidden layout, and isJump marks pages reached by broadcast; returnPrevious
 * reads them to choose between closing the web page, unwinding to the main menu, or going back one
 * step. A not-exported receiver turns two broadcast actions into navigation: one returns to the
 * main menu, the other jumps to a named page. initFragment is called before changeFragment so the
 * fragment fields match what the fragment manager holds under each tag.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.fragment.CofcFragment;
import hk.gov.zalnomex.fragment.DisclaimerFragment;
import hk.gov.zalnomex.fragment.LanguageSettingFragment;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.MainSubConcernedDistrictsFragment;
import hk.gov.zalnomex.fragment.NoticeBoardFragment;
import hk.gov.zalnomex.fragment.NoticeDetailFragment;
import hk.gov.zalnomex.fragment.OtherFunctionsFragment;
import hk.gov.zalnomex.fragment.ProgramFragment;
import hk.gov.zalnomex.fragment.ProvidePersonalDataFragment;
import hk.gov.zalnomex.fragment.SettingFragment;
import hk.gov.zalnomex.fragment.SubDistrictImageFragment;
import hk.gov.zalnomex.interface1.ActivityInterface;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.interface1.RedirectToWeb;
import hk.gov.zalnomex.model.WSDMessage;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.HeaderView;
import hk.gov.zalnomex.widget.ProgressWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * The Main Activity
 * 
 */
public class MainMenuActivity extends BaseFragmentActivity implements ActivityInterface, GetDetail, RedirectToWeb {
	/**
	 * Page keys that alias string resource IDs, the same kind of key that changeFragment and
	 * headerView.nextPage take.
	 */
	public final static int I_REGISTER = R.string.regist;
	public final static int I_WSD_OTHER_WEBSITE = R.string.other_functions;
	public final static int I_TAKEUP = R.string.take_up;
	public final static int I_GIVEUP = R.string.give_up;
	public final static int I_WSD_NEWS = R.string.wsd_new;
	public final static int I_NOTICE_DETAIL = R.string.notice_detail_web;
	/**
	 * Name of the language query parameter appended to the registration URL in goToRegister.
	 */
	private final static String S_LAN_POST = "&USER_LANG";


	/**
	 * Logon Broadcast Receiver
	 * 
	 */
	private class LogonBroadcastReciver extends BroadcastReceiver {
		/**
		 * Both actions arrive here because onCreate registers this receiver for both, so an action
		 * is always present and the equals call has a value to work on.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getAction();


			if (name.equals("hk.gov.zalnomex.broadcast2")) {
				int token = intent.getIntExtra("broadcast.token", 0);

				// The branch runs only when the token equals MainMenuFragment.I_MAIN_MENU_I and is
				// neither 28 nor 30.
				if (28 != token && 30 != token
					&& MainMenuFragment.I_MAIN_MENU_I == token) {
					// refuseMainMenu is false only during the window opened by refuseMainMenu(); a
					// broadcast arriving then is swallowed and resets the flag, so only the first
					// one in that window is ignored.
					if (refuseMainMenu) {
						int cnt = fm.getBackStackEntryCount();
						// popBackStack is asynchronous, so it is queued once per entry counted
						// now; with 3 entries it is queued three times, emptying the stack.
						for (int i = cnt; i > 0; i--) {
							fm.popBackStack();
						}
						resetWebFlag();
					}
					else {
						refuseMainMenu = true;
					}
				}
			}
			else if ("hk.gov.zalnomex.broadcast3".equals(name)) {
				int broadcastFragment = intent.getIntExtra("broadcast.fragment", 0);

				try {
					if (broadcastFragment == R.string.goSetting) {
						// -1 is the default returned when the extra is absent, so goSetting runs
						// only when a setting ID was sent.
						int settingID = intent.getIntExtra("settingID", -1);
						if (settingID != -1) {
							Log.e("MainMenuA", "gosetting");
							goSetting(settingID);
						}
					}

					// isJump is set before the switch so the next back press unwinds the whole
					// stack to the main menu instead of stepping back once.
					if (R.string.logon_logout == broadcastFragment
						|| LogonFragment.I_LOGON_ERR == broadcastFragment) {
						Log.e(LogonFragment.TAG, "(4)Logon Fragment Broadcast Received from MainTabActivity");
						isJump = true;
						goToFragment(logonFragment, R.string.logon_logout);
					}
					else if (R.string.notice_board == broadcastFragment) {
						Log.e(NoticeBoardFragment.TAG, "NoticeBoardFragment");
						isJump = true;
						goToFragment(noticeBoardFragment, R.string.notice_board);
					}
					else if (R.string.concerned == broadcastFragment) {
						Log.e(NoticeBoardFragment.TAG, "mainSubConcernedDistrictsFragment");
						isJump = true;
						goToFragment(mainSubConcernedDistrictsFragment, R.string.concerned);
					}
					else if (R.string.sub_district_image_flag == broadcastFragment) {
						Log.e(SubDistrictImageFragment.TAG, "(4)Sub District Image Broadcast Received from MainTabActivity");
						isJump = true;
						goToFragment(subDistrictImageFragment, R.string.sub_district_image_flag);
					}
					else if (R.string.language1 == broadcastFragment) {
						Log.e("(4)Language", "Language Broadcast Received from MainTabActivity");
						// References are refreshed first because the language page may already
						// exist under its tag in the fragment manager.
						initFragment();
						changeFragment(R.string.language1, null, true);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}


	/**
	 * One intent on the broadcast2 action, reused by goToRegister; each send overwrites its token
	 * extra.
	 */
	private Intent intent;

	private LogonBroadcastReciver logonBroadcastReciver;

	private CofcFragment cofcFragment;
	private MainMenuFragment mainMenuFragment;
	private OtherFunctionsFragment otherFunctionsFragment;
	private ProgramFragment programFragment;
	private SettingFragment settingFragment;
	private DisclaimerFragment disclaimerFragment;
	private NoticeBoardFragment noticeBoardFragment;
	private NoticeDetailFragment noticeDetailFragment;
	private LanguageSettingFragment languageSettingFragment;
	private LogonFragment logonFragment;
	private SubDistrictImageFragment subDistrictImageFragment;
	private ProvidePersonalDataFragment providePersonalDataFragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		// Locale is fixed before the header is initialised so its titles use the stored language.
		app.setStrLocale();
		InternationalizationUtil.setLanguage(this.getApplicationContext(), app.getStrLocale());

		app.addActivity(this);
		layout = (LinearLayout) findViewById(R.id.mm_content);
		headerView = (HeaderView) findViewById(R.id.hv_main);
		headerView.initHeaderView(width, app, this);
		InternationalizationUtil.setLanguage(headerView.getContext(), app.getStrLocale());

		initFragment();
		// The first page is added without a back-stack entry, so a back press on it finds an empty
		// stack and shows the exit dialog.
		changeFragment(R.string.main_menu, null, false);

		// True means no web page is over the layout; detailFlag is not set here and keeps its
		// default of false.
		registFlag = true;
		newsFlag = true;

		intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast2");

		IntentFilter filter = new IntentFilter();
		filter.addAction("hk.gov.zalnomex.broadcast3");
		filter.addAction("hk.gov.zalnomex.broadcast2");

		logonBroadcastReciver = new LogonBroadcastReciver();
		// RECEIVER_NOT_EXPORTED stops other apps from delivering to this receiver; it is removed
		// again in onDestroy.
		androidx.core.content.ContextCompat.registerReceiver(this, logonBroadcastReciver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}


	/**
	 * Each fragment field is re-read from the fragment manager by tag, and becomes null when no
	 * fragment carries that tag; noticeDetailFragment is not looked up and keeps its own
	 * reference.
	 */
	private void initFragment() {
		fm = getSupportFragmentManager();
		mainMenuFragment = (MainMenuFragment) fm.findFragmentByTag(MainMenuFragment.TAG);
		settingFragment = (SettingFragment) fm.findFragmentByTag(SettingFragment.TAG);
		cofcFragment = (CofcFragment) fm.findFragmentByTag(CofcFragment.TAG);
		otherFunctionsFragment = (OtherFunctionsFragment) fm.findFragmentByTag(OtherFunctionsFragment.TAG);
		logonFragment = (LogonFragment) fm.findFragmentByTag(LogonFragment.TAG);
		languageSettingFragment = (LanguageSettingFragment) fm.findFragmentByTag(LanguageSettingFragment.TAG);
		disclaimerFragment = (DisclaimerFragment) fm.findFragmentByTag(DisclaimerFragment.TAG);
		programFragment = (ProgramFragment) fm.findFragmentByTag(ProgramFragment.TAG);
		noticeBoardFragment = (NoticeBoardFragment) fm.findFragmentByTag(NoticeBoardFragment.TAG);
		subDistrictImageFragment = (SubDistrictImageFragment) fm.findFragmentByTag(SubDistrictImageFragment.TAG);
		mainSubConcernedDistrictsFragment = (MainSubConcernedDistrictsFragment) fm.findFragmentByTag(MainSubConcernedDistrictsFragment.TAG);
		providePersonalDataFragment = (ProvidePersonalDataFragment) fm.findFragmentByTag(ProvidePersonalDataFragment.TAG);

	}


	/**
	 * With isNeedBack false, nothing is hidden and no back-stack entry is made, so the target is
	 * simply added on top.
	 */
	private void changeFragment(int whichTitle, Bundle b, boolean isNeedBack) {
		ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.new_in_from_right, R.anim.new_out_to_left, R.anim.new_in_from_left,
			R.anim.new_out_to_right);

		if (isNeedBack) {
			// Each fragment is hidden in the same transaction that shows the target, so popping
			// the entry shows them again.
			if (mainMenuFragment != null && mainMenuFragment.isVisible()) {
				ft.hide(mainMenuFragment);
				Log.e("", "CALL_mainMenuFragment");
			}

			if (settingFragment != null && settingFragment.isVisible()) {
				ft.hide(settingFragment);
				Log.e("", "CALL_settingFragment");
			}

			if (cofcFragment != null && cofcFragment.isVisible()) {
				ft.hide(cofcFragment);
				Log.e("", "CALL_cofcFragment");
			}

			if (otherFunctionsFragment != null && otherFunctionsFragment.isVisible()) {
				ft.hide(otherFunctionsFragment);
				Log.e("", "CALL_cofcFragment");
			}

			if (logonFragment != null && logonFragment.isVisible()) {
				ft.hide(logonFragment);
				Log.e("", "CALL_logonFragment");
			}

			if (languageSettingFragment != null && languageSettingFragment.isVisible()) {
				ft.hide(languageSettingFragment);
				Log.e("", "CALL_languageSettingFragment");
			}

			if (disclaimerFragment != null && disclaimerFragment.isVisible()) {
				ft.hide(disclaimerFragment);
				Log.e("", "CALL_disclaimerFragment");
			}

			if (programFragment != null && programFragment.isVisible()) {
				ft.hide(programFragment);
				Log.e("", "CALL_programFragment");
			}

			// The notice board is checked with isAdded rather than isVisible, so it is hidden even
			// when it is already hidden.
			if (noticeBoardFragment != null && noticeBoardFragment.isAdded()) {
				ft.hide(noticeBoardFragment);
				Log.e("", "CALL_noticeBoardFragment");
			}

			if (subDistrictImageFragment != null && subDistrictImageFragment.isVisible()) {
				ft.hide(subDistrictImageFragment);
				Log.e("", "CALL_subDistrictImageFragment");
			}
			
			if (mainSubConcernedDistrictsFragment != null && mainSubConcernedDistrictsFragment.isVisible()) {
				ft.hide(mainSubConcernedDistrictsFragment);
				Log.e("", "CALL_subDistrictImageFragment");
			}
			
			if (providePersonalDataFragment != null && providePersonalDataFragment.isVisible()) {
				ft.hide(providePersonalDataFragment);
				Log.e("", "CALL_providePersonalDataFragment");
			}

			if (noticeDetailFragment != null && noticeDetailFragment.isVisible()) {
				ft.hide(noticeDetailFragment);
			}
		}

		// The header title is pushed even when whichTitle matches no branch below; the transaction
		// is then committed with only the hides in it.
		headerView.nextPage(whichTitle);

		if (whichTitle == R.string.main_menu) {
			// Pages are created on first use and tagged, so later calls and initFragment find the
			// same instance and only show it.
			if (mainMenuFragment == null) {
				mainMenuFragment = new MainMenuFragment();
				ft.add(R.id.mm_content, mainMenuFragment, MainMenuFragment.TAG);
				Log.e("", "null_mainMenuFragment");
			}
			else {
				ft.show(mainMenuFragment);
				Log.e("", "show_mainMenuFragment");
			}
		}

		else if (whichTitle == R.string.setting) {
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
				ft.add(R.id.mm_content, settingFragment, SettingFragment.TAG);
			}
			else {
				ft.show(settingFragment);
			}
		}

		else if (whichTitle == R.string.cofc) {
			if (cofcFragment == null) {
				cofcFragment = new CofcFragment();
				ft.add(R.id.mm_content, cofcFragment, CofcFragment.TAG);
			}
			else {
				ft.show(cofcFragment);
			}
		}

		else if (whichTitle == R.string.other_functions) {
			if (otherFunctionsFragment == null) {

				otherFunctionsFragment = new OtherFunctionsFragment();
				ft.add(R.id.mm_content, otherFunctionsFragment, OtherFunctionsFragment.TAG);

			}
			else {

				ft.show(otherFunctionsFragment);
			}
		}

		else if (whichTitle == R.string.logon_logout) {
			if (logonFragment == null) {
				logonFragment = new LogonFragment();
				ft.add(R.id.mm_content, logonFragment, LogonFragment.TAG);
				Log.e("logonFragment", "null");
			}
			else {
				ft.show(logonFragment);
				Log.e("logonFragment", "Not null");
			}

		}

		else if (whichTitle == R.string.language1) {
			if (languageSettingFragment == null) {
				languageSettingFragment = new LanguageSettingFragment();
				ft.add(R.id.mm_content, languageSettingFragment, LanguageSettingFragment.TAG);
				Log.e("languageSettingFragment", "null");
			}
			else {
				ft.show(languageSettingFragment);
				Log.e("languageSettingFragment", "Not null");
			}

		}
		else if (whichTitle == R.string.concerned) {
			if (mainSubConcernedDistrictsFragment == null) {
				mainSubConcernedDistrictsFragment = new MainSubConcernedDistrictsFragment();
				ft.add(R.id.mm_content, mainSubConcernedDistrictsFragment, MainSubConcernedDistrictsFragment.TAG);
			}
			else {
				ft.show(mainSubConcernedDistrictsFragment);
			}
		}
		else if (whichTitle == R.string.disclaimer) {
			if (disclaimerFragment == null) {
				disclaimerFragment = new DisclaimerFragment();
				ft.add(R.id.mm_content, disclaimerFragment, DisclaimerFragment.TAG);
			}
			else {
				ft.show(disclaimerFragment);
			}
		}
		else if (whichTitle == R.string.about) {
			if (programFragment == null) {
				programFragment = new ProgramFragment();
				ft.add(R.id.mm_content, programFragment, ProgramFragment.TAG);
			}
			else {
				ft.show(programFragment);
			}
		}
		else if (whichTitle == R.string.notice_board) {
			if (noticeBoardFragment == null) {
				noticeBoardFragment = new NoticeBoardFragment();
				ft.add(R.id.mm_content, noticeBoardFragment, NoticeBoardFragment.TAG);
			}
			else {
				ft.show(noticeBoardFragment);
			}
		}
		else if (whichTitle == R.string.notice_detail) {
			// The detail page is never reused: the old one is removed and a fresh one gets the new
			// arguments before it is added.
			if (noticeDetailFragment != null && noticeDetailFragment.isAdded()) {
				ft.remove(noticeDetailFragment);
			}
			noticeDetailFragment = new NoticeDetailFragment();
			noticeDetailFragment.setArguments(b);
			ft.add(R.id.mm_content, noticeDetailFragment, NoticeDetailFragment.TAG);
		}
		else if (whichTitle == R.string.sub_district_image_flag) {
			if (subDistrictImageFragment == null) {
				subDistrictImageFragment = new SubDistrictImageFragment();
				ft.add(R.id.mm_content, subDistrictImageFragment, SubDistrictImageFragment.TAG);
			}
			else {
				ft.show(subDistrictImageFragment);
			}
		}
		else if (whichTitle == R.string.provide_personal_data) {
			if (providePersonalDataFragment == null) {
				providePersonalDataFragment = new ProvidePersonalDataFragment();
				ft.add(R.id.mm_content, providePersonalDataFragment, ProvidePersonalDataFragment.TAG);
			}
			else {
				ft.show(providePersonalDataFragment);
			}
		}
		Log.e("Select Fragment", "Successed");
		if (isNeedBack) {
			// Recording the transaction lets one popBackStack undo both the hides and the show or
			// add.
			ft.addToBackStack(null);
			// fade transition
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		// Allows the commit after the activity's state has been saved, as when a broadcast arrives
		// in the background; the change may be lost if the activity is then rebuilt.
		ft.commitAllowingStateLoss();
	}


	public final static String returnLanguagePost() {
		// A true result from getIsCNOrEN gives LANG_TC, a false one LANG_ENG.
		return InternationalizationUtil.getIsCNOrEN() ? "LANG_TC" : "LANG_ENG";
	}


	@Override
	public void onBackPressed() {
		// An empty back stack means the first page is showing, so back asks to exit instead of
		// navigating.
		if (fm.getBackStackEntryCount() == 0) {
			AndroidUtil.showExitDialog(app, this, getString(R.string.exit_msg));
		}
		else {
			returnPrevious();
		}
	}


	@Override
	public void goToRegister(int e) {
		app.toLogon = false;
		// Any key other than main_menu opens the registration page in the web view, with
		// registFlag cleared so the next back press closes it.
		if (R.string.main_menu != e) {
			registFlag = false;
			layout.setVisibility(View.GONE);
			headerView.nextPage(R.string.regist);

			String url = null;
			try {
				// The result has the form "<regUrl>?&USER_LANG=LANG_ENG". If reading the app info
				// throws, the layout stays hidden and registFlag stays false, but no page is
				// loaded.
				url = app.getAppInfo().getInfo().getRegUrl() + "?" + S_LAN_POST + "=" + returnLanguagePost();
				redirectNewsWeb(this, url, R.id.web);
				Log.e("uaturl:=", app.getAppInfo().getInfo().getRegUrl());
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		else {
			// Tells listeners of broadcast2 whether a user is logged on: I_LOGON_ED when an access
			// token exists, otherwise the logon key.
			if (app.getCurrentUser().access_token != null) {
				intent.putExtra("broadcast.token", LogonFragment.I_LOGON_ED);
			}
			else {
				intent.putExtra("broadcast.token", R.string.logon_logout);
			}
			context.sendBroadcast(intent);
			int cnt = fm.getBackStackEntryCount();
			// Queues one pop per entry, which empties the stack, then resets the header to show
			// only the main menu title.
			for (int i = cnt; i > 0; i--) {
				fm.popBackStack();
			}
			headerView.clearPreStack();
			headerView.nextPage(R.string.main_menu);
		}
	}


	/**
	 * Saves the concerned districts if that page is currently shown.
	 */
	public void save() {
		super.save();
		if (mainSubConcernedDistrictsFragment!=null&&mainSubConcernedDistrictsFragment.isVisible()) {
			mainSubConcernedDistrictsFragment.saveConDist();
		}
	}


	@Override
	public void returnPrevious() {
		// Checked first so that back closes a web page before touching the fragment stack; the
		// fragment under it is not popped and the layout is shown again.
		if (!registFlag || !newsFlag || !detailFlag) {
			if (!registFlag) {
				registFlag = true;
			}
			if (!newsFlag) {
				newsFlag = true;
			}
			if (!detailFlag) {
				detailFlag = true;
			}
			layout.setVisibility(View.VISIBLE);
			headerManager();
		}
		else if (isJump) {

			int cnt = fm.getBackStackEntryCount();
			for (int i = cnt; i > 0; i--) {
				fm.popBackStack();
			}
			headerView.clearPreStack();
			headerView.nextPage(R.string.main_menu);
			isJump = false;
		}
		else {
			// Normal case: one step back, with the header title stepped back to match.
			fm.popBackStack();
			headerManager();
		}
	}


	@Override
	public void goSetting(int e) {
		initFragment();
		// Always records a back-stack entry so back returns to the page that was showing.
		changeFragment(e, null, true);
	}


	@Override
	public void btnListener(int e, boolean isNeedBack) {
		initFragment();
		// isNeedBack is not passed on; true is always used. Opening settings also refreshes the
		// stored app info.
		changeFragment(e, null, true);
		if (R.string.setting == e) {
			getInfoUpdate();
		}

	}


	public final static void redirectNewsWeb(Activity ac, String url, int id) {
		// The web view is looked up by ID in the given activity, so it must hold a ProgressWebView
		// with that ID.
		AndroidUtil.loadWebBaseOnUrl(url, (ProgressWebView) ac.findViewById(id));
	}


	private void getInfoUpdate() {
		// Request headers give the client type, app version and the language derived from the
		// stored locale.
		HashMap<String, String> hd = new HashMap<String, String>(3);
		hd.put("x-client-id", "android");
		hd.put("x-client-version", app.version);
		hd.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));

		new AsyncTaskService(app, context, true, ConstService.URL_GETINFO, hd, null,
			new AsyncTaskService.AsyCallback() {

			@Override
			public void successCallback(String response) {
				Map<String, String> m = new HashMap<String, String>(2);
				m.put("appinfo", response);
				// On success the raw response is stored under "appinfo"; a failure calls the empty
				// callbacks below and leaves the stored info unchanged.
				AndroidUtil.setMessageIntoXMl(app, m);
			}


			@Override
			public void hideDialog() {
			}


			@Override
			public void showErrMsg(String msg) {
			}

		}).execute();

	}


	@Override
	public void headerManager() {
		super.headerManager();
		// Steps the header title back one page after the base class has done its part.
		headerView.prePage();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logonBroadcastReciver);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// When app.isVisible is 0, any web page is treated as gone: the layout is shown and the
		// register and news flags are cleared; detailFlag is left unchanged.
		if (app.isVisible == 0) {
			layout.setVisibility(View.VISIBLE);
			newsFlag = true;
			registFlag = true;
		}
		// Unless the resume comes back from logon, the stack is emptied on each resume; coming
		// back from logon consumes toLogon once and keeps the current page.
		if (!app.toLogon) {
			initFragment();
			new AsyncTask<Void, Integer, String>() {

				@Override
				protected String doInBackground(Void... params) {

					try {
						// onPostExecute runs on the main thread after this 200 ms sleep off it.
						Thread.sleep(200);
					}
					catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					return null;
				}


				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					int cnt = fm.getBackStackEntryCount();
					for (int i = cnt; i > 0; i--) {
						fm.popBackStack();
					}
					resetWebFlag();
				}

			}.execute();
		}
		else {
			app.toLogon = false;
		}
	}


	private void goToFragment(BaseFragment mBaseFragment, int info) throws Exception {
		// A target that is already visible is left alone, so repeated broadcasts do not stack
		// duplicate entries.
		if (mBaseFragment == null || !mBaseFragment.isVisible()) {
			Log.e("goToFragment", "change fragment");
			resetHeader(info);
			initFragment();
			changeFragment(info, null, true);

		}
	}


	private void resetHeader(int info) {
		// Rebuilds the header stack as main menu then the target page, so one back step shows the
		// main menu title.
		headerView.clearPreStack();
		headerView.nextPage(R.string.main_menu);
		headerView.nextPage(info);
	}


	private void resetWebFlag() {
		// The layout is shown again only if a web page was marked as open; the header is reset to
		// the main menu in every case.
		if (!registFlag || !newsFlag || !detailFlag) {
			if (!registFlag) {
				layout.setVisibility(View.VISIBLE);
				registFlag = true;
			}
			if (!newsFlag) {
				layout.setVisibility(View.VISIBLE);
				newsFlag = true;
			}
			if (!detailFlag) {
				layout.setVisibility(View.VISIBLE);
				detailFlag = true;
			}
		}
		headerView.clearPreStack();
		headerView.nextPage(R.string.main_menu);
	}


	public boolean needCancal = false;


	public void cancelControl() {

		// After a 200 ms sleep, cancelMsg runs on the main thread; the notice board field must be
		// non-null by then or onPostExecute throws.
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(200);
				}
				catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				return null;
			}


			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				noticeBoardFragment.cancelMsg();
			}
		};
		mTask.execute();
	}


	/**
	 * Ignores the next return-to-main-menu broadcast, for at most 300 ms.
	 * 
	 */
	@Override
	public void refuseMainMenu() {
		// Example: called at 0 ms; a main-menu broadcast at 100 ms is swallowed, while one at 400
		// ms empties the stack. The timer task runs on the Timer's own thread, and every call
		// starts a new Timer.
		refuseMainMenu = false;
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				refuseMainMenu = true;
			}
		};
		new Timer().schedule(task, 300);
	}


	/**
	 * True lets a main-menu broadcast empty the stack; refuseMainMenu() clears it briefly.
	 */
	private boolean refuseMainMenu = true;
	private LinearLayout layout;
	/**
	 * False while the registration, news or notice-detail web page is shown over the hidden
	 * layout; returnPrevious and resetWebFlag set them back to true.
	 */
	private boolean registFlag;
	private boolean newsFlag;
	private boolean detailFlag;
	/**
	 * Set when a page is reached by broadcast; cleared by the back press that unwinds to the main
	 * menu.
	 */
	private boolean isJump = false;
	private MainSubConcernedDistrictsFragment mainSubConcernedDistrictsFragment;


	@Override
	public void go(String mUrl, boolean isNew) {
		// News pages clear newsFlag and notice detail pages clear detailFlag, so a back press
		// closes either one the same way.
		if (isNew) {
			newsFlag = false;
			headerView.nextPage(R.string.wsd_new);
			Log.e("isNew", "Success!!!!!!!!");
		}
		else {
			detailFlag = false;
			headerView.nextPage(R.string.notice_detail_web);
		}
		layout.setVisibility(View.GONE);
		redirectNewsWeb(this, mUrl, R.id.web);
	}


	@Override
	public void goToWebsite(String mUrl) {
		Log.e("url================>", mUrl);
		// Other-function websites reuse newsFlag, so back closes them exactly like a news page.
		newsFlag = false;
		headerView.nextPage(R.string.other_functions);
		layout.setVisibility(View.GONE);
		redirectNewsWeb(this, mUrl, R.id.web);
	}


	@Override
	public void goToDetailPage(String json) {
		Log.d(MainMenuFragment.TAG, "goToDetailPage");
		// The JSON is parsed into a WSDMessage and passed as a Serializable under "msg" to a new
		// detail page that gets a back-stack entry.
		WSDMessage msg = new Gson().fromJson(json, new TypeToken<WSDMessage>() {
		}.getType());
		Bundle b = new Bundle();
		b.putSerializable("msg", msg);
		changeFragment(R.string.notice_detail, b, true);
	}
	
	
	@Override
	public void goToLogin() {
	}

}
