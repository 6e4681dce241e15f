/*
 * Loads the give-up page in a WebView by POSTing the current user's access token, a forward key
 * and a language code to the mobile logon URL. All the work happens in onCreateView, between
 * showHoldLoading and hideHoldLoading.
 */
package hk.gov.zalnomex.fragment;

import android.os.Bundle;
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

public class GiveUpFragment extends BaseFragment {

	public static final String TAG = GiveUpFragment.class.getName();
	public static final int FLAG = R.string.give_up;

	public GiveUpFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_give_up, container, false);

		showHoldLoading();
		
		WebView webView = (WebView) v.findViewById(R.id.wv_giveUp);
		String token = app.getCurrentUser().access_token;
		String postData;
		String lan = app.getStrLocale();
		// Both zh_TW and zh_CN map to LANG_TC; any other locale gets LANG_ENG.
		String lang = "LANG_ENG";
		if (lan.equals("zh_TW") || lan.equals("zh_CN")) {
			lang = "LANG_TC";
		}
		
		// A null token is sent as an empty postAccessToken value rather than the text "null", so
		// the form keeps the same three fields.
		if (token != null) {
			postData = "postAccessToken=" + token
					+ "&postForwardKey=giveUp&USER_LANG=" + lang;
			webView.postUrl(ConstService.URL_MOBILE_LOGON,
					EncodingUtils.getBytes(postData, "UTF-8"));
			} else {
			postData = "postAccessToken=" + ""
					+ "&postForwardKey=giveUp&USER_LANG=" + lang;
			webView.postUrl(ConstService.URL_MOBILE_LOGON,
					EncodingUtils.getBytes(postData, "UTF-8"));

		}

		WebViewClient webViewClient = new WebViewClient();

		webView.setWebViewClient(webViewClient);
		// The page fits the screen width, can be zoomed and may run JavaScript.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);

		WebChromeClient webChromeClient = new WebChromeClient();

		webView.setWebChromeClient(webChromeClient);

		hideHoldLoading();

		return v;
	}

}
