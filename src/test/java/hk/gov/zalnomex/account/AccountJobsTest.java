/*
 * Robolectric tests that drive the app as a user would. AppHost starts a fresh test server and the
 * tab screen. Helpers then click tabs, fill the log-on form, tap list rows and buttons, and read
 * dialogs, toasts and view visibility. Every step that starts network work is followed by
 * AppHost.idle, which idles the main looper in real time so that worker-thread replies post back
 * before the asserts run. Log-on state is checked both on BaseApplication's current user and in
 * the stored preferences. Stopping or restarting the server reaches the failure branches.
 */
package hk.gov.zalnomex.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.fragment.BillSummaryFragment;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.PaymentFragment;
import hk.gov.zalnomex.fragment.ReminderFragment;
import hk.gov.zalnomex.host.AppHost;
import hk.gov.zalnomex.model.Bill;
import hk.gov.zalnomex.model.Payment;
import hk.gov.zalnomex.model.Reminder;
import hk.gov.zalnomex.util.AndroidUtil;

/** J5-J7 and J10-J12: log on/off, register, bills, payments, reminders, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

	/**
	 * TAGS and LISTS are indexed by these tab positions. The tabs these tests never open hold null
	 * or 0, so index 2 gives BillSummaryFragment.TAG and R.id.list_bill.
	 */
	static final int BILL = 2, PAYMENT = 3, REMINDER = 5;
	static final String[] TAGS = {null, null, BillSummaryFragment.TAG, PaymentFragment.TAG, null, ReminderFragment.TAG};
	static final int[] LISTS = {0, 0, R.id.list_bill, R.id.list_payment, 0, R.id.list_reminder};

	/**
	 * Both are rebuilt before each test, so no log-on or list page carries over from one test to
	 * the next.
	 */
	MainTabActivity tabs;
	BaseApplication app;

	@Before
	public void up() {
		// Restarted before start so the app's first requests meet a server that holds no tokens.
		AppHost.freshServer();
		tabs = AppHost.start();
		app = (BaseApplication) tabs.getApplication();
	}

	// ---- what a user does

	Activity tab(int index) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		// Clicking a tab starts its activity in the local activity manager. The wait lets its
		// start-up requests post back before getActivity looks it up by tag.
		AppHost.idle(600);
		return tabs.getLocalActivityManager().getActivity(TAGS[index]);
	}

	FragmentActivity menu() {
		// The log-on page is a fragment inside the main menu's activity, so every lookup of it
		// goes through that activity's fragment manager.
		return (FragmentActivity) tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
	}

	/** The log-on page, opened from a list tab's log-on panel. */
	View logonPage(int fromTab) {
		// The inline array maps a tab to its log-on panel button. Only BILL, PAYMENT and REMINDER
		// have one; any other index passes 0 and gets no view.
		tab(fromTab).findViewById(new int[]{0, 0, R.id.b_login, R.id.p_login, 0, R.id.r_login}[fromTab]).performClick();
		AppHost.idle(800);
		return shownLogon();
	}

	View shownLogon() {
		LogonFragment f = (LogonFragment) menu().getSupportFragmentManager().findFragmentByTag(LogonFragment.TAG);
		// Checks visibility as well as presence, since a fragment found by tag can be added but
		// hidden.
		assertTrue("log-on page shown", f != null && f.isVisible());
		return f.getView();
	}

	void submit(View page, String id, String pw) {
		((EditText) page.findViewById(R.id.et_esd_id)).setText(id);
		((EditText) page.findViewById(R.id.pwd)).setText(pw);
		page.findViewById(R.id.btn_submit).performClick();
		AppHost.idle(1500);
	}

	void logOn(String id, String pw) {
		submit(logonPage(BILL), id, pw);
		// A token on the current user is the sign of success. logOn always starts from the bill
		// tab's panel.
		assertNotNull(app.getCurrentUser().access_token);
	}

	ListView list(int tab) {
		return (ListView) tabs.getLocalActivityManager().getActivity(TAGS[tab]).findViewById(LISTS[tab]);
	}

	Adapter rows(int tab) {
		// The list has header views, so its adapter is a HeaderViewListAdapter. Only the wrapped
		// adapter counts just the account rows.
		return ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter();
	}

	String account(int tab, int i) {
		Object o = rows(tab).getItem(i);
		// The row type depends on the tab. Anything that is neither Bill nor Payment goes to the
		// Reminder cast.
		return o instanceof Bill ? ((Bill) o).accountNumber : o instanceof Payment ? ((Payment) o).accountNumber : ((Reminder) o).accountNumber;
	}

	/** Taps the row of the i-th account (below the list's two header rows). */
	void tapRow(int tab, int i) {
		ListView l = list(tab);
		// Adapter positions count the headers, while child indexes count only laid-out rows. For
		// example, i=0 with two headers and the first visible position 0 gives pos 2 and child 2.
		int pos = i + l.getHeaderViewsCount();
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, l.getItemIdAtPosition(pos));
		AppHost.idle(1500);
	}

	/** Taps a footer or filter button of a list; the list drops taps within 500 ms of the last. */
	void listButton(int tab, int id) {
		// The wait first puts this tap outside the list's 500 ms window after the previous tap, so
		// it is not dropped.
		AppHost.idle(600);
		list(tab).findViewById(id).performClick();
		AppHost.idle(1200);
	}

	String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert was shown or the latest one is dismissed, so an assertEquals against
		// expected text fails with a readable value.
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	void confirmDialog() {
		// Needs a dialog to have been shown. With none, getLatestAlertDialog gives null and this
		// throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(1000);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// ---- one test a job

	@Test
	public void j5_logOn_keepsToken_showsLoggedOnView_refreshesBadges() {
		// The reminder badge is hidden until a user with an unread reminder logs on.
		assertFalse(shown(menu().getWindow().getDecorView(), R.id.warning_re));
		logOn("demo", "demo1234");
		// The token must also be in the shared preferences, not only in memory.
		assertNotNull(AndroidUtil.getMessagefromXML(app, null, "access_token").get("access_token"));
		assertTrue("badge for demo's unread reminder", shown(menu().getWindow().getDecorView(), R.id.warning_re));
		// the app goes to the background and back (MainTabActivity.onPause stores the Users JSON)
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
		// Pause then resume goes through the store-and-reload path. The log-on page must
		// afterwards show the logged-on view with the saved id and password filled in.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
		AppHost.idle(500);
		tab(BILL).findViewById(R.id.imgbtn_acc).performClick();
		AppHost.idle(800);
		View page = shownLogon();
		assertTrue(shown(page, R.id.logout));
		assertTrue(shown(page, R.id.btn_logout));
		assertEquals("demo", text(page, R.id.et_esd_id));
		assertEquals("demo1234", text(page, R.id.pwd));
	}

	@Test
	public void j6_logOff_asksThenDropsToken() {
		logOn("demo", "demo1234");
		tab(BILL).findViewById(R.id.imgbtn_acc).performClick();
		AppHost.idle(800);
		shownLogon().findViewById(R.id.btn_logout).performClick();
		// Log-off asks first. The token is cleared only once the positive button is pressed.
		assertEquals(tabs.getString(R.string.exit_u), dialogText());
		confirmDialog();
		assertNull(app.getCurrentUser().access_token);
		assertNull(AndroidUtil.getMessagefromXML(app, null, "access_token").get("access_token"));
		// With the token gone, the bill tab falls back to its log-on panel.
		assertTrue(shown(tab(BILL).getWindow().getDecorView(), R.id.b_empty));
	}

	@Test
	public void j7_register_opensRegistrationAddressInMenuWebView() {
		logonPage(PAYMENT).findViewById(R.id.btn_regist).performClick();
		AppHost.idle(300);
		// Registration hides the menu content and loads the page in the menu's own web view
		// instead of leaving the app.
		assertEquals(View.GONE, menu().findViewById(R.id.mm_content).getVisibility());
		String url = shadowOf((android.webkit.WebView) menu().findViewById(R.id.web)).getLastLoadedUrl();
		// The expected URL is built from the same setting that freshServer writes, so it follows
		// whatever port the server got.
		assertEquals(System.getProperty("zalnomex.server") + "esd/register.do?&USER_LANG=LANG_ENG", url);
	}

	@Test
	public void j10_bills_listAccounts_openBillsInPager() {
		logOn("demo", "demo1234");
		tab(BILL);
		// Under the default filter demo has two accounts, both on one page, with 100000000011
		// first.
		assertEquals(2, rows(BILL).getCount());
		assertEquals("100000000011", account(BILL, 0));
		tapRow(BILL, 0);
		Activity a = tabs.getLocalActivityManager().getActivity(BillSummaryFragment.TAG);
		assertTrue(shown(a.getWindow().getDecorView(), R.id.b_frame));
		ViewPager vp = a.findViewById(R.id.bill_viewpager);
		// The pager and the viewGroup row must agree, both two for this account.
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("100000000011", text(vp, R.id.tv_acc_num));
	}

	@Test
	public void j11_payment_detailWithQrAndFpsCodes_eachShownLarge() {
		logOn("demo", "demo1234");
		tab(PAYMENT);
		assertEquals(2, rows(PAYMENT).getCount());
		tapRow(PAYMENT, 0);
		Activity a = tabs.getLocalActivityManager().getActivity(PaymentFragment.TAG);
		View d = a.getWindow().getDecorView();
		assertTrue(shown(d, R.id.p_frame));
		// Payment details for this account give a single page, so the page control has one child.
		assertEquals("page control", 1, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("100000000011", text(d, R.id.tv_acc_num));
		assertTrue(((ImageView) d.findViewById(R.id.payment_qrcode)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) d.findViewById(R.id.fps_payment_qrcode)).getDrawable() instanceof BitmapDrawable);
		assertEquals(tabs.getString(R.string.fps_payment_qrcode_desc), text(d, R.id.fps_payment_qrcode_desc));
		// Each code button shows its code large in place of the detail, and back returns to the
		// detail. This works for the QR code and the FPS code alike.
		d.findViewById(R.id.btn_button_a).performClick();
		assertTrue(shown(d, R.id.qrcode));
		assertFalse(shown(d, R.id.payment_detail_content));
		a.onBackPressed();
		assertTrue(shown(d, R.id.payment_detail_content));
		d.findViewById(R.id.btn_button_b).performClick();
		assertTrue(shown(d, R.id.fps_qrcode));
	}

	@Test
	public void j12_reminders_listWithUnreadMark_openRemindersInPager() {
		logOn("demo", "demo1234");
		tab(REMINDER);
		assertEquals(2, rows(REMINDER).getCount());
		ListView l = list(REMINDER);
		// Children 0 and 1 are the list's header rows, so child 2 is the first account. Only that
		// account has an unread reminder.
		assertTrue("unread mark", shown(l.getChildAt(2), R.id.img_warning));
		assertFalse(shown(l.getChildAt(3), R.id.img_warning));
		tapRow(REMINDER, 0);
		Activity a = tabs.getLocalActivityManager().getActivity(ReminderFragment.TAG);
		assertTrue(shown(a.getWindow().getDecorView(), R.id.r_frame));
		ViewPager vp = a.findViewById(R.id.r_viewpager);
		assertEquals(1, vp.getAdapter().getCount());
		assertEquals("R0001", text(vp, R.id.tv_charge_id));
	}

	// ---- the branches these jobs rest on

	/** A filter tapped again before the list's reply, a row tapped twice: no loading dialog stays. */
	@Test
	public void twoLoadsInARow_leaveNoLoadingDialog() throws Exception {
		logOn("demo", "demo1234");
		tab(BILL);
		AppHost.idle(600);
		list(BILL).findViewById(R.id.list_layoutAll).performClick();
		// Thread.sleep, not idle: the first load's reply cannot post back before the second tap,
		// so two loads overlap. The 600 ms also clears the list's 500 ms tap window.
		Thread.sleep(600);
		list(BILL).findViewById(R.id.list_layoutActive).performClick();
		AppHost.idle(1500);
		assertFalse("list's loading dialog", loadingShown());
		ListView l = list(BILL);
		int pos = l.getHeaderViewsCount();
		// Two taps on the same row without idling between them start two detail loads at once.
		l.performItemClick(l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
		l.performItemClick(l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
		AppHost.idle(1500);
		assertFalse("detail's loading dialog", loadingShown());
	}

	static boolean loadingShown() {
		// Loading dialogs are told apart from message dialogs by not being AlertDialogs.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> !(d instanceof AlertDialog) && d.isShowing());
	}

	@Test
	public void logOn_emptyFieldsAndWrongPassword_keepUserLoggedOff() {
		View page = logonPage(BILL);
		// A blank password is refused with logon_null before any request. Then a wrong password
		// gets invalid_user from the server.
		submit(page, "demo", " ");
		assertEquals(tabs.getString(R.string.logon_null), dialogText());
		confirmDialog();
		submit(page, "demo", "wrong");
		assertEquals(tabs.getString(R.string.invalid_user), dialogText());
		assertNull(app.getCurrentUser().access_token);
		// The logged-off form stays, and the token stays null.
		assertTrue(shown(page, R.id.login));
	}

	@Test
	public void noToken_eachListShowsLogOnPanel() {
		int[] panels = {0, 0, R.id.b_empty, R.id.p_empty, 0, R.id.r_empty};
		// With no token each list tab shows its empty panel and hides its list. The reminder
		// panel's button then opens the log-on page.
		for (int t : new int[]{BILL, PAYMENT, REMINDER}) {
			View v = tab(t).getWindow().getDecorView();
			assertTrue(shown(v, panels[t]));
			assertFalse(shown(v, LISTS[t]));
		}
		tabs.getLocalActivityManager().getActivity(ReminderFragment.TAG).findViewById(R.id.r_login).performClick();
		AppHost.idle(800);
		shownLogon();
	}

	@Test
	public void paging_allFilterHasTwoPages_activeFilterOne() {
		logOn("demo", "demo1234");
		for (int t : new int[]{BILL, PAYMENT, REMINDER}) {
			tab(t);
			assertEquals(2, rows(t).getCount());
			// The default filter fits on one page, so next is off. All has two pages, of two rows
			// and one row, with 100000000033 alone on page 2.
			assertFalse(list(t).findViewById(R.id.imgbtn_next).isEnabled());
			listButton(t, R.id.list_layoutAll);
			assertEquals(2, rows(t).getCount());
			assertFalse(list(t).findViewById(R.id.imgbtn_precious).isEnabled());
			assertTrue(list(t).findViewById(R.id.imgbtn_next).isEnabled());
			listButton(t, R.id.imgbtn_next);
			assertEquals(1, rows(t).getCount());
			assertEquals("100000000033", account(t, 0));
			assertTrue(list(t).findViewById(R.id.imgbtn_precious).isEnabled());
			assertFalse(list(t).findViewById(R.id.imgbtn_next).isEnabled());
			if (t == REMINDER)
				assertFalse("no unread mark on page 2", shown(list(t).getChildAt(2), R.id.img_warning));
			listButton(t, R.id.imgbtn_precious);
			assertEquals("100000000011", account(t, 0));
			// Switching back to the default filter goes back to a single page with next off.
			listButton(t, R.id.list_layoutActive);
			assertEquals(2, rows(t).getCount());
			assertFalse(list(t).findViewById(R.id.imgbtn_next).isEnabled());
		}
	}

	@Test
	public void paging_rowsChangeOnUiThreadOnly_failedRequestKeepsPageAndShowsError() throws InterruptedException {
		logOn("demo", "demo1234");
		for (int t : new int[]{BILL, PAYMENT, REMINDER}) {
			tab(t);
			listButton(t, R.id.list_layoutAll);
			AppHost.idle(600);
			list(t).findViewById(R.id.imgbtn_next).performClick();
			// The sleep blocks the main thread without idling, so the rows must still be page 1's.
			// The adapter may change only when the posted reply runs.
			Thread.sleep(1500); // the reply is in; its post back to the UI thread has not run
			assertEquals("rows the list shows", 2, rows(t).getCount());
			// waitFor idles the looper until that posted update lands.
			AppHost.waitFor("page 2", () -> rows(t).getCount() == 1);
		}
		// With the server down, each request fails with net_fail as a toast, and the list keeps
		// showing page 2.
		AppHost.server.stop(); // each list, still on page 2, asks for page 1 while the server is down
		for (int t : new int[]{BILL, PAYMENT, REMINDER}) {
			ShadowToast.reset();
			listButton(t, R.id.imgbtn_precious);
			assertEquals(tabs.getString(R.string.net_fail), ShadowToast.getTextOfLatestToast());
			assertEquals("page 2 stays", "100000000033", account(t, 0));
		}
		// The restarted server knows no token, so this refusal shows logon_again in a dialog
		// instead of a toast. The page is still kept.
		AppHost.freshServer(); // back, but it has forgotten the log on: the request gets a failure status
		listButton(BILL, R.id.imgbtn_precious);
		assertEquals(tabs.getString(R.string.logon_again), dialogText());
		assertEquals("page 2 stays", "100000000033", account(BILL, 0));
	}

	@Test
	public void listLeftBeforeItsReply_replyIsDropped() {
		logOn("demo", "demo1234");
		for (int t : new int[]{BILL, PAYMENT, REMINDER}) {
			tab(t);
			AppHost.idle(600);
			list(t).findViewById(R.id.list_layoutAll).performClick();
			// The tab activity is destroyed right after the tap, so the reply finds no view or
			// activity. The test passes when nothing throws and the activity stays gone.
			tabs.getLocalActivityManager().destroyActivity(TAGS[t], true);
			AppHost.idle(1500); // the reply reaches a fragment without a view or activity
			assertNull(tabs.getLocalActivityManager().getActivity(TAGS[t]));
		}
	}

	@Test
	public void expiredToken_answers20002_clearsTokenAndOffersLogOn() {
		logOn("demo", "demo1234");
		// freshServer drops every token, so the list request made by the next tab click is
		// refused.
		AppHost.freshServer(); // the server forgets its tokens
		tab(BILL);
		assertEquals(tabs.getString(R.string.logon_again), dialogText());
		// The refusal clears the token in memory and in preferences before the user answers the
		// dialog.
		assertNull(app.getCurrentUser().access_token);
		assertNull(AndroidUtil.getMessagefromXML(app, null, "access_token").get("access_token"));
		confirmDialog();
		shownLogon();

		// A second user repeats this through the payment detail, whose request takes a different
		// path from the lists.
		submit(shownLogon(), "solo", "solo1234");
		tab(PAYMENT);
		AppHost.freshServer();
		tapRow(PAYMENT, 0); // the detail goes through AsyncTaskService
		assertEquals(tabs.getString(R.string.logon_again), dialogText());
		confirmDialog();
		shownLogon();
	}

	@Test
	public void emptyViews_noAccounts() {
		// This user has no accounts, so every list tab shows empty_list.
		logOn("empty", "empty1234");
		int[] tabsToCheck = {BILL, PAYMENT, REMINDER};
		for (int t : tabsToCheck)
			assertTrue(shown(tab(t).getWindow().getDecorView(), R.id.empty_list));
	}

	@Test
	public void details_qrError_reminderType_nothingToPay_noBills() {
		logOn("demo", "demo1234");
		tab(PAYMENT);
		tapRow(PAYMENT, 1); // 100000000022: a reminder to pay, no QR code, an FPS code
		View d = tabs.getLocalActivityManager().getActivity(PaymentFragment.TAG).getWindow().getDecorView();
		// With no QR code the detail shows the error text but still draws the FPS code. A
		// reminder-type item gets the reminder title and hides the due date.
		assertEquals(tabs.getString(R.string.payment_qrcode_error_desc), text(d, R.id.payment_qrcode_desc));
		assertEquals(tabs.getString(R.string.reminder_issue), text(d, R.id.tv_payment_issue_title));
		assertFalse(shown(d, R.id.tv_payment_due));
		assertTrue(((ImageView) d.findViewById(R.id.fps_payment_qrcode)).getDrawable() instanceof BitmapDrawable);

		tab(PAYMENT);
		listButton(PAYMENT, R.id.list_layoutAll);
		listButton(PAYMENT, R.id.imgbtn_next);
		tapRow(PAYMENT, 0); // 100000000033: nothing to pay
		d = tabs.getLocalActivityManager().getActivity(PaymentFragment.TAG).getWindow().getDecorView();
		// An account with nothing to pay shows the null panel in place of the detail frame. An
		// account with no bills does the same on the bill tab below.
		assertTrue(shown(d, R.id.p_null));
		assertFalse(shown(d, R.id.p_frame));

		tab(BILL);
		listButton(BILL, R.id.list_layoutAll);
		listButton(BILL, R.id.imgbtn_next);
		tapRow(BILL, 0); // 100000000033: no bills
		d = tabs.getLocalActivityManager().getActivity(BillSummaryFragment.TAG).getWindow().getDecorView();
		assertTrue(shown(d, R.id.b_null));
		assertFalse(shown(d, R.id.b_frame));
	}
}
