package hk.gov.zalnomex.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.MainMenuActivity;
import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.ccbs.activity.WaterSuspensionActivity;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.SettingFragment;
import hk.gov.zalnomex.fragment.SuspensionDetailFragment;
import hk.gov.zalnomex.fragment.WaterSuspensionFragment;
import hk.gov.zalnomex.host.AppHost;
import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.model.WaterSusList;
import hk.gov.zalnomex.model.WaterSuspension;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.FilterRuleService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpUtil;

/**
 * Water suspension jobs J13-J17, each from the app's start against the stand-in server, then the rules
 * they rest on: filters and the completed-case date, markers, empty views, detail and alert errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaterJobsTest {

	@Before
	public void fresh() {
		AppHost.freshServer();
	}

	// ---- J13: the list by concerned district

	@Test
	public void j13_listByDistrict_fromEmptyThroughGoAndDistrictPush() throws Exception {
		MainTabActivity tabs = AppHost.start();
		WaterSuspensionActivity w = water(tabs);
		assertEquals(View.VISIBLE, w.findViewById(R.id.w_empty).getVisibility());

		// w_go opens the concerned districts; choose Central & Western and Eastern, save
		w.findViewById(R.id.w_go).performClick();
		MainMenuActivity m = menu(tabs);
		ExpandableListView districts = districtList(m);
		districts.getChildAt(0).findViewById(R.id.cb_main_area).performClick();
		districts.getChildAt(1).findViewById(R.id.cb_main_area).performClick();
		m.findViewById(R.id.save).performClick();
		AppHost.waitFor("cenDist", () -> !"null".equals(pref("cenDist")));
		// the first save keeps a filter status for each chosen sub-area
		assertEquals("{D01_H01=false, D01_H02=false, D01_H03=false, D02_H04=false, D02_H05=false}", new java.util.TreeMap<>(FilterRuleService.loadLocalFilterStatusTest(app())).toString());

		// a district push for Eastern opens the water tab with Eastern first
		push(tabs, "WSDA", "code", "D02");
		w = shownWater(tabs);
		ViewPager vp = w.findViewById(R.id.water_viewpager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals("Eastern", page(w, 0).title);
		// the shown district is marked read; Central & Western is read once its page shows
		AppHost.waitFor("D02 read", () -> isRead("D02"));
		assertFalse(isRead("D01"));
		vp.setCurrentItem(1);
		AppHost.waitFor("D01 read", () -> isRead("D01"));

		// Central & Western: WS0003 (completed 40 days ago) is hidden; unread markers, no new marker
		Page p = page(w, 1);
		assertEquals("Central & Western", p.title);
		assertEquals(2, p.rows.size());
		assertEquals("Queen's Road Central 10-40", p.rows.get(0).area);
		assertTrue(p.rows.get(0).unread);
		assertFalse(p.rows.get(0).isNew);
		assertEquals("Off", p.rows.get(0).alert);

		// the header refresh reloads in catalogue order (the push is used up) and keeps the position
		header(w, R.id.imgbtn_refresh).performClick();
		AppHost.idle(1500);
		assertEquals("Central & Western", page(w, 0).title);
		assertEquals(1, vp.getCurrentItem());
		// a refresh on that page once Eastern is dropped shows the one district left
		subscribe("D01");
		header(w, R.id.imgbtn_refresh).performClick();
		AppHost.idle(1500);
		assertEquals(1, vp.getAdapter().getCount());
		assertEquals(0, vp.getCurrentItem());
	}


	// ---- J14: a case's detail

	@Test
	public void j14_caseDetail_arrangementsAndResumptionTime() throws Exception {
		MainTabActivity tabs = AppHost.start();
		subscribe("D01");
		// the main menu's Water Suspension tile
		menu(tabs).findViewById(R.id.imgbtn_water_suspension).performClick();
		WaterSuspensionActivity w = shownWater(tabs);
		// the footer row below the cases opens nothing
		Page p = page(w, 0);
		int footer = p.list.getAdapter().getCount() - 1;
		p.list.performItemClick(p.list.getAdapter().getView(footer, null, p.list), footer, p.list.getAdapter().getItemId(footer));
		AppHost.idle(300);
		assertNull(w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG));
		View d = openCase(w, 0, "Queen's Road Central 10-40");
		assertEquals("WS0001", text(d, R.id.case_id));
		assertEquals("Central & Western", text(d, R.id.tv_affected));
		assertEquals("Expected resumption time", text(d, R.id.text_time));
		assertTrue(text(d, R.id.tv_res_time).endsWith(" 20:00"));
		assertEquals("[Water wagon, Outside 20 Queen's Road Central]", texts(d.findViewById(R.id.lin)).toString());
		assertFalse(page(w, 0).rows.get(0).unread);

		// back, show completed cases, open the one that resumed: actual time, no arrangement
		header(w, R.id.imgbtn_return).performClick();
		AppHost.idle(500);
		page(w, 0).view.findViewById(R.id.tog_show).performClick();
		d = openCase(w, 0, "Wing Lok Street");
		assertEquals("Actual resumption time", text(d, R.id.text_time));
		assertTrue(text(d, R.id.tv_res_time).endsWith(" 05:30"));
		assertEquals("[---]", texts(d.findViewById(R.id.lin)).toString());

		// back before the detail comes: the stand-in answers one call at a time, so holding it holds the reply
		header(w, R.id.imgbtn_return).performClick();
		AppHost.idle(500);
		synchronized (AppHost.server) {
			p = page(w, 0);
			int row = p.rows.get(0).position;
			p.list.performItemClick(p.list.getAdapter().getView(row, null, p.list), row, p.list.getAdapter().getItemId(row));
			AppHost.idle(300);
			header(w, R.id.imgbtn_return).performClick();
			AppHost.idle(300);
		}
		AppHost.idle(1000);
		assertNull(w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG));
		assertEquals("Queen's Road Central 10-40", page(w, 0).rows.get(0).area);
	}

	// ---- J15: a case's alert

	@Test
	public void j15_caseAlert_savedAndListLabelFollows() throws Exception {
		MainTabActivity tabs = AppHost.start();
		subscribe("D01");
		WaterSuspensionActivity w = water(tabs);
		View d = openCase(w, 0, "Catchick Street");
		CompoundButton alert = d.findViewById(R.id.tog_alert);
		assertFalse(alert.isChecked());
		alert.performClick();
		AppHost.waitFor("alert saved", () -> alert.isEnabled());
		assertTrue(alert.isChecked());
		assertTrue(call(ConstService.URL_SUSPENSION_LIST).contains("\"caseid\":\"WS0002\",\"alert\":1"));
		header(w, R.id.imgbtn_return).performClick();
		AppHost.idle(500);
		assertEquals("On", page(w, 0).rows.get(1).alert);
	}

	// ---- J16: the filter

	@Test
	public void j16_filter_boxesKeptAndPagesRefiltered() throws Exception {
		MainTabActivity tabs = AppHost.start();
		subscribe("D01,D02");
		WaterSuspensionActivity w = water(tabs);
		// no rule yet: turning the filter on is refused
		CompoundButton filter = page(w, 0).view.findViewById(R.id.tog_filter);
		filter.performClick();
		AppHost.idle(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please set filter options first.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(300);
		assertFalse(filter.isChecked());

		// the filter page: salt water only, kept in the preferences, pages re-filtered and the filter on
		page(w, 0).view.findViewById(R.id.imgbtn_filter).performClick();
		AppHost.idle(500);
		w.findViewById(R.id.sw).performClick();
		header(w, R.id.imgbtn_return).performClick();
		AppHost.idle(800);
		assertTrue(pref(FilterRuleService.TAG_RULE).contains("SW"));
		assertEquals("true", pref(FilterRuleService.TAG_STATUS));
		assertTrue(filter.isChecked());
		assertEquals("[Catchick Street]", areas(page(w, 0)));
		assertEquals("[Chai Wan Road]", areas(page(w, 1)));
		// concerned cases only: none has an alert
		page(w, 0).view.findViewById(R.id.imgbtn_filter).performClick();
		AppHost.idle(500);
		assertTrue(((CompoundButton) w.findViewById(R.id.sw)).isChecked());
		w.findViewById(R.id.cc).performClick();
		header(w, R.id.imgbtn_return).performClick();
		AppHost.idle(800);
		assertEquals("[]", areas(page(w, 0)));
		// the filter off and completed cases shown: every case again
		filter.performClick();
		page(w, 0).view.findViewById(R.id.tog_show).performClick();
		AppHost.idle(500);
		assertEquals("[Queen's Road Central 10-40, Catchick Street, Wing Lok Street]", areas(page(w, 0)));
		// with the filter off, a changed rule turns it on again
		page(w, 0).view.findViewById(R.id.imgbtn_filter).performClick();
		AppHost.idle(500);
		w.findViewById(R.id.cc).performClick();
		header(w, R.id.imgbtn_return).performClick();
		AppHost.idle(800);
		assertTrue(filter.isChecked());
	}

	// ---- J17: concerned districts and sub-areas

	@Test
	public void j17_concernedDistricts_fromSettings() throws Exception {
		MainTabActivity tabs = AppHost.start();
		subscribe("D03");
		tabHost(tabs).getTabWidget().getChildAt(7).performClick();
		AppHost.idle(800);
		android.app.Activity s = tabs.getLocalActivityManager().getActivity(SettingFragment.TAG);
		s.findViewById(R.string.concerned).performClick();
		ExpandableListView l = districtList(s);
		assertFalse(((CompoundButton) l.getChildAt(0).findViewById(R.id.cb_main_area)).isChecked());
		assertTrue(((CompoundButton) l.getChildAt(2).findViewById(R.id.cb_main_area)).isChecked());
		// Central & Western: choose Sheung Wan only
		l.expandGroup(0);
		AppHost.idle(300);
		View sheungWan = l.getChildAt(2);
		assertEquals("H02 -  Sheung Wan", text(sheungWan, R.id.tv_sub_district));
		sheungWan.findViewById(R.id.cb_sub_area).performClick();
		AppHost.idle(300);
		assertTrue(((CompoundButton) l.getChildAt(0).findViewById(R.id.cb_main_area)).isChecked());
		// the sub-area's name opens its image
		sheungWan.findViewById(R.id.tv_sub_district).performClick();
		AppHost.idle(300);
		AlertDialog image = ShadowAlertDialog.getLatestAlertDialog();
		android.webkit.WebView web = image.findViewById(R.id.sub_districts_image);
		assertEquals(ConstService.URL_BASEURL + "subareaimages/H02.jpg", shadowOf(web).getLastLoadedUrl());
		image.dismiss();

		s.findViewById(R.id.hv_setting).findViewById(R.id.save).performClick();
		AppHost.waitFor("cenDist", () -> !"null".equals(pref("cenDist")));
		assertEquals("[D01_H02, D03_K01, D03_K02]", new java.util.TreeSet<>(java.util.Arrays.asList(pref("cenDist").split(","))).toString());
		assertTrue(call(ConstService.URL_LIST_DISTRICT_SUBAREA).contains("\"code\":\"H02\",\"desc\":\"Sheung Wan\",\"alert\":\"1\""));
	}

	// ---- the rules these jobs rest on

	static WaterSuspension ws(String wt, String st, String nt, int alert, String time) {
		WaterSuspension w = new WaterSuspension();
		w.setWtcode(wt);
		w.setStcode(st);
		w.setNtcode(nt);
		w.setAlert(alert);
		w.setEffectiveTime(time);
		return w;
	}

	static String day(int offset, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Test
	public void filterRule_codesAlertAndCompletedDate() throws Exception {
		String today = day(0, "dd/MM/yyyy HH:mm");
		WaterSuspension fwActive = ws("FW", "A", "E", 0, today), swPlanned = ws("SW", "P", "S", 1, today);
		// empty fields and a lone "*" let everything pass
		FilterRule rule = new FilterRule("*", "", "", false, false);
		assertTrue(FilterRuleService.doFilter(fwActive, rule) && FilterRuleService.doFilter(swPlanned, rule));
		// the boxes as FilterFragment sets them: each field matches whole codes only
		FilterRuleService.setFilterRule(true, rule.waterType, "SW");
		FilterRuleService.setFilterRule(true, rule.wateStatus, "P");
		FilterRuleService.setFilterRule(true, rule.wateStatus, "A");
		assertFalse(FilterRuleService.doFilter(fwActive, rule));
		assertTrue(FilterRuleService.doFilter(swPlanned, rule));
		rule.concernedCase = true;
		assertTrue(FilterRuleService.doFilter(swPlanned, rule));
		swPlanned.setAlert(0);
		assertFalse(FilterRuleService.doFilter(swPlanned, rule));
		// unticking the last water type lifts that limit
		FilterRuleService.setFilterRule(false, rule.waterType, "SW");
		rule.concernedCase = false;
		assertTrue(FilterRuleService.doFilter(fwActive, rule));

		// kept in the preferences and read back as entered; equals tells the same rule, in any order
		FilterRuleService.saveFilterRule(app(), new FilterRule("SW*FW*FS*", "C*", "E*", false, true));
		FilterRule back = FilterRuleService.loadLocalFilterRule(app());
		assertTrue(back.equals(new FilterRule("FS*FW*SW*", "C*", "E*", false, true)));
		assertFalse(back.equals(new FilterRule("FW*FS*", "C*", "E*", false, true)));
		assertTrue(java.util.Arrays.asList(back).contains(back));
		assertTrue(back.concernedCase && back.enableFilter());

		// completed cases: hidden once their day is past, in either date form; other statuses stay
		assertFalse(FilterRuleService.doCompletedFilter(ws("FW", "C", "S", 0, day(-1, "dd/MM/yyyy HH:mm"))));
		assertFalse(FilterRuleService.doCompletedFilter(ws("FW", "C", "S", 0, day(-30, "yyyy年MM月dd日 HH:mm"))));
		assertTrue(FilterRuleService.doCompletedFilter(ws("FW", "C", "S", 0, today)));
		assertTrue(FilterRuleService.doCompletedFilter(ws("FW", "A", "S", 0, day(-30, "dd/MM/yyyy HH:mm"))));
	}

	@Test
	public void newCaseMarkers_onlyForCasesAddedToADistrictSeenBefore() throws Exception {
		MainTabActivity tabs = AppHost.start();
		subscribe("D01_H01");
		WaterSuspensionActivity w = water(tabs);
		assertFalse(page(w, 0).rows.get(0).isNew);
		// the whole district and Eastern are added: Catchick Street is new, Eastern's cases are not
		subscribe("D01,D02");
		header(w, R.id.imgbtn_refresh).performClick();
		AppHost.idle(1500);
		Page cw = page(w, 0), east = page(w, 1);
		assertEquals("[Queen's Road Central 10-40, Catchick Street]", areas(cw));
		assertFalse(cw.rows.get(0).isNew);
		assertTrue(cw.rows.get(1).isNew);
		assertFalse(east.rows.get(0).isNew);
		// the next load no longer marks it
		header(w, R.id.imgbtn_refresh).performClick();
		AppHost.idle(1500);
		assertFalse(page(w, 0).rows.get(1).isNew);
	}

	@Test
	public void emptyViews_andPushOfADistrictNotConcerned() throws Exception {
		MainTabActivity tabs = AppHost.start();
		subscribe("D05");
		WaterSuspensionActivity w = water(tabs);
		assertEquals(View.GONE, w.findViewById(R.id.w_empty).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.w_empty_dis).getVisibility());
		// a district whose only case resumed yesterday: its page says nothing matches
		subscribe("D02_H04");
		header(w, R.id.imgbtn_refresh).performClick();
		AppHost.idle(1500);
		assertEquals("[]", areas(page(w, 0)));
		assertEquals(View.VISIBLE, page(w, 0).view.findViewById(R.id.dw_empty).getVisibility());
		assertEquals("No case matches the filter", text(page(w, 0).view, R.id.text_water));
		// a push for Kowloon City, which is not among the concerned districts
		push(tabs, "WSDA", "code", "D03");
		AppHost.idle(1500);
		assertEquals("(Kowloon City) is not one of your concerned districts.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a district code that the app's district list lacks is named by its code
		push(tabs, "WSDA", "code", "D99");
		AppHost.idle(1500);
		assertEquals("(D99) is not one of your concerned districts.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pushedCases_unknownGoesBack_knownAlertLabelFollows_failureTurnsBack() throws Exception {
		MainTabActivity tabs = AppHost.start();
		push(tabs, "WSCA", "case_id", "WS9999");
		WaterSuspensionActivity w = shownWater(tabs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("(WS9999)No details found.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
		assertNull(w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG));

		// a case alert push opens that case over its district's list; its alert label follows the toggle
		subscribe("D01");
		tabHost(tabs).setCurrentTab(0);
		push(tabs, "WSCA", "case_id", "WS0002");
		w = shownWater(tabs);
		View d = detail(w);
		assertEquals("WS0002", text(d, R.id.case_id));
		CompoundButton alert = d.findViewById(R.id.tog_alert);
		alert.performClick();
		AppHost.waitFor("alert saved", () -> alert.isEnabled());
		header(w, R.id.imgbtn_return).performClick();
		AppHost.idle(500);
		assertEquals("On", page(w, 0).rows.get(1).alert);

		// no reply: the toggle turns back and the error shows
		d = openCase(w, 0, "Queen's Road Central 10-40");
		CompoundButton alert1 = d.findViewById(R.id.tog_alert);
		AppHost.server.stop();
		alert1.performClick();
		AppHost.waitFor("alert reply", () -> alert1.isEnabled());
		assertFalse(alert1.isChecked());
		assertTrue(ShadowToast.shownToastCount() > 0);
	}

	/** Issue 5: a subscription saved by setDistAlert.do changes what caseList.do returns. */
	@Test
	public void subscriptionSavedThroughTheAppChangesTheCaseList() throws Exception {
		MainTabActivity tabs = AppHost.start();
		assertTrue(JsonService.getStatus(task(tabs, ConstService.URL_DIST_ALERT, "D04_N01")));
		ArrayList<WaterSusList> l = JsonService.getWaterSusListFromJson(task(tabs, ConstService.URL_SUSPENSION_LIST, null));
		assertEquals(1, l.size());
		assertEquals("D04", l.get(0).districtcode);
		assertEquals(1, l.get(0).getWaterSuspensions().size());
		assertEquals("WS0007", l.get(0).getWaterSuspensions().get(0).caseID);

		task(tabs, ConstService.URL_DIST_ALERT, "D01,D04");
		l = JsonService.getWaterSusListFromJson(task(tabs, ConstService.URL_SUSPENSION_LIST, null));
		assertEquals("D01", l.get(0).districtcode);
		assertEquals(3, l.get(0).getWaterSuspensions().size());
		assertEquals(2, l.get(1).getWaterSuspensions().size());

		task(tabs, ConstService.URL_DIST_ALERT, "");
		assertEquals(0, JsonService.getWaterSusListFromJson(task(tabs, ConstService.URL_SUSPENSION_LIST, null)).size());
	}

	/** One call through the app's AsyncTaskService, as this device; returns the successful reply. */
	static String task(MainTabActivity tabs, String url, String districts) {
		HashMap<String, String> param = new HashMap<>();
		param.put("a_reg_id", app().getCurrentUser().deviceID);
		param.put("districts", districts);
		String[] got = new String[1];
		new AsyncTaskService(app(), tabs, true, url, new HashMap<String, String>(), param, new AsyncTaskService.AsyCallback() {
			public void successCallback(String result) {
				got[0] = result;
			}

			public void hideDialog() {
			}

			public void showErrMsg(String message) {
			}
		}).execute();
		AppHost.waitFor(url, () -> got[0] != null);
		return got[0];
	}

	// ---- helpers: the user's part

	static TabHost tabHost(MainTabActivity tabs) {
		return (TabHost) tabs.findViewById(android.R.id.tabhost);
	}

	/** Taps the Water Suspension tab. */
	static WaterSuspensionActivity water(MainTabActivity tabs) {
		tabHost(tabs).getTabWidget().getChildAt(4).performClick();
		return shownWater(tabs);
	}

	static WaterSuspensionActivity shownWater(MainTabActivity tabs) {
		AppHost.idle(1500);
		WaterSuspensionActivity w = (WaterSuspensionActivity) tabs.getLocalActivityManager().getActivity(WaterSuspensionFragment.TAG);
		AppHost.waitFor("water list", () -> w.findViewById(R.id.w_empty).getVisibility() == View.VISIBLE
				|| w.findViewById(R.id.w_empty_dis).getVisibility() == View.VISIBLE
				|| ((ViewPager) w.findViewById(R.id.water_viewpager)).getAdapter() != null);
		AppHost.idle(300);
		return w;
	}

	static MainMenuActivity menu(MainTabActivity tabs) {
		AppHost.idle(500);
		return (MainMenuActivity) tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
	}

	static ExpandableListView districtList(android.app.Activity a) {
		AppHost.waitFor("districts", () -> {
			ExpandableListView l = a.findViewById(R.id.exp_list);
			return l != null && l.getChildCount() >= 5;
		});
		return a.findViewById(R.id.exp_list);
	}

	static View header(android.app.Activity a, int id) {
		return a.findViewById(R.id.hv_water).findViewById(id);
	}

	/** The notification tap of a push, as Android hands it to the running tab screen. */
	static void push(MainTabActivity tabs, String message, String key, String value) {
		Intent i = new Intent(tabs, MainTabActivity.class).putExtra("message", message).putExtra(key, value);
		ReflectionHelpers.callInstanceMethod(tabs, "onNewIntent", ClassParameter.from(Intent.class, i));
	}

	static class Row {
		String area, alert;
		boolean unread, isNew;
		int position;
	}

	static class Page {
		String title;
		List<Row> rows = new ArrayList<>();
		View view;
		ListView list;
	}

	/** The district page at a pager position, as the user sees it. */
	static Page page(WaterSuspensionActivity w, int position) {
		AppHost.idle(200);
		ViewPager vp = w.findViewById(R.id.water_viewpager);
		for (Fragment f : w.getSupportFragmentManager().getFragments()) {
			if (!(f instanceof WaterSuspensionFragment) || f.getView() == null
					|| f.getArguments().getInt("position") != position || !f.isAdded()) {
				continue;
			}
			Page p = new Page();
			p.view = f.getView();
			p.title = text(p.view, R.id.tv_area);
			p.list = p.view.findViewById(R.id.list_water);
			for (int i = 0; i < p.list.getAdapter().getCount(); i++) {
				View v = p.list.getAdapter().getView(i, null, p.list);
				if (v.findViewById(R.id.tv_areas) == null) {
					continue;
				}
				Row r = new Row();
				r.position = i;
				r.area = text(v, R.id.tv_areas);
				r.alert = text(v, R.id.tv_case);
				r.unread = v.findViewById(R.id.w_read).getVisibility() == View.VISIBLE;
				r.isNew = v.findViewById(R.id.new_case).getVisibility() == View.VISIBLE;
				p.rows.add(r);
			}
			return p;
		}
		throw new AssertionError("no page " + position + " of " + vp.getAdapter().getCount());
	}

	/** Taps the row of a page showing the given area and returns the detail page once loaded. */
	static View openCase(WaterSuspensionActivity w, int position, String area) {
		Page p = page(w, position);
		for (Row r : p.rows) {
			if (area.equals(r.area)) {
				p.list.performItemClick(p.list.getAdapter().getView(r.position, null, p.list), r.position, p.list.getAdapter().getItemId(r.position));
				return detail(w);
			}
		}
		throw new AssertionError("no row " + area);
	}

	/** The detail page once its case has loaded. */
	static View detail(WaterSuspensionActivity w) {
		AppHost.waitFor("detail", () -> {
			Fragment f = w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG);
			return f != null && f.getView() != null && text(f.getView(), R.id.case_id).length() > 0;
		});
		return w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG).getView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> texts(View group) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			l.add(((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString());
		}
		return l;
	}

	static String areas(Page p) {
		return p.rows.stream().map(r -> r.area).collect(java.util.stream.Collectors.toList()).toString();
	}

	/** Sets this device's concerned districts on the server through the app's own HTTP code. */
	static void subscribe(String districts) throws Exception {
		call(ConstService.URL_DIST_ALERT, "districts", districts);
	}

	static BaseApplication app() {
		return (BaseApplication) org.robolectric.RuntimeEnvironment.getApplication();
	}

	static String pref(String key) {
		return AndroidUtil.getMessagefromXML(app(), "null", key).get(key);
	}

	/** Asks the server, through the app's own HTTP code, whether this device has read a district. */
	static boolean isRead(String district) {
		try {
			return call(ConstService.URL_SUSPENSION_LIST).contains("\"districtcode\":\"" + district + "\",\"isread\":1");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String call(String url, String... kv) throws Exception {
		HashMap<String, String> param = new HashMap<>();
		param.put("a_reg_id", app().getCurrentUser().deviceID);
		for (int i = 0; i < kv.length; i += 2) {
			param.put(kv[i], kv[i + 1]);
		}
		return HttpUtil.post(url, app(), new HashMap<String, String>(), param);
	}
}
