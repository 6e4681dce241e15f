package hk.gov.zalnomex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import hk.gov.zalnomex.ccbs.activity.MainTabActivity;
import hk.gov.zalnomex.ccbs.activity.WelcomeActivity;
import server.StandInServer;

/**
 * The host's part of a run: the stand-in server on 127.0.0.1, whose address the app reads from
 * the "zalnomex.server" setting, and Robolectric's part of Android (idling the main looper, starting
 * the activities that the app asks for). The app's own classes do the rest.
 */
public class AppHost {

	public static StandInServer server;

	/** Starts the stand-in with fresh state, on the port that the app's setting already names. */
	public static StandInServer freshServer() {
		String set = System.getProperty("zalnomex.server");
		if (server != null) {
			server.stop();
		}
		server = StandInServer.start(set == null ? 0 : java.net.URI.create(set).getPort());
		System.setProperty("zalnomex.server", "http://127.0.0.1:" + server.port() + "/");
		return server;
	}

	/**
	 * Idles the main looper while worker threads and timers post back, for about ms, moving the
	 * looper clock on with real time so that delayed messages (also of background loopers) run.
	 */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			sleep(20);
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	/** Idles until the condition holds; fails after 20 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(50);
		}
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the app asked for, as Android would. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		return a;
	}

	/** Starts the app from its launcher activity and returns the tab screen it opens. */
	public static MainTabActivity start() {
		return startTabs().get();
	}

	/** As start, keeping the tab screen's controller (a notification tap reaches onNewIntent, its end can be run). */
	public static ActivityController<MainTabActivity> startTabs() {
		if (server == null) {
			freshServer();
		}
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent[] next = new Intent[1];
		waitFor("MainTabActivity", () -> (next[0] = nextStarted()) != null
				&& MainTabActivity.class.getName().equals(next[0].getComponent().getClassName()));
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, next[0]).setup();
		idle(1500);
		return tabs;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
