/*
 * Lets the user pick English, Traditional Chinese or Simplified Chinese from a radio group and
 * applies the choice to the whole app. initView checks the button for the current language.
 * onCheckedChanged turns the chosen button into a Locale, stores it and saves it. refreshApp then
 * sends a broadcast and opens NullActivity.
 */
package hk.gov.zalnomex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.NullActivity;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSettingFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {

	public static final String TAG = LanguageSettingFragment.class.getName();
	public static final int FLAG = R.string.language1;
	/**
	 * Last locale chosen; it keeps its earlier value if a checked id matches none of the three
	 * buttons.
	 */
	Locale locale;

	public LanguageSettingFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_language_setting,
				container, false);
		this.initView(v);
		return v;
		
	}

	public void initView(View v) {
		app.setLanguage=false;
		final RadioGroup rg = (RadioGroup) v.findViewById(R.id.radio_g);
		final RadioButton rbEn = (RadioButton) v.findViewById(R.id.en);
		final RadioButton rbSC = (RadioButton) v.findViewById(R.id.sc);
		final RadioButton rbTC = (RadioButton) v.findViewById(R.id.tc);
		// language ids: 21 English, 22 Traditional Chinese, 23 Simplified Chinese
		switch (InternationalizationUtil.returnlanguageID()) {
		case 21:
			rbEn.setChecked(true);
			break;
		case 22:
			rbTC.setChecked(true);
			break;
		case 23:
			rbSC.setChecked(true);
			break;
		// An unknown language id falls back to English.
		default:
			rbEn.setChecked(true);
		}

		// Attached after the initial check, so setting the current language here does not run
		// onCheckedChanged.
		rg.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.en) {
			
			locale = InternationalizationUtil.getLangaugeByStr("en");
		} else if (checkedId == R.id.sc) {
			locale = InternationalizationUtil.getLangaugeByStr("zh_CN");
		} else if (checkedId == R.id.tc) {
			locale = InternationalizationUtil.getLangaugeByStr("zh_TW");
		}

		// Nothing happens when the pick matches Locale.getDefault(), so choosing the language
		// already in use restarts nothing.
		if (locale != null && !Locale.getDefault().equals(locale)) {

			app.setStrLocale(locale);
			InternationalizationUtil.setLanguage(app, locale);
			// The locale is written under the key "locale" as its Locale.toString() form.
			Map<String, String> information = new HashMap<String, String>();
			information.put("locale", locale.toString());
			AndroidUtil.setMessageIntoXMl(app, information);
			refreshApp();

		}

	}

	private void refreshApp() {
		
		// Action broadcast1 carries the string "null" as broadcast.fragment, and then NullActivity
		// is started from the hosting activity.
		Intent fragmentintent = new Intent();
		fragmentintent.setAction("hk.gov.zalnomex.broadcast1");
		fragmentintent.putExtra("broadcast.fragment", "null");
		Log.e("(1)"+"Language","Send to MainTabActivity");
		getActivity().sendBroadcast(fragmentintent);
		
		Intent intent = new Intent(getActivity(),NullActivity.class);
		
		getActivity().startActivity(intent);
	}

}
