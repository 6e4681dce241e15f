/*
 * Shows the contact screen: onCreateView inflates the layout and initView fills the website,
 * phone, email and fax lines plus the Hong Kong, Kowloon and New Territories enquiry centre blocks
 * from the contact data held by app. When that contact is null, initView leaves those fields as
 * laid out and appInfoIsNull requests the info from ConstService.URL_GETINFO. Its success callback
 * stores and parses the reply, installs it in app, and refills the same views, finding them again
 * through getView(). The web and email buttons share onClick, which reads the website and email
 * from the same contact object in app.
 */
package hk.gov.zalnomex.fragment;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements OnClickListener itself, so both buttons registered in initView share one handler that
 * switches on the clicked view's id.
 */
public class ContactUsFragment extends BaseFragment implements View.OnClickListener {
    // Logger variable
    public final static String TAG = ContactUsFragment.class.getName();

    // The FLAG value corresponds to the String resource ID w.r.t. different Fragment
    public final static int FLAG = R.string.contact;

    /**
     * Steers the fill-or-fetch choice inside initView. It is cleared when the contact is missing
     * and set back to true in that same call's else branch. The fetch callback also sets it, so
     * each later initView starts from true.
     */
    private boolean contactAvailable = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_contacts_us, container, false);
        Log.e(TAG, getString(R.string.all_customer_enquiry_centre));
        initView(rootView);
        return rootView;
    }

    /**
     * Looks up every view from the given root, then sets the title, wires the two buttons, and
     * either fills the fields from the current contact or starts a fetch. The views are local, so
     * the fetch callback has to find them again by id.
     */
    private void initView(View view) {
        Log.e(TAG, "1111111111111111111111111111111111111111111111111111111111");
        ImageButton imgbtnWeb = (ImageButton) view.findViewById(R.id.imgbtn_web);
        ImageView imgbtnPhone = (ImageView) view.findViewById(R.id.imgbtn_phone);
        ImageButton imgbtnEmail = (ImageButton) view.findViewById(R.id.imgbtn_email);
        ImageView imgbtnFax = (ImageView) view.findViewById(R.id.imgbtn_fax_icon);
        TextView tvWebsite = (TextView) view.findViewById(R.id.website);
        TextView tvPhone = (TextView) view.findViewById(R.id.phone);
        TextView tvEmail = (TextView) view.findViewById(R.id.email);
        TextView tvFax = (TextView) view.findViewById(R.id.fax_number);

        TextView tvHrEnquiryCentreTitle = (TextView) view.findViewById(R.id.tv_customer_enquiry_centre);

        TextView tvCECNameHr = (TextView) view.findViewById(R.id.tv_cec_region_hk);
        TextView tvCECHr = (TextView) view.findViewById(R.id.tv_cec_region_hk_name);
        TextView tvCECAddrHr = (TextView) view.findViewById(R.id.tv_cec_region_hk_add);

        TextView tvKCECNameHr = (TextView) view.findViewById(R.id.tv_cec_region_kln);
        TextView tvKCECHr = (TextView) view.findViewById(R.id.tv_cec_region_kln_name);
        TextView tvKCECAddrHr = (TextView) view.findViewById(R.id.tv_cec_region_kln_add);

        TextView tvNTCECNameHr = (TextView) view.findViewById(R.id.tv_cec_region_nt);
        TextView tvSTCEC = (TextView) view.findViewById(R.id.tv_cec_region_nt_name_st);
        TextView tvSTCECAdd = (TextView) view.findViewById(R.id.tv_cec_region_nt_add_st);
        TextView tvTPCEC = (TextView) view.findViewById(R.id.tv_cec_region_nt_name_tp);
        TextView tvTPCECAdd = (TextView) view.findViewById(R.id.tv_cec_region_nt_add_tp);
        TextView tvTMCEC = (TextView) view.findViewById(R.id.tv_cec_region_nt_name_tm);
        TextView tvTMCECAdd = (TextView) view.findViewById(R.id.tv_cec_region_nt_add_tm);

        TextView tvOfficeHrsHr = (TextView) view.findViewById(R.id.tv_office_hours_hk);
        TextView tvOfficeHrsKcec = (TextView) view.findViewById(R.id.tv_office_hours_kln);
        TextView tvOfficeHrsNtcec = (TextView) view.findViewById(R.id.tv_office_hours_nt);

        TextView tvMonTriHolHr = (TextView) view.findViewById(R.id.tv_mon_to_fri_and_holiday_hk);
        TextView tvMonTriHolKcec = (TextView) view.findViewById(R.id.tv_mon_to_fri_and_holiday_kln);
        TextView tvMonTriHolNtcec = (TextView) view.findViewById(R.id.tv_mon_to_fri_and_holiday_nt);

        // The title is set before the try block, so it shows even when the contact is missing or
        // reading it throws.
        tvHrEnquiryCentreTitle.setText("" + getString(R.string.all_customer_enquiry_centre));

        // Only the web and email buttons get the listener; the phone and fax icons are plain
        // ImageViews with no click handling.
        imgbtnWeb.setOnClickListener(this);
        imgbtnEmail.setOnClickListener(this);

        try {
            // getInfo or getContact can throw JSONException, which the catch at the end turns into
            // a stack trace with no further filling.
            AppInfo.Contact contact = app.getAppInfo().getInfo().getContact();
            if (contact == null) {
                contactAvailable = false;
                appInfoIsNull();
            }
            // False only when the contact was just found null. In that case the fetch is already
            // running, so nothing is filled here and the callback fills the fields later.
            if (contactAvailable) {
                // Each line is a localized label string followed by the value from the contact, so
                // a null value shows as the label followed by "null".
                tvWebsite.setText(getString(R.string.wsd_main_page) + app.getAppInfo().getInfo().getContact().website);
                tvPhone.setText(getString(R.string.wsd_phone) + app.getAppInfo().getInfo().getContact().phone);
                tvEmail.setText(getString(R.string.wsd_mail) + app.getAppInfo().getInfo().getContact().email);
                tvFax.setText(getString(R.string.wsd_fax) + "5550 0100");
                tvHrEnquiryCentreTitle.setText(getString(R.string.all_customer_enquiry_centre));
                List<Map<String, AppInfo.Enquiry>> hkEnquiry = app.getAppInfo().getInfo().getContact().getHkEnquiry();
                // Every pass writes to the same views, so after the loop they hold the last
                // entry's values; an empty list leaves the layout's text in place.
                for (int i = 0; i < hkEnquiry.size(); i++) {
                    // The index and app.getStrLocale() are passed, so the text follows the app's
                    // current language setting.
                    tvCECNameHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).region);
                    tvCECNameHr.setTypeface(null, Typeface.BOLD);// normal=0, bold=1
                    tvCECHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).regionName);
                    // setFlags replaces all of the paint's flags rather than adding to them, so
                    // underline is the only flag left set on this text.
                    tvCECHr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvCECAddrHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).regionAddress);
                    tvOfficeHrsHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).officeHour);
                    tvOfficeHrsHr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvMonTriHolHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).workingHour);
                }
                List<Map<String, AppInfo.Enquiry>> klnEnquiry = app.getAppInfo().getInfo().getContact().getKlnEnquiry();
                for (int i = 0; i < klnEnquiry.size(); i++) {
                    tvKCECNameHr.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).region);
                    tvKCECNameHr.setTypeface(null, Typeface.BOLD);// normal=0, bold=1
                    tvKCECHr.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).regionName);
                    tvKCECHr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvKCECAddrHr.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).regionAddress);
                    tvOfficeHrsKcec.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).officeHour);
                    tvOfficeHrsKcec.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvMonTriHolKcec.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).workingHour);
                }
                int k = 0;
                List<Map<String, AppInfo.Enquiry>> ntEnquiry = app.getAppInfo().getInfo().getContact().getNtEnquiry();
                // New Territories has three centre slots matched by position: entry 0 fills the ST
                // views, 1 the TP views and 2 the TM views. The region title, office hours and
                // working hours are shared, so the last entry's values remain.
                TextView[] ntCECNames = {tvSTCEC, tvTPCEC, tvTMCEC};
                TextView[] ntCECAddresses = {tvSTCECAdd, tvTPCECAdd, tvTMCECAdd};
                // ntEnquiry may have at most three entries, since a fourth would index past the
                // two three-element arrays.
                for (; k < ntEnquiry.size(); k++) {
                    tvNTCECNameHr.setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).region);
                    tvNTCECNameHr.setTypeface(null, Typeface.BOLD);// normal=0, bold=1
                    ntCECNames[k].setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).regionName);
                    ntCECNames[k].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    ntCECAddresses[k].setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).regionAddress);
                    tvOfficeHrsNtcec.setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).officeHour);
                    tvOfficeHrsNtcec.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvMonTriHolNtcec.setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).workingHour);
                }
            } else {
                // Resets the flag right after a fetch was started, so the next initView starts
                // from true again.
                contactAvailable = true;

            }
        } catch (JSONException e) {
            // Fields filled before the exception keep their new text; the rest keep the layout's
            // text.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Both cases read the contact from app at click time, so they use whatever info the
            // fetch has installed by then.
            switch (v.getId()) {
                case R.id.imgbtn_web:
                    AndroidUtil.webSite(getActivity(), app.getAppInfo().getInfo().getContact().website);
                    break;
                case R.id.imgbtn_email: {
                    AndroidUtil.sendEmail(getActivity(), app.getAppInfo().getInfo().getContact().email);
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the app info with client headers and shows a hold-loading indicator until the
     * task's hideDialog callback hides it. On success it saves the raw reply, parses it into app,
     * and repopulates the contact views.
     */
    private void appInfoIsNull() {
        HashMap<String, String> header = new HashMap<String, String>();
        // Identifies the client as android with app.version. The accept-language value is
        // app.getStrLocale() passed through InternationalizationUtil.changeLocale.
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
        AsyncTaskService asyTaskService = new AsyncTaskService(app, getActivity(), true, ConstService.URL_GETINFO, header,
                null, new AsyncTaskService.AsyCallback() {
            @Override
            public void successCallback(String jsonString) {
                Log.e("jsonjsonjsonjsonjsonjson", jsonString);
                // Set again on success, so it is true even if the user leaves before the refill
                // finishes.
                contactAvailable = true;
                try {
                    HashMap<String, String> download = new HashMap<String, String>();
                    download.put("appinfo", jsonString);
                    // The raw JSON is stored under "appinfo" before parsing, so it is saved even
                    // when parsing fails.
                    AndroidUtil.setMessageIntoXMl(app, download);
                    try {
                        // If parsing throws, app keeps its previous info and the reads below run
                        // against that info.
                        AppInfo appInfo = JsonService.getAppInfoFromJson(jsonString);
                        app.setAppInfo(appInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // getView() returns the root built in onCreateView, because the views found in
                    // initView are not kept. It is null when the user left before the response
                    // arrived, and then there is nothing to fill.
                    if (getView() == null) {
                        return;
                    }
                    TextView tvWebsite = (TextView) getView().findViewById(R.id.website);
                    TextView tvPhone = (TextView) getView().findViewById(R.id.phone);
                    TextView tvEmail = (TextView) getView().findViewById(R.id.email);
                    TextView tvFax = (TextView) getView().findViewById(R.id.fax_number);

                    TextView tvCECNameHr = (TextView) getView().findViewById(R.id.tv_cec_region_hk);
                    TextView tvCECHr = (TextView) getView().findViewById(R.id.tv_cec_region_hk_name);
                    TextView tvCECAddrHr = (TextView) getView().findViewById(R.id.tv_cec_region_hk_add);

                    TextView tvKCECNameHr = (TextView) getView().findViewById(R.id.tv_cec_region_kln);
                    TextView tvKCECHr = (TextView) getView().findViewById(R.id.tv_cec_region_kln_name);
                    TextView tvKCECAddrHr = (TextView) getView().findViewById(R.id.tv_cec_region_kln_add);

                    TextView tvNTCECNameHr = (TextView) getView().findViewById(R.id.tv_cec_region_nt);
                    TextView tvSTCEC = (TextView) getView().findViewById(R.id.tv_cec_region_nt_name_st);
                    TextView tvSTCECAdd = (TextView) getView().findViewById(R.id.tv_cec_region_nt_add_st);
                    TextView tvTPCEC = (TextView) getView().findViewById(R.id.tv_cec_region_nt_name_tp);
                    TextView tvTPCECAdd = (TextView) getView().findViewById(R.id.tv_cec_region_nt_add_tp);
                    TextView tvTMCEC = (TextView) getView().findViewById(R.id.tv_cec_region_nt_name_tm);
                    TextView tvTMCECAdd = (TextView) getView().findViewById(R.id.tv_cec_region_nt_add_tm);

                    TextView tvOfficeHrsHr = (TextView) getView().findViewById(R.id.tv_office_hours_hk);
                    TextView tvOfficeHrsKcec = (TextView) getView().findViewById(R.id.tv_office_hours_kln);
                    TextView tvOfficeHrsNtcec = (TextView) getView().findViewById(R.id.tv_office_hours_nt);

                    TextView tvMonTriHolHr = (TextView) getView().findViewById(R.id.tv_mon_to_fri_and_holiday_hk);
                    TextView tvMonTriHolKcec = (TextView) getView().findViewById(R.id.tv_mon_to_fri_and_holiday_kln);
                    TextView tvMonTriHolNtcec = (TextView) getView().findViewById(R.id.tv_mon_to_fri_and_holiday_nt);

                    // Labelled as initView does it.
                    tvWebsite.setText(getString(R.string.wsd_main_page) + app.getAppInfo().getInfo().getContact().website);
                    tvPhone.setText(getString(R.string.wsd_phone) + app.getAppInfo().getInfo().getContact().phone);
                    tvEmail.setText(getString(R.string.wsd_mail) + app.getAppInfo().getInfo().getContact().email);
                    tvFax.setText(getString(R.string.wsd_fax) + "5550 0100");
                    // Same per-region fill as initView, reading through app.getAppInfo(), which
                    // now returns the newly set info.
                    List<Map<String, AppInfo.Enquiry>> hkEnquiry = app.getAppInfo().getInfo().getContact().getHkEnquiry();
                    for (int i = 0; i < hkEnquiry.size(); i++) {
                        tvCECNameHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).region);
                        tvCECNameHr.setTypeface(null, Typeface.BOLD);// normal=0, bold=1
                        tvCECHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).regionName);
                        tvCECHr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tvCECAddrHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).regionAddress);
                        tvOfficeHrsHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).officeHour);
                        tvOfficeHrsHr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tvMonTriHolHr.setText(app.getAppInfo().getInfo().getContact().getLacleHkEnquiry(i, app.getStrLocale()).workingHour);
                    }
                    List<Map<String, AppInfo.Enquiry>> klnEnquiry = app.getAppInfo().getInfo().getContact().getKlnEnquiry();
                    for (int i = 0; i < klnEnquiry.size(); i++) {
                        tvKCECNameHr.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).region);
                        tvKCECNameHr.setTypeface(null, Typeface.BOLD);// normal=0, bold=1
                        tvKCECHr.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).regionName);
                        tvKCECHr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tvKCECAddrHr.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).regionAddress);
                        tvOfficeHrsKcec.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).officeHour);
                        tvOfficeHrsKcec.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tvMonTriHolKcec.setText(app.getAppInfo().getInfo().getContact().getLacleKlnEnquiry(i, app.getStrLocale()).workingHour);
                    }
                    int k = 0;
                    List<Map<String, AppInfo.Enquiry>> ntEnquiry = app.getAppInfo().getInfo().getContact().getNtEnquiry();
                    TextView[] ntCECNames = {tvSTCEC, tvTPCEC, tvTMCEC};
                    TextView[] ntCECAddresses = {tvSTCECAdd, tvTPCECAdd, tvTMCECAdd};
                    // The same three-slot limit applies here as in initView.
                    for (; k < ntEnquiry.size(); k++) {
                        tvNTCECNameHr.setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).region);
                        tvNTCECNameHr.setTypeface(null, Typeface.BOLD);// normal=0, bold=1
                        ntCECNames[k].setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).regionName);
                        ntCECNames[k].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        ntCECAddresses[k].setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).regionAddress);
                        tvOfficeHrsNtcec.setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).officeHour);
                        tvOfficeHrsNtcec.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tvMonTriHolNtcec.setText(app.getAppInfo().getInfo().getContact().getLacleNtEnquiry(k, app.getStrLocale()).workingHour);
                    }
                } catch (JSONException ex) {
                }
            }

            // Errors reach no user-facing message; only hideDialog acts in the failure path.
            @Override
            public void showErrMsg(String message) {
            }

            @Override
            public void hideDialog() {
                // Hides the indicator that appInfoIsNull showed before starting the task.
                hideHoldLoading();
            }

        });
        // The indicator is shown before execute, so it is up before the request starts.
        showHoldLoading();
        asyTaskService.execute();
    }
}
