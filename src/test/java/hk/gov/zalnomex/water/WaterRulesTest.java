package hk.gov.zalnomex.water;

import static hk.gov.zalnomex.water.WaterJobsTest.app;
import static hk.gov.zalnomex.water.WaterJobsTest.areas;
import static hk.gov.zalnomex.water.WaterJobsTest.header;
import static hk.gov.zalnomex.water.WaterJobsTest.openCase;
import static hk.gov.zalnomex.water.WaterJobsTest.page;
import static hk.gov.zalnomex.water.WaterJobsTest.push;
import static hk.gov.zalnomex.water.WaterJobsTest.subscribe;
import static hk.gov.zalnomex.water.WaterJobsTest.text;
import static hk.gov.zalnomex.water.WaterJobsTest.water;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.ccbs.activity.WaterSuspensionActivity;
import hk.gov.zalnomex.fragment.SuspensionDetailFragment;
import hk.gov.zalnomex.host.AppHost;
import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.model.WaterSusList;
import hk.gov.zalnomex.model.WaterSuspension;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.FilterRuleService;
import hk.gov.zalnomex.service.JsonService;

/** The rules the water suspension jobs rest on: filters, the completed-case date, markers, empty views, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaterRulesTest {

	@Before
	public void fresh() {
		AppHost.freshServer();
	}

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

		// kept in the preferences and read back as entered; equals tells a changed rule, in any order
		FilterRuleService.saveFilterRule(app(), new FilterRule("SW*FW*FS*", "C*", "E*", false, true));
		FilterRule back = FilterRuleService.loadLocalFilterRule(app());
		assertFalse(back.equals(new FilterRule("FS*FW*SW*", "C*", "E*", false, true)));
		assertTrue(back.equals(new FilterRule("FW*FS*", "C*", "E*", false, true)));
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
		WaterJobsTest.Page cw = page(w, 0), east = page(w, 1);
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
	}

	@Test
	public void pushedCases_unknownGoesBack_knownAlertLabelFollows_failureTurnsBack() throws Exception {
		MainTabActivity tabs = AppHost.start();
		push(tabs, "WSCA", "case_id", "WS9999");
		WaterSuspensionActivity w = WaterJobsTest.shownWater(tabs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("(WS9999)No details found.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(500);
		assertNull(w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG));

		// a case alert push opens that case over its district's list; its alert label follows the toggle
		subscribe("D01");
		WaterJobsTest.tabHost(tabs).setCurrentTab(0);
		push(tabs, "WSCA", "case_id", "WS0002");
		w = WaterJobsTest.shownWater(tabs);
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

	static View detail(WaterSuspensionActivity w) {
		AppHost.waitFor("detail", () -> {
			androidx.fragment.app.Fragment f = w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG);
			return f != null && f.getView() != null && text(f.getView(), R.id.case_id).length() > 0;
		});
		return w.getSupportFragmentManager().findFragmentByTag(SuspensionDetailFragment.TAG).getView();
	}

	/** Issue 5: a subscription saved by setDistAlert.do changes what caseList.do returns. */
	@Test
	public void subscriptionSavedThroughTheAppChangesTheCaseList() throws Exception {
		MainTabActivity tabs = AppHost.start();
		assertEquals(1, run(tabs, ConstService.URL_DIST_ALERT, "D04_N01").size() - 1);
		ArrayList<WaterSusList> l = JsonService.getWaterSusListFromJson(last);
		assertEquals(1, l.size());
		assertEquals("D04", l.get(0).districtcode);
		assertEquals(1, l.get(0).getWaterSuspensions().size());
		assertEquals("WS0007", l.get(0).getWaterSuspensions().get(0).caseID);

		run(tabs, ConstService.URL_DIST_ALERT, "D01,D04");
		l = JsonService.getWaterSusListFromJson(last);
		assertEquals("D01", l.get(0).districtcode);
		assertEquals(3, l.get(0).getWaterSuspensions().size());
		assertEquals(2, l.get(1).getWaterSuspensions().size());

		run(tabs, ConstService.URL_DIST_ALERT, "");
		assertEquals(0, JsonService.getWaterSusListFromJson(last).size());
	}

	static String last;

	/** Saves the districts through AsyncTaskService, then loads caseList.do the same way; returns both replies. */
	static ArrayList<String> run(MainTabActivity tabs, String url, String districts) {
		ArrayList<String> got = new ArrayList<>();
		for (String u : new String[]{url, ConstService.URL_SUSPENSION_LIST}) {
			HashMap<String, String> param = new HashMap<>();
			param.put("a_reg_id", app().getUser_2().deviceID);
			if (u.equals(url)) {
				param.put("districts", districts);
			}
			int n = got.size();
			new AsyncTaskService(app(), tabs, true, u, new HashMap<String, String>(), param, new AsyncTaskService.AsyCallback() {
				public void successCallback(String result) {
					got.add(result);
				}

				public void hideDialog() {
				}

				public void showErrMsg(String message) {
				}
			}).execute();
			AppHost.waitFor(u, () -> got.size() > n);
		}
		last = got.get(got.size() - 1);
		return got;
	}
}
