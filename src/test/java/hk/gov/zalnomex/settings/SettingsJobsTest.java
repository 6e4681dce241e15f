package hk.gov.zalnomex.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import hk.gov.zalnomex.adapter.ContactUsAdapter;
import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.MainMenuActivity;
import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.NullActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.fragment.CofcFragment;
import hk.gov.zalnomex.fragment.LanguageSettingFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.NoticeDetailFragment;
import hk.gov.zalnomex.fragment.OtherFunctionsFragment;
import hk.gov.zalnomex.fragment.SettingFragment;
import hk.gov.zalnomex.host.AppHost;
import hk.gov.zalnomex.model.ContactUs;
import hk.gov.zalnomex.model.WSDMessage;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.widget.ProgressWebView;

/**
 * J18-J25 from the app's start: notice board, news, other functions, change of consumership,
 * language, contact us, disclaimer and about; then the notice list's rules and the language mapping.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

	@Before
	public void setUp() {
		AppHost.freshServer();
	}

	static Activity tab(MainTabActivity tabs, int index, String tag) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		AppHost.idle(500);
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** J24, J25: Settings shows the disclaimer and the about page from the app info. */
	@Test
	public void disclaimerAndAbout() {
		MainTabActivity tabs = AppHost.start();
		Activity set = tab(tabs, 7, SettingFragment.TAG);
		set.findViewById(R.string.disclaimer).performClick();
		AppHost.idle(300);
		assertEquals("The information in this app is provided for reference only.", text(set, R.id.tv_disclaimer));
		set.onBackPressed();
		AppHost.idle(300);
		set.findViewById(R.string.about).performClick();
		AppHost.idle(300);
		assertTrue(text(set, R.id.version).endsWith("a"));
		assertTrue(text(set, R.id.link).endsWith("esd/index.do"));
		assertEquals("Water supply e-services for customers.", text(set, R.id.webview));
	}

	/** Taps a list row as a finger would: down then up on its middle. */
	static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list's tap timeout
		AppHost.idle(500);
	}

	static String loaded(Activity a) {
		return shadowOf((ProgressWebView) a.findViewById(R.id.web)).getLastLoadedUrl();
	}

	/** J18: the notice board lists the server's live messages newest first; one opens, More, Delete. */
	@Test
	public void noticeBoard() {
		MainTabActivity tabs = AppHost.start();
		Activity menu = tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
		ListView list = noticeList(menu);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Pay your water bill by QR code.", rowText(list, 0));
		assertEquals("Planned maintenance of e-services on Sunday night.", rowText(list, 1));
		assertNotNull(prefs().getString("lastupdatetime", null));
		tapRow(list, 1);
		String date = text(menu, R.id.d_date);
		assertTrue(date, date.matches(hk(-2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " \\d\\d:\\d\\d"));
		assertEquals("Planned maintenance of e-services on Sunday night.", text(menu, R.id.d_msg));
		menu.findViewById(R.id.btn_more).performClick();
		AppHost.idle(300);
		assertTrue(loaded(menu).endsWith("/mbl/notice.do?messid=M0001&lang=en"));
		menu.onBackPressed();
		AppHost.idle(300);
		menu.findViewById(R.id.btn_del).performClick();
		AppHost.idle(800);
		assertEquals(1, list.getAdapter().getCount());
		menu.onBackPressed();
		AppHost.idle(300);
		ListView again = noticeList(menu);
		assertEquals(1, again.getAdapter().getCount());
		assertEquals("Pay your water bill by QR code.", rowText(again, 0));
	}

	/** The log-on page opened over a notice's detail hides it; back from a web page shows the pages again. */
	@Test
	public void pagesOverTheNoticeDetail() {
		MainTabActivity tabs = AppHost.start();
		MainMenuActivity menu = (MainMenuActivity) tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
		tapRow(noticeList(menu), 0);
		AppHost.idle(300);
		Fragment detail = menu.getSupportFragmentManager().findFragmentByTag(NoticeDetailFragment.TAG);
		assertTrue(detail.isVisible());
		menu.sendBroadcast(new Intent("hk.gov.zalnomex.broadcast3").putExtra("broadcast.fragment", R.string.logon_logout));
		AppHost.idle(300);
		assertFalse(detail.isVisible());
		menu.goToWebsite(System.getProperty("zalnomex.server") + "mbl/fun/leak.do");
		menu.onBackPressed();
		AppHost.idle(300);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mm_content).getVisibility());
	}

	/** J18: a reply whose message list does not parse keeps no update time, so no message is skipped later. */
	@Test
	public void noticeReplyThatDoesNotParseKeepsNoUpdateTime() {
		AppHost.server.setReply("noticeBoard.do", "{\"status\":0,\"message\":\"\",\"lastupdatetime\":\"9999999999\",\"list\":[{\"messid\":\"M9\"}]}");
		MainTabActivity tabs = AppHost.start();
		tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG).findViewById(R.id.imgbtn_notice_board).performClick();
		AppHost.idle(1500);
		assertNull(prefs().getString("lastupdatetime", null));
	}

	/** Taps the main menu's notice-board tile and returns the list once it shows messages. */
	static ListView noticeList(Activity menu) {
		menu.findViewById(R.id.imgbtn_notice_board).performClick();
		AppHost.waitFor("notices", () -> menu.findViewById(R.id.list_m) != null
				&& ((ListView) menu.findViewById(R.id.list_m)).getChildCount() > 0);
		return (ListView) menu.findViewById(R.id.list_m);
	}

	static String rowText(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.msg)).getText().toString();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	/** Hong Kong wall clock now plus days. */
	static LocalDateTime hk(double days) {
		return LocalDateTime.now(ZoneId.of("Asia/Hong_Kong")).plusSeconds((long) (days * 86400));
	}

	/** Epoch seconds in Hong Kong wall-clock terms, as the server sends its dates. */
	static String hkSeconds(LocalDateTime t) {
		return "" + t.toEpochSecond(ZoneOffset.UTC);
	}

	static WSDMessage msg(String id, LocalDateTime effective, LocalDateTime expires, String text) {
		WSDMessage m = new WSDMessage();
		m.msgID = id;
		m.effectiveDate = hkSeconds(effective);
		m.expirationDate = hkSeconds(expires);
		m.enMsg = m.zhMsg = m.cnMsg = text;
		m.enUrl = m.zhUrl = m.cnUrl = "";
		return m;
	}

	/**
	 * The notice list's rules: the saved list is merged with the server's (server copy wins on the
	 * same id), expired and deleted ones are dropped, newest first; the saved list keeps them all;
	 * deleted ids are kept only while their message lives. Dates show in the user's language, a
	 * midnight hour as 00.
	 */
	@Test
	public void noticeMergeExpiryDelete() {
		LocalDateTime midnight = LocalDate.now(ZoneId.of("Asia/Hong_Kong")).atStartOfDay();
		ArrayList<WSDMessage> saved = new ArrayList<>();
		saved.add(msg("C1", midnight, hk(5), "cached live"));
		saved.add(msg("C2", hk(-5), hk(-1.0 / 1440), "cached expired"));
		saved.add(msg("M0002", hk(-1), hk(10), "old copy"));
		prefs().edit().putString("msg_list", new Gson().toJson(saved)).putString("delete_id", "M0001*GONE")
				.putString("locale", "zh_TW").commit();

		MainTabActivity tabs = AppHost.start();
		Activity menu = tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
		ListView list = noticeList(menu);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("cached live", rowText(list, 0));
		assertEquals(midnight.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + " 00:00",
				((TextView) list.getChildAt(0).findViewById(R.id.m_date)).getText().toString());
		assertEquals("可以二維碼繳付水費。", rowText(list, 1));
		assertEquals("M0001", prefs().getString("delete_id", null));
		ArrayList<WSDMessage> kept = JsonService.getWSDMessageFromJson(prefs().getString("msg_list", null));
		ArrayList<String> ids = new ArrayList<>();
		for (WSDMessage m : kept) {
			ids.add(m.msgID);
		}
		assertEquals(Arrays.asList("M0001", "M0002", "M0003", "C1", "C2"), ids);
	}

	/** J19: the notice board's news button opens the app info's news address in the web view. */
	@Test
	public void news() {
		MainTabActivity tabs = AppHost.start();
		Activity menu = tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
		menu.findViewById(R.id.imgbtn_notice_board).performClick();
		AppHost.waitFor("news button", () -> menu.findViewById(R.id.btn_wsd_new) != null);
		menu.findViewById(R.id.btn_wsd_new).performClick();
		AppHost.idle(300);
		assertTrue(loaded(menu), loaded(menu).endsWith("/mbl/news.do?lang=en"));
		assertEquals(View.GONE, menu.findViewById(R.id.mm_content).getVisibility());
	}

	/** J20: Other Functions lists the records with icons; web and app records; the plumbing tile. */
	@Test
	public void otherFunctions() {
		MainTabActivity tabs = AppHost.start();
		Activity other = tab(tabs, 1, OtherFunctionsFragment.TAG);
		AppHost.waitFor("records", () -> other.findViewById(R.id.list_other_functions) != null
				&& ((ListView) other.findViewById(R.id.list_other_functions)).getChildCount() == 3);
		ListView list = (ListView) other.findViewById(R.id.list_other_functions);
		AppHost.waitFor("icons", () -> ((ImageView) list.getChildAt(2).findViewById(R.id.img_app_or_website)).getDrawable() != null);
		TextView web = list.getChildAt(0).findViewById(R.id.tv_app_or_website);
		assertEquals("Report a leak", web.getText().toString());
		web.performClick();
		Intent i = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().endsWith("/mbl/fun/leak.do"));
		list.getChildAt(1).findViewById(R.id.tv_app_or_website).performClick();
		assertEquals("market://details?id=hk.gov.zalnomex.plumber", AppHost.nextStarted().getDataString());

		// the menu's plumbing tile starts the second record's app once it is installed
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("hk.gov.zalnomex.plumber");
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "hk.gov.zalnomex.plumber";
		ri.activityInfo.name = "hk.gov.zalnomex.plumber.Main";
		shadowOf(other.getPackageManager()).addResolveInfoForIntent(launcher, ri);
		Activity menu = tab(tabs, 0, MainMenuFragment.TAG);
		menu.findViewById(R.id.imgbtn_plumbing).performClick();
		assertEquals("hk.gov.zalnomex.plumber", AppHost.nextStarted().getComponent().getPackageName());
	}

	/** J20: a record whose icon the server answers with no image is listed without one, and the app runs on. */
	@Test
	public void otherFunctions_iconThatIsNoImage() {
		AppHost.server.setReply("saving.png", "{}");
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android: no image, no bitmap
		Activity other = tab(AppHost.start(), 1, OtherFunctionsFragment.TAG);
		AppHost.waitFor("records", () -> other.findViewById(R.id.list_other_functions) != null
				&& ((ListView) other.findViewById(R.id.list_other_functions)).getChildCount() == 3);
		ListView list = (ListView) other.findViewById(R.id.list_other_functions);
		AppHost.waitFor("icons", () -> ((ImageView) list.getChildAt(0).findViewById(R.id.img_app_or_website)).getDrawable() != null);
		AppHost.idle(1000);
		assertNull(((BitmapDrawable) ((ImageView) list.getChildAt(2).findViewById(R.id.img_app_or_website)).getDrawable()).getBitmap());
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("uncaught exception")));
	}

	/** J20: the app ends before the records come (the stand-in answers one call at a time, so holding it holds the reply). */
	@Test
	public void otherFunctionsRecordsAfterTheAppEnded() {
		ActivityController<MainTabActivity> c = AppHost.startTabs();
		synchronized (AppHost.server) {
			tab(c.get(), 1, OtherFunctionsFragment.TAG);
			c.pause().stop().destroy();
		}
		AppHost.idle(1000);
		assertEquals(2, ((BaseApplication) RuntimeEnvironment.getApplication()).isVisible);
	}

	/** J21: the Cofc tab opens the take-up and give-up pages in the browser, in the user's language. */
	@Test
	public void changeOfConsumership() {
		MainTabActivity tabs = AppHost.start();
		Activity cofc = tab(tabs, 6, CofcFragment.TAG);
		cofc.findViewById(R.string.take_up).performClick();
		Intent i = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().endsWith("/esd/aws/takeUp/init.do?pageFlag=1&USER_LANG=LANG_ENG"));
		cofc.findViewById(R.string.give_up).performClick();
		assertTrue(AppHost.nextStarted().getDataString().endsWith("/esd/aws/giveUp/chooseLogin.do?pageFlag=1&USER_LANG=LANG_ENG"));
	}

	/** J22: picking traditional Chinese restarts the app through NullActivity in that language. */
	@Test
	public void language() {
		MainTabActivity tabs = AppHost.start();
		Activity set = tab(tabs, 7, SettingFragment.TAG);
		set.findViewById(R.string.language1).performClick();
		AppHost.idle(300);
		((RadioButton) set.findViewById(R.id.tc)).performClick();
		AppHost.idle(300);
		Intent i = AppHost.nextStarted();
		assertEquals(NullActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(tabs.isFinishing());
		AppHost.launch(NullActivity.class, i);
		Intent[] next = new Intent[1];
		AppHost.waitFor("restart", () -> (next[0] = AppHost.nextStarted()) != null);
		assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());
		MainTabActivity again = AppHost.launch(MainTabActivity.class, next[0]);
		AppHost.idle(1500);
		Activity menu = again.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
		assertEquals("暫停供水通告", text(menu, R.id.tv_water_suspension));
		// the restarted app shows the language page, the new language picked
		assertTrue(menu.findViewById(R.id.radio_g).isShown());
		assertTrue(((RadioButton) menu.findViewById(R.id.tc)).isChecked());
		Activity set2 = tab(again, 7, SettingFragment.TAG);
		assertEquals("語言", text(set2, R.string.language1));
		assertEquals("設定", text(set2, R.id.text_title));
	}

	/**
	 * The language mapping: a stored locale maps to the app's zh_TW/zh_CN/en_US (zh_HK counts as
	 * traditional), which picks the strings, the app info's texts and the page language; a pick
	 * stores the new one; picking the current one does nothing.
	 */
	@Test
	public void languageMapping() {
		prefs().edit().putString("locale", "zh_HK").commit();
		MainTabActivity tabs = AppHost.start();
		BaseApplication app = (BaseApplication) tabs.getApplication();
		assertEquals("zh_TW", app.getStrLocale());
		Activity cofc = tab(tabs, 6, CofcFragment.TAG);
		cofc.findViewById(R.string.take_up).performClick();
		assertTrue(AppHost.nextStarted().getDataString().endsWith("USER_LANG=LANG_TC"));
		Activity set = tab(tabs, 7, SettingFragment.TAG);
		set.findViewById(R.string.disclaimer).performClick();
		AppHost.idle(300);
		assertEquals("本應用程式的資料只供參考。", text(set, R.id.tv_disclaimer));
		set.onBackPressed();
		AppHost.idle(300);
		set.findViewById(R.string.language1).performClick();
		AppHost.idle(300);
		assertTrue(((RadioButton) set.findViewById(R.id.tc)).isChecked());
		LanguageSettingFragment page = (LanguageSettingFragment) ((FragmentActivity) set).getSupportFragmentManager()
				.findFragmentByTag(LanguageSettingFragment.TAG);
		page.onCheckedChanged((RadioGroup) set.findViewById(R.id.radio_g), R.id.tc);
		assertNull(AppHost.nextStarted());
		assertEquals("zh_HK", prefs().getString("locale", null));

		((RadioButton) set.findViewById(R.id.sc)).performClick();
		assertEquals("zh_CN", prefs().getString("locale", null));
		assertEquals("zh_CN", app.getStrLocale());
		assertEquals("设置", app.getString(R.string.setting));
		assertEquals(NullActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		cofc.findViewById(R.string.take_up).performClick();
		assertTrue(AppHost.nextStarted().getDataString().endsWith("USER_LANG=LANG_TC"));

		((RadioButton) set.findViewById(R.id.en)).performClick();
		assertEquals("en_US", prefs().getString("locale", null));
		assertEquals("en_US", app.getStrLocale());
		assertEquals("Settings", app.getString(R.string.setting));
		app.setStrLocale();
		assertEquals("en_US", app.getStrLocale());
	}

	/** J23: Contact shows the app info's website, phone, email and centres; website and email open. */
	@Test
	public void contactUs() {
		MainTabActivity tabs = AppHost.start();
		Activity set = tab(tabs, 7, SettingFragment.TAG);
		set.findViewById(R.string.contact).performClick();
		AppHost.idle(300);
		assertTrue(text(set, R.id.website).endsWith("/esd/index.do"));
		assertTrue(text(set, R.id.phone).endsWith("2800 0000"));
		assertTrue(text(set, R.id.email).endsWith("enquiry@zalnomex.example"));
		assertEquals("Wan Chai Customer Centre", text(set, R.id.tv_cec_region_hk_name));
		assertEquals("Mong Kok Customer Centre", text(set, R.id.tv_cec_region_kln_name));
		assertEquals("Sha Tin Customer Centre", text(set, R.id.tv_cec_region_nt_name_st));
		// a list of service centres shows each centre's text
		ContactUs centre = new ContactUs();
		centre.setText("Wan Chai Customer Centre");
		View row = new ContactUsAdapter(set, new ArrayList<>(Arrays.asList(centre))).getView(0, null, null);
		assertEquals("Wan Chai Customer Centre", ((TextView) row.findViewById(R.id.tv_service_centre_info)).getText().toString());
		set.findViewById(R.id.imgbtn_web).performClick();
		assertTrue(AppHost.nextStarted().getDataString().endsWith("/esd/index.do"));
		set.findViewById(R.id.imgbtn_email).performClick();
		Intent mail = AppHost.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:enquiry@zalnomex.example", mail.getDataString());
	}
}
