/*
 * Plays Firebase's push service for the app. fcm() sets up the real MyFirebaseMessagingService,
 * and the tests call onNewToken or onMessageReceived on it. They then check what the app saved,
 * the dialogs it showed and the notifications it posted. A tap is replayed by taking the Intent
 * saved in a notification's PendingIntent and delivering it to MainTabActivity through newIntent,
 * or by launching it once the activity is destroyed. The screen a tap opened is read from the
 * current tab tag and from each tab activity's support FragmentManager.
 */
package hk.gov.zalnomex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.MyFirebaseMessagingService;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.NoticeBoardFragment;
import hk.gov.zalnomex.fragment.ReminderFragment;
import hk.gov.zalnomex.fragment.SuspensionDetailFragment;
import hk.gov.zalnomex.fragment.WaterSuspensionFragment;
import hk.gov.zalnomex.host.AppHost;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpUtil;

/**
 * J2 device registration and J3 incoming messages. The test plays Google's push service: it hands
 * the app's MyFirebaseMessagingService a token or a message; the app's classes do the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

	/**
	 * Set in setUp. Its current user holds the deviceID used as the first token.
	 */
	private BaseApplication app;

	@Before
	public void setUp() {
		AppHost.freshServer();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
	}


	private static MyFirebaseMessagingService fcm() {
		// Sets up a new service instance on every call. The delay test keeps one instance and
		// sends all its messages through it.
		return Robolectric.setupService(MyFirebaseMessagingService.class);
	}

	/**
	 * Takes key-value pairs in order, so message("type", "WSCA", "case_id", "WS0001") adds
	 * type=WSCA and case_id=WS0001. An odd count throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	private static RemoteMessage message(String... data) {
		RemoteMessage.Builder b = new RemoteMessage.Builder("x");
		for (int i = 0; i < data.length; i += 2) {
			b.addData(data[i], data[i + 1]);
		}
		return b.build();
	}

	/** Waits for the n-th notification posted and returns it. */
	private Notification notification(int n) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until at least n notifications exist, then returns the last one in the list. That
		// is the n-th only if no more were posted meanwhile.
		AppHost.waitFor("notification " + n, () -> shadowOf(nm).getAllNotifications().size() >= n);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		return all.get(all.size() - 1);
	}

	private static Intent tap(Notification n) {
		// The PendingIntent shadow keeps the Intent the app wrapped, which is what a tap would
		// deliver.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static String text(Notification n) {
		// Throws NullPointerException if the notification has no EXTRA_TEXT.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static TabHost host(MainTabActivity tabs) {
		return tabs.findViewById(android.R.id.tabhost);
	}

	private static FragmentManager screen(MainTabActivity tabs, String tab) {
		// Each tab is an activity in the LocalActivityManager, keyed by its tab tag, and its
		// fragments are found through that activity's manager.
		return ((FragmentActivity) tabs.getLocalActivityManager().getActivity(tab)).getSupportFragmentManager();
	}

	private void subscribe(String device, String districts) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("a_reg_id", device);
		p.put("districts", districts);
		// Posts the device's district subscription straight to the server with no headers, so that
		// registration has districts to cache.
		HttpUtil.post(ConstService.URL_DIST_ALERT, app, new HashMap<>(), p);
	}

	private String saved(String key) {
		return AndroidUtil.getMessagefromXML(app, null, key).get(key);
	}

	@Test
	public void j2NewTokenRegistersOrRenamesTheDeviceAndCachesItsDistricts() throws Exception {
		AppHost.startTabs();
		String first = app.getCurrentUser().deviceID;
		subscribe(first, "D02");
		// The first token equals the device id the app already holds.
		fcm().onNewToken(first);
		// After registration the id is stored as a_reg_id and the subscribed districts are cached
		// as cenDist.
		AppHost.waitFor("registered", () -> first.equals(saved("a_reg_id")) && "D02".equals(saved("cenDist")));

		// A different token renames the device. The user's deviceID follows the new token, and the
		// cenDist cache must stay D02.
		fcm().onNewToken("fcm-renewed");
		AppHost.waitFor("renamed", () -> "fcm-renewed".equals(saved("a_reg_id")));
		AppHost.idle(500);
		assertEquals("fcm-renewed", app.getCurrentUser().deviceID);
		assertEquals("D02", saved("cenDist"));
	}

	@Test
	public void j3CaseMessageShowsItsDialogAndItsNotificationOpensTheCase() {
		ActivityController<MainTabActivity> c = AppHost.startTabs();
		fcm().onMessageReceived(message("type", "WSCA", "case_id", "WS0001"));
		AppHost.idle(100);
		// The dialog and the notification carry the same text: new_case + " (WS0001) " +
		// new_case1.
		String says = app.getString(R.string.new_case) + " (WS0001) " + app.getString(R.string.new_case1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(says, shadowOf(d).getMessage().toString());
		Notification n = notification(1);
		assertEquals(says, text(n));
		// The tap must switch to the water-suspension tab and open SuspensionDetailFragment, whose
		// arguments hold the case id under that fragment's TAG key.
		c.newIntent(tap(n));
		AppHost.idle(500);
		assertEquals(WaterSuspensionFragment.TAG, host(c.get()).getCurrentTabTag());
		Fragment detail = screen(c.get(), WaterSuspensionFragment.TAG).findFragmentByTag(SuspensionDetailFragment.TAG);
		assertEquals("WS0001", detail.getArguments().getString(SuspensionDetailFragment.TAG));
	}

	@Test
	public void messagesWithinTheDelayEachKeepTheirTextAndTap_anUnknownDistrictIsNamedByItsCode() {
		AppHost.startTabs();
		MyFirebaseMessagingService s = fcm();
		// Messages arrive 200 ms apart. Each must keep its own text and tap extras, so later
		// messages do not overwrite earlier intents.
		s.onMessageReceived(message("type", "WSCA", "case_id", "WS0001"));
		AppHost.idle(200);
		s.onMessageReceived(message("type", "WSCA", "case_id", "WS0002"));
		AppHost.idle(200);
		s.onMessageReceived(message("type", "WSDA", "code", "D99"));
		notification(3);
		Map<String, String> taps = new HashMap<>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// Maps each notification's text to its tap's case_id and code extras, and a missing
			// extra shows as null.
			taps.put(text(n), tap(n).getStringExtra("case_id") + " " + tap(n).getStringExtra("code"));
		}
		String c = app.getString(R.string.new_case1);
		assertEquals("WS0001 null", taps.get(app.getString(R.string.new_case) + " (WS0001) " + c));
		assertEquals("WS0002 null", taps.get(app.getString(R.string.new_case) + " (WS0002) " + c));
		// D99 has no district name, so its text shows the code.
		assertEquals("null D99", taps.get(app.getString(R.string.new_dist2) + " (D99) " + app.getString(R.string.new_dist1)));
	}

	@Test
	public void eachTypeLeadsItsNotificationToItsScreen() {
		ActivityController<MainTabActivity> c = AppHost.startTabs();
		MainTabActivity tabs = c.get();
		fcm().onMessageReceived(message("type", "WSDA", "code", "D02"));
		Notification dist = notification(1);
		// A known code is shown by name, so D02 appears as Eastern.
		assertEquals(app.getString(R.string.new_dist2) + " (Eastern) " + app.getString(R.string.new_dist1), text(dist));
		c.newIntent(tap(dist));
		AppHost.idle(300);
		assertEquals(WaterSuspensionFragment.TAG, host(tabs).getCurrentTabTag());

		// BSRA carries only its type. Its notification takes the depart title and leads to the
		// reminder tab.
		fcm().onMessageReceived(message("type", "BSRA"));
		Notification reminder = notification(2);
		assertEquals(app.getString(R.string.depart), reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.new_reminder), text(reminder));
		c.newIntent(tap(reminder));
		AppHost.idle(300);
		assertEquals(ReminderFragment.TAG, host(tabs).getCurrentTabTag());

		fcm().onMessageReceived(message("type", "BSNB"));
		AppHost.idle(100);
		View menu = screen(tabs, MainMenuFragment.TAG).findFragmentByTag(MainMenuFragment.TAG).getView();
		// A BSNB message shows the warning_b badge on the main menu before any tap.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.warning_b).getVisibility());
		Notification notice = notification(3);
		assertEquals(app.getString(R.string.new_notice), text(notice));
		c.newIntent(tap(notice));
		AppHost.idle(800);
		assertEquals(MainMenuFragment.TAG, host(tabs).getCurrentTabTag());
		assertTrue(screen(tabs, MainMenuFragment.TAG).findFragmentByTag(NoticeBoardFragment.TAG).isVisible());
	}

	@Test
	public void aTapWhenTheAppIsClosedOpensTheTabScreenOnItsScreen() {
		ActivityController<MainTabActivity> c = AppHost.startTabs();
		// Destroying the activity first means the message arrives with no screen open. No dialog
		// may appear, and the tap must open a new MainTabActivity on the reminder tab.
		c.pause().stop().destroy();
		// Reset so that a dialog shown earlier cannot break the null check.
		ShadowAlertDialog.reset();
		fcm().onMessageReceived(message("type", "BSRA"));
		Notification n = notification(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainTabActivity tabs = AppHost.launch(MainTabActivity.class, tap(n));
		assertEquals(ReminderFragment.TAG, host(tabs).getCurrentTabTag());
	}

	@Test
	public void aMessageRefreshesTheBadges() throws Exception {
		MainTabActivity tabs = AppHost.start();
		View menu = screen(tabs, MainMenuFragment.TAG).findFragmentByTag(MainMenuFragment.TAG).getView();
		// The badge of tab 4's tab view is read as its third child, index 2.
		ViewGroup waterTab = (ViewGroup) host(tabs).getTabWidget().getChildTabViewAt(4);
		subscribe(app.getCurrentUser().deviceID, "D01");
		assertEquals(View.GONE, menu.findViewById(R.id.remind_w).getVisibility());
		fcm().onMessageReceived(message("type", "WSDA", "code", "D01"));
		// Polls for the main-menu remind_w badge, then checks the water tab's badge in the same
		// state.
		AppHost.waitFor("district badge", () -> menu.findViewById(R.id.remind_w).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, waterTab.getChildAt(2).getVisibility());
	}
}
