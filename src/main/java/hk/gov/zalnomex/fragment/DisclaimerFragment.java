/*
 * Shows the disclaimer screen: onCreateView inflates its layout and fills a single text view with
 * the app info's disclaimer in the current locale.
 */
package hk.gov.zalnomex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;

import org.json.JSONException;

public class DisclaimerFragment extends BaseFragment {
	// Logger variable
	public final static String TAG = DisclaimerFragment.class.getName();
	
	// The FLAG value corresponds to the String resource ID w.r.t. different Fragment
	public final static int FLAG = R.string.disclaimer;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_disclaimer, container, false);
		TextView tvDisclaimer = (TextView) rootView.findViewById(R.id.tv_disclaimer);
		try {
			// If reading the info throws JSONException, the trace is printed and the text view
			// keeps its layout text; the view is still returned.
			tvDisclaimer.setText(app.getAppInfo().getInfo().getLacleDisclaimer(app.getStrLocale()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootView;
	}
}
