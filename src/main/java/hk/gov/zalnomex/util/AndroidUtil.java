package hk.gov.zalnomex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.EditText;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.widget.ProgressWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers. Every "XML" method works on the one SharedPreferences file PREF_NAME.
 */
public class AndroidUtil {

	private static final String TAG = "AndroidUtil";

	private static final String PREF_NAME = "app_config";

	// getNowDate, getDay and isBeforeToday share this date form.
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final Thread.UncaughtExceptionHandler DEFAULT_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

	private static SharedPreferences getPref(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Never null; a key that is not stored maps to defValue.
	 */
	public static HashMap<String, String> getMessagefromXML(Context ctx, String defValue, String... keys) {
		SharedPreferences sp = getPref(ctx);
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			map.put(key, sp.getString(key, defValue));
		}
		return map;
	}

	/**
	 * A null value removes the key.
	 */
	public static void setMessageIntoXMl(Context ctx, Map<String, String> values) {
		SharedPreferences.Editor editor = getPref(ctx).edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static void setStringIntoXMl(Context ctx, String key, String value) {
		getPref(ctx).edit().putString(key, value).commit();
	}

	public static void removeXmlByKey(Context ctx, String key) {
		getPref(ctx).edit().remove(key).commit();
	}

	public static void set(Context ctx, String key, boolean value) {
		getPref(ctx).edit().putBoolean(key, value).commit();
	}

	/**
	 * rule holds "CODE*CODE*"; true when code is one of its whole codes.
	 */
	public static boolean isContain(StringBuffer rule, String code) {
		return code != null && Arrays.asList(rule.toString().split("\\*")).contains(code);
	}

	public static boolean isNotContain(ArrayList<String> list, String id) {
		return !list.contains(id);
	}

	/**
	 * True when both arrays hold the same codes, in any order.
	 */
	public static boolean compare(String[] a, String[] b) {
		return new HashSet<String>(Arrays.asList(a)).equals(new HashSet<String>(Arrays.asList(b)));
	}

	public static String getNowDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * Whole days from one getNowDate() string to another; 0 when either cannot be parsed.
	 */
	public static int getDay(String from, String to) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			return (int) ((format.parse(to).getTime() - format.parse(from).getTime()) / (24 * 3600 * 1000L));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * True when the leading "yyyy-MM-dd" of date is before today.
	 */
	public static boolean isBeforeToday(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return format.parse(date.substring(0, 10)).before(format.parse(getNowDate()));
	}

	public static long getTimeInMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * time is epoch seconds counted in HK wall-clock terms, so it is formatted in GMT to show that
	 * wall clock. Gives "date kk:mm" with one space; kk runs 01-24.
	 */
	public static String getStringFromLongTime(String time, String strLocale) {
		SimpleDateFormat format = new SimpleDateFormat(strLocale.startsWith("zh") ? "yyyy年MM月dd日 kk:mm" : "dd/MM/yyyy kk:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(Long.parseLong(time) * 1000));
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void getDebugMsg(boolean developerMode) {
		if (developerMode) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	/**
	 * Loads AsyncTask on the main thread, so its handler binds to the main looper.
	 */
	public static void fixAsyncTaskBug() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void setFullNoTitleScreen(Activity a) {
		a.requestWindowFeature(Window.FEATURE_NO_TITLE);
		a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Logs an uncaught exception, then hands it to the handler that was installed before.
	 */
	public static void caugthExption() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Log.e(TAG, "uncaught exception in " + t.getName(), e);
				if (DEFAULT_HANDLER != null)
					DEFAULT_HANDLER.uncaughtException(t, e);
			}
		});
	}

	public static void showExitDialog(final BaseApplication app, Activity a, String msg) {
		new AlertDialog.Builder(a)
				.setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						app.exitActivity();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public static void showSingleBtnDialog(Context c, String msg) {
		new AlertDialog.Builder(c)
				.setMessage(msg)
				.setPositiveButton(R.string.confirm, null)
				.show();
	}

	public static void loadWebBaseOnUrl(String url, ProgressWebView wv) {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(url);
	}

	public static void webSite(Context c, String url) {
		c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void sendEmail(Context c, String address) {
		c.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	public static String strChange(EditText e) {
		return e.getText().toString().trim();
	}

}
