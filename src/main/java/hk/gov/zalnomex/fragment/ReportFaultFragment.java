/*
 * Fills a contact screen with website, phone, e-mail and fax lines, and opens the website or an
 * e-mail composer from two image buttons. The website and e-mail come from the app's cached app
 * info, while phone and fax are fixed text. When the cached info has no contact part,
 * appInfoIsNull fetches it from the server. It then stores the raw JSON and the parsed AppInfo on
 * the app, and fills the same text views once the response arrives.
 */
package hk.gov.zalnomex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.AppInfo;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.HashMap;

import org.json.JSONException;

public class ReportFaultFragment extends BaseFragment implements
		View.OnClickListener {

	public final static int FLAG = hk.gov.zalnomex.ccbs.activity.R.string.contact_us;

	public static final String TAG = ReportFaultFragment.class.getName();

	/**
	 * False only while initView handles missing contact data; it is set back to true straight
	 * after, and again in the fetch callback.
	 */
	private boolean contactAvailable = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				hk.gov.zalnomex.ccbs.activity.R.layout.fragment_contacts_us,
				container, false);
		// Views are filled while the layout is built, since the data comes from app state that is
		// already cached.
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		ImageButton imgBtnWeb = (ImageButton) view.findViewById(R.id.imgbtn_web);
		ImageButton imgBtnEmail = (ImageButton) view.findViewById(R.id.imgbtn_email);
		
		TextView textWeb = (TextView) view.findViewById(R.id.website);
		TextView textPhone = (TextView) view.findViewById(R.id.phone);
		TextView textEmail = (TextView) view.findViewById(R.id.email);
		TextView textFax = (TextView) view.findViewById(R.id.fax_number);
		
		
		imgBtnWeb.setOnClickListener(this);
		imgBtnEmail.setOnClickListener(this);

		try {
			
			// Reading the contact may throw JSONException, which is caught below and leaves the
			// lines unfilled.
			if (app.getAppInfo().getInfo().getContact() == null) {
				contactAvailable = false;
				appInfoIsNull();
			}
			
			if (contactAvailable) {
				
				textWeb.setText(getString(R.string.wsd_main_page) + app.getAppInfo().getInfo().getContact().website);
				textPhone.setText(getString(R.string.wsd_phone) + "2824 5000");
				textEmail.setText(getString(R.string.wsd_mail) + app.getAppInfo().getInfo().getContact().email);
				textFax.setText(getString(R.string.wsd_fax) + "2824 0578");
			
			} else {
				contactAvailable = true;
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * The contact is read when the button is tapped, so it uses whatever info the latest fetch
	 * stored on the app.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.imgbtn_web:
				AndroidUtil.webSite(getActivity(), app.getAppInfo().getInfo().getContact().website);
				break;

			case R.id.imgbtn_email:
				AndroidUtil.sendEmail(getActivity(), app.getAppInfo().getInfo().getContact().email);
				break;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Requests the app info without form data, sending the same client id, version and language
	 * headers as other requests.
	 */
	private void appInfoIsNull(){
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("x-client-id", "android");
		header.put("x-client-version", app.version);
		header.put("accept-language",
				InternationalizationUtil.changeLocale(app
						.getStrLocale()));
		AsyncTaskService atService = new AsyncTaskService(
				app, getActivity(), true,
				ConstService.URL_GETINFO, header, null,
				new AsyncTaskService.AsyCallback() {

					@Override
					public void successCallback(String json) {
						
						contactAvailable = true;

						try {
							// The raw response is saved under the appinfo key before parsing, so
							// it is kept even if parsing fails.
							HashMap<String, String> download = new HashMap<String, String>();
							download.put("appinfo", json);
							AndroidUtil.setMessageIntoXMl(app, download);

							try {

								AppInfo appInfo = JsonService
										.getAppInfoFromJson(json);
								app.setAppInfo(appInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Nothing to fill when the user left before the response arrived.
							if (getView() == null) {
								return;
							}
							TextView textWeb = (TextView) getView().findViewById(R.id.website);
							TextView textPhone = (TextView) getView().findViewById(R.id.phone);
							TextView textEmail = (TextView) getView().findViewById(R.id.email);
							TextView textFax = (TextView) getView().findViewById(R.id.fax_number);
							
							textWeb.setText(getString(R.string.wsd_main_page) + app.getAppInfo().getInfo().getContact().website);
							textPhone.setText(getString(R.string.wsd_phone) + "2824 5000");
							textEmail.setText(getString(R.string.wsd_mail) + app.getAppInfo().getInfo().getContact().email);
							textFax.setText(getString(R.string.wsd_fax) + "2824 0578");
							

						} catch (JSONException e) {
						}

					}

					@Override
					public void hideDialog() {
						hideHoldLoading();
					}

					@Override
					public void showErrMsg(String err) {
					}

					

				});
		// The loading indicator is shown before the request starts, and the callback's hideDialog
		// removes it.
		showHoldLoading();
		atService.execute();
	}
}
