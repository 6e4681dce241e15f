/*
 * Drives the iAM Smart log-on flows through the app's real screens. openSignIn walks from the tab
 * bar to the iAM Smart button and captures the ACTION_VIEW intent for the sign-in page. signIn
 * requests that page with an identity and reads the redirect's Location header as the return link,
 * and back feeds that link to SettingActivity, then launches the MainTabActivity intent it starts.
 * Each test polls until access_token is stored in the app's XML messages, or until a dialog
 * appears, then checks the latest AlertDialog's message. The helpers must run in this order,
 * because each one takes the next started intent and needs the screen the step before it left.
 */
package hk.gov.zalnomex.iamsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import hk.gov.zalnomex.ccbs.activity.MainMenuActivity;
import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.ccbs.activity.SettingActivity;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.SettingFragment;
import hk.gov.zalnomex.host.AppHost;
import hk.gov.zalnomex.util.AndroidUtil;

/** J8 and J9: log on with iAM Smart, whose part the stand-in's sign-in page and the deep links play. */
@RunWith(RobolectricTestRunner.class)
public class IAmSmartTest {

	@Before
	public void server() {
		AppHost.freshServer();
	}

	/** From the app's start: Settings, Log on/out, then the iAM Smart button; returns the address it opened. */
	static String openSignIn(MainTabActivity tabs) {
		TabWidget w = tabs.findViewById(android.R.id.tabs);
		// Tab index 7 must be the tab whose activity is registered under SettingFragment.TAG,
		// since the lookup below depends on it.
		w.getChildTabViewAt(7).performClick();
		// Gives the tab's activity time to be created before getActivity is called.
		AppHost.idle(300);
		SettingActivity setting = (SettingActivity) tabs.getLocalActivityManager().getActivity(SettingFragment.TAG);
		// The Log on/out entry is found with a string resource used as a view id, so the view must
		// have been given that id in code.
		setting.findViewById(R.string.logon_logout).performClick();
		MainMenuActivity menu = (MainMenuActivity) tabs.getLocalActivityManager().getActivity(MainMenuFragment.TAG);
		// isShown is checked as well as presence, because isShown also needs every ancestor to be
		// visible, so the poll ends only once the log-on page is on screen.
		AppHost.waitFor("logon page", () -> menu.findViewById(R.id.btn_logon_iamsmart_eng) != null
				&& menu.findViewById(R.id.btn_logon_iamsmart_eng).isShown());
		menu.findViewById(R.id.btn_logon_iamsmart_eng).performClick();
		// A one-element array lets the lambda store the intent it found, since a lambda can
		// capture only effectively final locals.
		Intent[] view = new Intent[1];
		AppHost.waitFor("sign-in page", () -> (view[0] = AppHost.nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		return view[0].getDataString();
	}

	/** The user picks an identity (or cancels) on the sign-in page, which sends a deep link back. */
	static Uri signIn(String page, String identity) throws Exception {
		// The identity and redirect=1 are appended with &, which assumes the page address already
		// has a query string, such as the state= that j8 checks.
		HttpURLConnection c = (HttpURLConnection) new URL(page + "&identity=" + identity + "&redirect=1").openConnection();
		// Redirects are not followed, so the 302 and its Location header, which holds the app's
		// return link, can be read directly.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return Uri.parse(c.getHeaderField("Location"));
	}

	/** Android opens the deep link in SettingActivity, which starts MainTabActivity with CODE and STATE. */
	static MainTabActivity back(Uri link) {
		// SettingActivity takes the deep link, and the MainTabActivity intent it starts is pulled
		// from the started queue and launched by hand.
		AppHost.launch(SettingActivity.class, new Intent(Intent.ACTION_VIEW, link));
		Intent next = AppHost.nextStarted();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return AppHost.launch(MainTabActivity.class, next);
	}

	static String token() {
		// A null result means no one is logged on, and the tests use that as their log-on signal.
		return AndroidUtil.getMessagefromXML(RuntimeEnvironment.getApplication(), null, "access_token").get("access_token");
	}

	static String message(AlertDialog d) {
		// Reads the text through android.R.id.message, the platform's message view inside an
		// AlertDialog.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void j8_logOnWithIAmSmart() throws Exception {
		MainTabActivity tabs = AppHost.start();
		String page = openSignIn(tabs);
		assertTrue(page, page.contains("esd/iamsmart/mbl/auth?state="));
		back(signIn(page, "IDA"));
		// Polls because the token arrives after the callback. The dialog is read only after the
		// token is there.
		AppHost.waitFor("token", () -> token() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have logged on with your digital identity.", message(d));
	}

	@Test
	public void j9_providePersonalData() throws Exception {
		// Makes the app see the iAM Smart app as installed. j9_otherDevice runs the same steps
		// without this.
		installIAmSmart();
		MainTabActivity tabs = AppHost.start();
		back(signIn(openSignIn(tabs), "IDB"));
		AppHost.waitFor("provide dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.provide_data) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.provide_data).performClick();
		Intent[] app = new Intent[1];
		AppHost.waitFor("iAM Smart app", () -> (app[0] = AppHost.nextStarted()) != null);
		// With the app installed, the provide-data click starts an intent whose data is a
		// zalnomexccbs link, which is fed back as if the iAM Smart app had returned it.
		assertEquals("zalnomexccbs", app[0].getData().getScheme());
		back(app[0].getData());
		AppHost.waitFor("token", () -> token() != null);
		assertEquals("Your digital identity is now linked to your account.", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	/**
	 * Adds both the package and a resolve entry for its ACTION_MAIN/LAUNCHER intent, so a launcher
	 * lookup for that package finds an activity.
	 */
	static void installIAmSmart() {
		android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
		p.packageName = "hk.gov.ogcio.iamsmart";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(p.packageName);
		android.content.pm.ResolveInfo r = new android.content.pm.ResolveInfo();
		r.activityInfo = new android.content.pm.ActivityInfo();
		r.activityInfo.packageName = p.packageName;
		r.activityInfo.name = "Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, r);
	}

	/** J9 without the iAM Smart app: the steps dialog, then requestProfileJMSAction.do links and logs on. */
	@Test
	public void j9_otherDevice() throws Exception {
		MainTabActivity tabs = AppHost.start();
		back(signIn(openSignIn(tabs), "IDB"));
		AppHost.waitFor("provide dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.provide_data) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.provide_data).performClick();
		AppHost.waitFor("token", () -> token() != null);
		// No activity was started, because without the iAM Smart app the link completes inside the
		// app.
		assertNull(AppHost.nextStarted());
		assertEquals("Your digital identity is now linked to your account.", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	/** Error codes, an empty code or state, and an error action each show their message; no token. */
	@Test
	public void returnLinkErrors() throws Exception {
		MainTabActivity tabs = AppHost.start();
		android.content.Context c = RuntimeEnvironment.getApplication();
		// This is the expected message for the empty query and for a code or a state that comes
		// without the other.
		String fixed = "iAM Smart Error, Please try again or contact WSD Hotline";
		// Cancelling on the sign-in page must show the D40001 string.
		back(signIn(openSignIn(tabs), "cancel"));
		assertEquals(c.getString(R.string.D40001), message(ShadowAlertDialog.getLatestAlertDialog()));
		// Each pair holds a callback query and the message it must show. D40003 shows the D40002
		// string, and a code and state the server never issued show the invalid-request text.
		String[][] cases = {{"?error_code=D40000&state=S1", c.getString(R.string.D40000)},
				{"?error_code=D40003&state=S1", c.getString(R.string.D40002)},
				{"", fixed}, {"?code=C1", fixed}, {"?state=S1", fixed},
				{"?code=C1&state=S1", "The sign-in request is invalid or has expired."}};
		for (String[] k : cases) {
			back(Uri.parse("zalnomexccbs://iamsmart/authcallback" + k[0]));
			// Polls on the message text rather than on any dialog, because the previous case's
			// dialog stays the latest one until the new one appears.
			AppHost.waitFor(k[0], () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& k[1].equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		}
		assertNull(token());
	}

	/** The https links into MainTabActivity (singleTop, so they arrive as a new intent): the
	 * authcallback logs on; direct log-on asks a logged-on user before the old session ends, and
	 * opens the sign-in page once. */
	@Test
	public void httpsReturnLinks() throws Exception {
		MainTabActivity tabs = AppHost.start();
		Uri l = signIn(openSignIn(tabs), "IDA");
		String site = "https://www.esd.zalnomex.gov.hk/esd/iamsmart/mbl/";
		// The https callback carries the same code and state, taken from the redirect link, as
		// upper-case CODE and STATE parameters.
		newIntent(tabs, site + "api/authcallback?CODE=" + l.getQueryParameter("code") + "&STATE=" + l.getQueryParameter("state"));
		AppHost.waitFor("token", () -> token() != null);
		// Reset so that the latest dialog read below is the one the direct-login link opens, not
		// the log-on dialog.
		ShadowAlertDialog.reset();
		newIntent(tabs, site + "an/directLogin.do?scope=eidapi_auth");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.logoutExistSession), message(ask));
		// Confirming opens the sign-in page, and the token is then polled until it is cleared.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] view = new Intent[1];
		AppHost.waitFor("sign-in page", () -> (view[0] = AppHost.nextStarted()) != null);
		assertTrue(view[0].getDataString().contains("esd/iamsmart/mbl/auth?state="));
		AppHost.waitFor("logged out", () -> token() == null);
		// back from the sign-in page, the link is not followed a second time
		android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(tabs);
		i.callActivityOnResume(tabs);
		AppHost.idle(1500);
		assertNull(AppHost.nextStarted());
	}

	/**
	 * Acts out a singleTop delivery: pause, then onNewIntent with the link, then resume. The short
	 * idle lets any work the activity posted run.
	 */
	static void newIntent(android.app.Activity a, String link) {
		android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnNewIntent(a, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		i.callActivityOnResume(a);
		AppHost.idle(100);
	}
}
