/*
 * Robolectric tests that start the app through AppHost and check the start, the main menu, the
 * exit prompt, the maintenance and update dialogs, the 12000 error and the saved-date rule. Each
 * test begins in setUp, which calls AppHost.freshServer and keeps the application for reading
 * preferences and the current user. The tab screen comes from AppHost.start or AppHost.startTabs,
 * and the helpers below reach into it through the tab host and the main-menu child activity.
 * Server replies are configured after setUp and before the app is started, since the start reads
 * them. AppHost.nextStarted returns queued activity starts one at a time, so tests drain it before
 * the click they check.
 */
package hk.gov.zalnomex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.MyFirebaseMessagingService;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.ccbs.activity.WelcomeActivity;
import hk.gov.zalnomex.fragment.BillSummaryFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.NoticeBoardFragment;
import hk.gov.zalnomex.fragment.PaymentFragment;
import hk.gov.zalnomex.fragment.ReminderFragment;
import hk.gov.zalnomex.fragment.SubDistrictImageFragment;
import hk.gov.zalnomex.fragment.WaterSuspensionFragment;
import hk.gov.zalnomex.host.AppHost;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpUtil;

/** J1 start, J4 main menu, J26 exit, and the start's server answers and saved-date rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	private BaseApplication app;

	@Before
	public void setUp() {
		// Called before anything else in every test, so a test that wants a special reply, such as
		// maintenance or a minimum version, sets it after this call.
		AppHost.freshServer();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
	}

	private static TabHost host(MainTabActivity tabs) {
		return tabs.findViewById(android.R.id.tabhost);
	}

	private static FragmentActivity menu(MainTabActivity tabs) {
		// The main menu tab runs as a child activity held by the LocalActivityManager under
		// MainMenuFragment.TAG; it is cast to FragmentActivity so its support fragment manager can
		// be used.
		return (FragmentActivity) tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
	}

	private static View menuView(MainTabActivity tabs) {
		// The fragment is looked up by the same tag inside that child activity; getView is null
		// until the fragment has been created, so this is only called after the start has settled.
		return menu(tabs).getSupportFragmentManager().findFragmentByTag(MainMenuFragment.TAG).getView();
	}

	@Test
	public void j1StartOpensTheEightTabs() throws Exception {
		MainTabActivity tabs = AppHost.start();
		// Eight tabs, with the main menu current once the start finishes.
		assertEquals(8, host(tabs).getTabWidget().getTabCount());
		assertEquals(MainMenuFragment.TAG, host(tabs).getCurrentTabTag());
		assertNotNull(menuView(tabs));
		// Reads the named preference keys into a map; the first start stores today's date in the
		// same format getNowDate returns, so the two compare as plain strings.
		Map<String, String> saved = AndroidUtil.getMessagefromXML(app, null, "date", "appinfo");
		assertEquals(AndroidUtil.getNowDate(), saved.get("date"));
		assertTrue(saved.get("appinfo").contains("\"district\""));
		assertNotNull(app.getCurrentUser().deviceID);
		// Five districts come back in the app info that the start loads.
		assertEquals(5, app.getAppInfo().getInfo().getDiscricts().size());
		// the app info goes whole into a Serializable extra
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(app.getAppInfo());
	}

	@Test
	public void j4MainMenuShowsBadgesAndBannerAndOpensScreens() throws Exception {
		// The Firebase token is registered for D01 before the start, so the menu's refresh has a
		// district alert to show.
		String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		Map<String, String> p = new HashMap<>();
		p.put("a_reg_id", token);
		p.put("districts", "D01");
		HttpUtil.post(ConstService.URL_DIST_ALERT, app, new HashMap<>(), p);
		MainTabActivity tabs = AppHost.start();
		View menu = menuView(tabs);
		ViewFlipper flipper = menu.findViewById(R.id.details);
		// the start's own refresh runs on an 800 ms timer that a slow host may fire before the
		// menu registers; the app sends the same broadcast on a later start
		tabs.sendBroadcast(new Intent("hk.gov.zalnomex.broadcast2").putExtra("broadcast.token", 27));
		// Leaves 1500 ms for the broadcast and its server reply to be handled before the menu is
		// checked.
		AppHost.idle(1500);
		assertEquals(2, flipper.getChildCount());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.remind_w).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.warning_re).getVisibility());
		View waterTab = host(tabs).getTabWidget().getChildTabViewAt(4);
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) waterTab).getChildAt(2).getVisibility());
		// Drops whatever start is already queued, so the next call returns only the intent the
		// flipper click starts.
		AppHost.nextStarted();
		flipper.performClick();
		Intent link = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().endsWith("mbl/promo.do?id=1&lang=en"));

		// Tiles and tags are matched by index, so the two arrays must keep the same length and
		// order; each pass goes back to tab 0 first so the tile is clicked from the menu.
		int[] tiles = {R.id.imgbtn_bill_summary, R.id.imgbtn_payment, R.id.imgbtn_reminder, R.id.imgbtn_water_suspension};
		String[] tags = {BillSummaryFragment.TAG, PaymentFragment.TAG, ReminderFragment.TAG, WaterSuspensionFragment.TAG};
		for (int i = 0; i < tiles.length; i++) {
			host(tabs).getTabWidget().getChildTabViewAt(0).performClick();
			AppHost.idle(300);
			menu.findViewById(tiles[i]).performClick();
			AppHost.idle(300);
			assertEquals(tags[i], host(tabs).getCurrentTabTag());
		}
		host(tabs).getTabWidget().getChildTabViewAt(0).performClick();
		AppHost.idle(300);
		menu.findViewById(R.id.imgbtn_plumbing).performClick();
		// No idle is needed here because the assertion reads the intent straight from the queue
		// right after the click.
		assertEquals("market://details?id=hk.gov.zalnomex.plumber", AppHost.nextStarted().getDataString());
		menu.findViewById(R.id.imgbtn_notice_board).performClick();
		AppHost.idle(500);
		assertTrue(menu(tabs).getSupportFragmentManager().findFragmentByTag(NoticeBoardFragment.TAG).isVisible());
		// The broadcast names a fragment by a string resource id; the menu then shows the
		// sub-district image fragment in place of the notice board.
		tabs.sendBroadcast(new Intent("hk.gov.zalnomex.broadcast3").putExtra("broadcast.fragment", R.string.sub_district_image_flag));
		AppHost.idle(500);
		assertTrue(menu(tabs).getSupportFragmentManager().findFragmentByTag(SubDistrictImageFragment.TAG).isVisible());
		assertFalse(menu(tabs).getSupportFragmentManager().findFragmentByTag(NoticeBoardFragment.TAG).isVisible());
	}

	/** J4: with no records from the server the plumbing tile has no app to open, and opens nothing. */
	@Test
	public void j4PlumbingTileWithoutRecordsOpensNothing() throws Exception {
		AppHost.server.setReply("getRecords.do", "{\"status\":0,\"message\":\"\",\"records\":[]}");
		MainTabActivity tabs = AppHost.start();
		// Empty loop body on purpose: it drains every start queued during the start.
		while (AppHost.nextStarted() != null) {
		}
		menuView(tabs).findViewById(R.id.imgbtn_plumbing).performClick();
		// With an empty records list, the tile click queues no start.
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void j26BackOnTheMenuAsksThenEndsTheActivities() throws Exception {
		ActivityController<MainTabActivity> c = AppHost.startTabs();
		MainTabActivity tabs = c.get();
		Activity menu = menu(tabs);
		// Menu.FIRST is the option that opens the exit prompt.
		shadowOf(menu).clickMenuItem(Menu.FIRST);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_msg), shadowOf(ask).getMessage().toString());
		// The negative button closes the first prompt; a full back press, key down then key up,
		// must then raise a different dialog, which assertNotSame checks.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(200);
		assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(tabs.isFinishing());
		// The positive button ends both the tab activity and its menu child.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(200);
		assertTrue(tabs.isFinishing());
		assertTrue(menu.isFinishing());
		// Drives the controller through pause, stop and destroy before isVisible is read.
		c.pause().stop().destroy();
		assertEquals(2, app.isVisible);
	}

	@Test
	public void maintenanceAndForcedUpdateShowTheirDialogsAndOpenNoTabs() throws Exception {
		// Maintenance is set before WelcomeActivity is built, because the splash asks the server
		// during setup.
		AppHost.server.setMaintenance(true);
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppHost.waitFor("maintenance dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.maintenance), shadowOf(d).getMessage().toString());
		assertEquals(app.getString(R.string.exit), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// After 4500 ms no activity has started and no app info has been saved, so the dialog
		// holds the start.
		AppHost.idle(4500);
		assertNull(AppHost.nextStarted());
		assertNull(AndroidUtil.getMessagefromXML(app, null, "appinfo").get("appinfo"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertTrue(splash.isFinishing());

		AppHost.server.setMaintenance(false);
		// With maintenance off and a minimum version of 9.0, the update dialog appears in place of
		// the tabs.
		AppHost.server.setMinVersion("9.0");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The wait compares against the earlier dialog d, so it ends only when a new dialog is
		// shown.
		AppHost.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != d);
		AlertDialog u = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.new_version), shadowOf(u).getMessage().toString());
		AppHost.idle(4500);
		assertNull(AppHost.nextStarted());
		// The negative button of the update dialog opens the store page.
		u.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertTrue(AppHost.nextStarted().getDataString().startsWith("https://play.google.com/store/apps/details?id=hk.gov.zalnomex.ccbs.activity"));
	}

	@Test
	public void error12000DropsTheTokenAndItsDialogCanBeClosed() throws Exception {
		MainTabActivity tabs = AppHost.start();
		app.getCurrentUser().access_token = "T1";
		// A status of 12000 clears the user's access token before the dialog is shown.
		AsyncTaskService.getErrDialog(app, menu(tabs), new Intent(), "{\"status\":12000,\"message\":\"\"}");
		assertNull(app.getCurrentUser().access_token);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertFalse(d.isShowing());
	}

	@Test
	public void aStartWithinSevenDaysOfTheSavedDateReusesTheSavedToken() throws Exception {
		AppHost.start();
		String today = AndroidUtil.getNowDate();
		// Google's service hands the app a token, which the app registers and stores
		MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
		// onNewToken is followed by a wait until the token is saved under a_reg_id, which the next
		// start reads.
		fcm.onNewToken("fcm-token-1");
		AppHost.waitFor("a_reg_id", () -> "fcm-token-1".equals(AndroidUtil.getMessagefromXML(app, null, "a_reg_id").get("a_reg_id")));

		String threeDaysAgo = daysAgo(3);
		// A saved date three days old is within seven days: the start takes deviceID from the
		// saved token and leaves the date unchanged.
		AndroidUtil.setStringIntoXMl(app, "date", threeDaysAgo);
		app.getCurrentUser().deviceID = null;
		AppHost.start();
		assertEquals("fcm-token-1", app.getCurrentUser().deviceID);
		assertEquals(threeDaysAgo, AndroidUtil.getMessagefromXML(app, null, "date").get("date"));

		// Eight days is past the limit: the saved token is not reused and the date is rewritten to
		// today.
		AndroidUtil.setStringIntoXMl(app, "date", daysAgo(8));
		AppHost.start();
		assertNotEquals("fcm-token-1", app.getCurrentUser().deviceID);
		assertEquals(today, AndroidUtil.getMessagefromXML(app, null, "date").get("date"));
	}

	private static String daysAgo(int n) {
		// The L suffix makes n * 86400000 a long, so the product cannot overflow int; for n = 3 it
		// subtracts 259200000 ms, then formats as yyyy-MM-dd in Locale.US.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - n * 86400000L));
	}
}
