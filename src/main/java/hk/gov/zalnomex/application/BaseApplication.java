/*
 * Shared application state for the app's screens. onCreate picks the UI locale from a saved value
 * and applies it. Other data is loaded lazily from saved values on first request and then cached
 * in fields: the current tab, the current user (stored as JSON) and the app info with its
 * districts. Activities register themselves by class name, so exitActivity can later finish every
 * one still alive. Public flags and buffers such as dialogIsShowed are read and written directly
 * by the base screen classes.
 */
package hk.gov.zalnomex.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.AppInfo;
import hk.gov.zalnomex.model.Discrict;
import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.model.Users;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class BaseApplication extends Application {
	
	public static final String S_LOCALE = "locale";

	private static final boolean DEVELOPER_MODE = true;
	
	/**
	 * Locale code such as "zh_TW", "zh_CN" or "en_US", set by setStrLocale and applied to the
	 * context in onCreate.
	 */
	private String strLocale;
	private AppInfo appInfo;
	
	public SparseArray<Boolean> imgMap;
	public double start;
	public double end;
	public String version;
	
	private Users user;
	public FilterRule filterRule;
	
	public int waterTemp;
	public final HashMap<String, HashMap<String, Boolean>> waterIsSelected = new HashMap<String, HashMap<String, Boolean>>(3);
	public final HashMap<String, HashMap<String, Boolean>> waterIsEnabled = new HashMap<String, HashMap<String, Boolean>>(3);
	
	public String currentDist;
	
	public String alertMessage;
	public String alertMessageZh;
	
	public String getAlertMessage() {
		return alertMessage;
	}
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
	public String getAlertMessageZh() {
		return alertMessageZh;
	}
	public void setAlertMessageZh(String alertMessageZh) {
		this.alertMessageZh = alertMessageZh;
	}
	
	/**
	 * Keyed by the activity's local class name, so a second instance of the same class replaces
	 * the first; SoftReference lets the collector clear an activity the map still names.
	 */
	private final HashMap<String, SoftReference<Activity>> taskMap = new HashMap<String, SoftReference<Activity>>(8);
	
	public StringBuffer caseId = new StringBuffer();

	public int notificationId = 1 ;

	public boolean rockBar = false;
	public boolean rockDialog = false;

	public boolean setLanguage  =false;
	public boolean firstLaunch=  false;
	public boolean toLogon = false;

	public boolean dialogIsShowed = false;


	public int isVisible = 0;
	private int CurrentTab = -1;

	public StringBuffer caseNum = new StringBuffer();
	public StringBuffer distCode = new StringBuffer();

	
	public @Override void onCreate() {
		super.onCreate();
		
		AndroidUtil.getDebugMsg(DEVELOPER_MODE);
		AndroidUtil.fixAsyncTaskBug();
		version = AndroidUtil.getVersionName(this);
		
		// Must run before setLanguage so strLocale is not null when it is applied.
		setStrLocale();
		InternationalizationUtil.setLanguage(getApplicationContext(), strLocale);
		
		end = System.currentTimeMillis();
	}
	

	public int getCurrentTab() {
		// -1 is the "not loaded yet" marker, so the saved value is read at most once until
		// setCurrentTab overwrites it.
		if (CurrentTab == -1){
			// load currTab from xml on the fly
			Map<?, ?> tabMap = AndroidUtil.getMessagefromXML(this, null, "tab");
			String currTab = (String) tabMap.get("tab");
			// The saved string is parsed as an int; with no saved value the resource id
			// R.string.main_menu itself is used as the default tab.
			CurrentTab = currTab!=null ? Integer.valueOf(currTab) : R.string.main_menu;
		}

		return CurrentTab;
	}
	public void setCurrentTab(int currTab) {
		CurrentTab = currTab;
	}


	public String getStrLocale() {
		return strLocale;
	}
	public void setStrLocale() {	
		String savedLocale = AndroidUtil.getMessagefromXML(getApplicationContext(), InternationalizationUtil.getLocaleLanguage(), S_LOCALE).get(S_LOCALE);
		// Maps the saved value to one of three codes: "zh_HK" becomes "zh_TW", any other value
		// starting "zh" (e.g. "zh_SG") becomes "zh_CN", and anything else (e.g. "fr") becomes
		// "en_US".
		strLocale = "zh_TW".equals(savedLocale) ? "zh_TW" 
				: "zh_HK".equals(savedLocale) ? "zh_TW" 
									: "zh".equals(savedLocale.substring(0, 2)) ? "zh_CN" : "en_US";
	}
	public void setStrLocale(Locale locale) {	
		strLocale = locale.toString();
	}

	/**
	 * Linear search of the app info's districts by code; returns null when no district matches or
	 * when loading the app info throws.
	 */
	public Discrict getADis(String id){
		Discrict discrict = null;
		outter:
		try {
			for (Discrict dis: getAppInfo().getInfo().getDiscricts()){
				if (id.equals(dis.code)){
					discrict = dis;
					break outter;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return discrict;
	}

	public Users getCurrentUser() {
		if (user == null) {
			Type type = new TypeToken<Users>(){}.getType();
			Gson gson = new Gson();
			Map<?, ?> stringMap = AndroidUtil.getMessagefromXML(this, null, "user_id");
			// Gson returns null for a missing or empty stored string, which the next check turns
			// into an empty Users object.
			user = gson.fromJson((String) stringMap.get("user_id"), type);
			if (user == null)
				user = new Users();
		}
		return user;
	}
	public void setUser(Users user) {
		this.user = user;
	}
	
	public AppInfo getAppInfo() throws JSONException {
		if (appInfo == null) {
			// Assigned before parsing, so if parsing throws, later calls return this empty AppInfo
			// without retrying the load.
			appInfo = new AppInfo();
			Map<?, ?> appInfoStrMap = AndroidUtil.getMessagefromXML(this, null, "appinfo");
			String appInfoStr = (String) appInfoStrMap.get("appinfo");
			AppInfo tempAppInfo = JsonService.getAppInfoFromJson(appInfoStr);
			if(tempAppInfo != null)
				appInfo = tempAppInfo;
		}
		return appInfo;
	}
	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	
	/**
	 * add Activity
	 * 添加Activity到容器中
	 */
	public final void addActivity(Activity mInstance) {
		taskMap.put(mInstance.getLocalClassName(), new SoftReference<Activity>(mInstance));
	}

	public final boolean isContain(String key) {
		// True only if the key is present; the activity behind the soft reference may already have
		// been cleared.
		return taskMap.get(key) != null;
	}

	// remove Activity from taskMap
	public final void removeActivity(Activity mInstance) {
		taskMap.remove(mInstance.getLocalClassName());
	}

	public final void finishActivity(String key) {
		taskMap.get(key).get().finish();
	}
	
	// exit
	public final void exitActivity() {
		// Entries whose activity was already collected are skipped; the map is cleared afterwards
		// in any case.
		for (Map.Entry<String, SoftReference<Activity>> mentry : taskMap.entrySet()) {
			Activity mActivity = mentry.getValue().get();
			if (mActivity != null) {
				mActivity.finish();
			}
		}
		taskMap.clear();
		System.gc();
	}
	
}
