package hk.gov.zalnomex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's locale strings are "zh_TW", "zh_CN" and "en_US" (BaseApplication.strLocale).
 */
public class InternationalizationUtil {

	/**
	 * "zh_TW" (or "zh_HK") gives Locale.TRADITIONAL_CHINESE, any other "zh" Locale.SIMPLIFIED_CHINESE,
	 * anything else (e.g. "en") Locale.US.
	 */
	public static Locale getLangaugeByStr(String str) {
		if (str.startsWith("zh_TW") || str.startsWith("zh_HK")) {
			return Locale.TRADITIONAL_CHINESE;
		} else if (str.startsWith("zh")) {
			return Locale.SIMPLIFIED_CHINESE;
		}
		return Locale.US;
	}

	public static void setLanguage(Context ctx, String strLocale) {
		setLanguage(ctx, getLangaugeByStr(strLocale));
	}

	/**
	 * Sets the default locale and the configuration of ctx's resources.
	 */
	@SuppressWarnings("deprecation")
	public static void setLanguage(Context ctx, Locale locale) {
		Locale.setDefault(locale);
		Resources res = ctx.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Returns one of the literals "zh_TW", "zh_CN", "en_US" for the default locale; callers compare
	 * the result with ==.
	 */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		if ("zh".equals(locale.getLanguage())) {
			return "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) ? "zh_TW" : "zh_CN";
		}
		return "en_US";
	}

	/**
	 * The accept-language header value: "zh_TW" gives "zh-TW", "zh_CN" "zh-CN", "en_US" "en-US".
	 */
	public static String changeLocale(String strLocale) {
		return strLocale.replace('_', '-');
	}

	/**
	 * True when the default locale is Chinese.
	 */
	public static boolean getIsCNOrEN() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * 21 English, 22 Traditional Chinese, 23 Simplified Chinese.
	 */
	public static int returnlanguageID() {
		String language = getLocaleLanguage();
		return "zh_TW".equals(language) ? 22 : "zh_CN".equals(language) ? 23 : 21;
	}
}
