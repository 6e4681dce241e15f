/*
 * Opens the take-up page in a WebView by POSTing a form to the mobile logon URL when the view is
 * created. The form carries the current user's access token, or an empty value when there is none,
 * the forward key takeUp, and a USER_LANG chosen from the app locale.
 */
package hk.gov.zalnomex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.service.ConstService;

import org.apache.http.util.EncodingUtils;

/**
 * 在WebView中打开takeUp网页
 */
public class TakeUpFragment extends BaseFragment {
	public static final String TAG = "hk.gov.zalnomex.fragment.TakeUpFragment";
	public static final int FLAG = R.string.take_up;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_take_up, container, false);
		WebView wView = (WebView) view.findViewById(R.id.wv_takeUp);
		showHoldLoading();
		hideHoldLoading();
		String access_token;
		access_token = app.getCurrentUser().access_token;
		String postData;
		String userLang;
		String strLocale = app.getStrLocale();
		// Only the zh_TW and zh_CN locales map to LANG_TC; every other locale gets LANG_ENG.
		userLang = (strLocale.equals("zh_TW") || strLocale
				.equals("zh_CN")) ? "LANG_TC" : "LANG_ENG";
		if (access_token != null) {
			Log.e("postLan======>", userLang);
			showHoldLoading();
			// The body is form-encoded by hand, so the token goes in exactly as stored.
			postData = "postAccessToken=" + access_token
					+ "&" + "postForwardKey=" + "takeUp" + "&" + "USER_LANG="
					+ userLang;
			wView.postUrl(ConstService.URL_MOBILE_LOGON,
					EncodingUtils.getBytes(postData, "UTF-8"));
			hideHoldLoading();
		} else {
			showHoldLoading();
			// Without a token the same form is sent with postAccessToken left empty.
			postData = "postAccessToken=&" + "postForwardKey="
					+ "takeUp" + "&" + "USER_LANG="
					+ userLang;
			wView.postUrl(ConstService.URL_MOBILE_LOGON,
					EncodingUtils.getBytes(postData, "UTF-8"));
			hideHoldLoading();
		}

		// A plain WebViewClient keeps pages that the site navigates to inside this WebView, and
		// JavaScript is enabled for the loaded page.
		wView.setWebViewClient(new WebViewClient());
		wView.getSettings().setLoadWithOverviewMode(true);
		wView.getSettings().setUseWideViewPort(true);
		wView.getSettings().setBuiltInZoomControls(true);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.setWebChromeClient(new WebChromeClient());

		return view;
	}
}
