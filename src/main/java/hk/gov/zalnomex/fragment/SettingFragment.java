/*
 * Shows a settings menu of six text buttons. On a click it either sends a broadcast asking for the
 * log-on fragment, or replaces the content area with the chosen settings page. initView gives each
 * button a string resource id as its view id. onClick switches on that id, and HeaderView.nextPage
 * receives the same id to update the header. Each page click looks up an existing page by tag,
 * shows it or creates it, then pushes the transaction onto the back stack with slide animations.
 */
package hk.gov.zalnomex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.widget.HeaderView;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	public final static int FLAG = R.string.setting;
	public static final int goSetting = R.string.goSetting;

	public static final String TAG = SettingFragment.class.getName();

	public static final String settingID = "settingID";

	/**
	 * The manager is fetched on the first click; each click opens a new transaction in ft.
	 */
	public FragmentManager fm;
	public FragmentTransaction ft;

	/**
	 * Each page field is set by tag lookup in initFragment on every click, so it is null whenever
	 * that page is not in the manager.
	 */
	private LogonFragment logonFragment;
	private LanguageSettingFragment languageSettingFragment;
	private MainSubConcernedDistrictsFragment mainSubConcernedDistrictsFragment;
	private DisclaimerFragment disclaimerFragment;
	private ProgramFragment programFragment;
	private ContactUsFragment contactUsFragment;
	
	public HeaderView headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e( "settingF", "onCreatView");
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {

		TextView btnLanguage = (TextView) view
				.findViewById(R.id.btn_tv_lan);
		TextView btnConcern = (TextView) view
				.findViewById(R.id.btn_tv_concern);
		TextView btnDis = (TextView) view
				.findViewById(R.id.btn_tv_dis);
		TextView btnAbout = (TextView) view
				.findViewById(R.id.btn_tv_about);
		TextView btnLog = (TextView) view
				.findViewById(R.id.btn_tv_logon);
		TextView btnMail = (TextView) view
				.findViewById(R.id.btn_tv_fax);

		// The buttons' layout ids are replaced by string resource ids, which onClick switches on
		// and the header uses to pick its text.
		btnLanguage.setId(R.string.language1);
		btnAbout.setId(R.string.about);
		btnConcern.setId(R.string.concerned);
		btnMail.setId(R.string.contact);
		btnDis.setId(R.string.disclaimer);
		btnLog.setId(R.string.logon_logout);
		
		
		btnLanguage.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnConcern.setOnClickListener(this);
		btnMail.setOnClickListener(this);
		btnDis.setOnClickListener(this);
		btnLog.setOnClickListener(this);

	}

	/**
	 * Lookups run on every click because a page left through the back stack may no longer be held
	 * by the manager.
	 */
	private void initFragment() {

		if (fm == null) {

			fm = getActivity().getSupportFragmentManager();

		}

		logonFragment = (LogonFragment) fm
				.findFragmentByTag(LogonFragment.TAG);
		languageSettingFragment = (LanguageSettingFragment) fm
				.findFragmentByTag(LanguageSettingFragment.TAG);
		mainSubConcernedDistrictsFragment = (MainSubConcernedDistrictsFragment) fm
				.findFragmentByTag(MainSubConcernedDistrictsFragment.TAG);
		disclaimerFragment = (DisclaimerFragment) fm
				.findFragmentByTag(DisclaimerFragment.TAG);
		programFragment = (ProgramFragment) fm
				.findFragmentByTag(ProgramFragment.TAG);
		contactUsFragment = (ContactUsFragment) fm
				.findFragmentByTag(ContactUsFragment.TAG);
		
		
	}

	@Override
	public void onClick(View v) {

		initFragment();

		ft = fm.beginTransaction();
		// The last two animations play when the back stack is popped, so going back slides the
		// other way.
		ft.setCustomAnimations(R.anim.new_in_from_right,
				R.anim.new_out_to_left, R.anim.new_in_from_left,
				R.anim.new_out_to_right);
		
		switch (v.getId()) {

			// The log-on page opens in the main menu tab, so this list pushes no page of its own.
			case R.string.logon_logout:
				Intent intent = new Intent();
				intent.setAction("hk.gov.zalnomex.broadcast1");
				intent.putExtra("broadcast.fragment", LogonFragment.TAG);

				getActivity().sendBroadcast(intent);
				Log.e(TAG, "(1)Call Logon Fragment Broadcast Sent, Send to MainTabActivity");
				app.toLogon = true;
				return;
			case R.string.language1:
				// replace swaps out whatever fills the content area for a new page; an existing
				// page found by tag is only shown.
				if (languageSettingFragment == null) {
					languageSettingFragment = new LanguageSettingFragment();
					ft.replace(R.id.content, languageSettingFragment, LanguageSettingFragment.TAG);
				} else {
					ft.show(languageSettingFragment);
				}
				break;
			case R.string.concerned:
				if (mainSubConcernedDistrictsFragment == null) {
					mainSubConcernedDistrictsFragment = new MainSubConcernedDistrictsFragment();
					ft.replace(R.id.content, mainSubConcernedDistrictsFragment, MainSubConcernedDistrictsFragment.TAG);
				} else {
					ft.show(mainSubConcernedDistrictsFragment);
				}
				break;
			case R.string.disclaimer:
				if (disclaimerFragment == null) {
					disclaimerFragment = new DisclaimerFragment();
					ft.replace(R.id.content, disclaimerFragment, DisclaimerFragment.TAG);
				} else {
					ft.show(disclaimerFragment);
				}
	
				break;
			case R.string.about:
	
				if (programFragment == null) {
					programFragment = new ProgramFragment();
					ft.replace(R.id.content, programFragment, ProgramFragment.TAG);
				} else {
					ft.show(programFragment);
				}
				break;
			case R.string.contact:
				if (contactUsFragment == null) {
					Log.e("sf", "contactus null");
					contactUsFragment = new ContactUsFragment();
					ft.replace(R.id.content, contactUsFragment, ContactUsFragment.TAG);
					
				} else {
					ft.show(contactUsFragment);
				}
				break;
		}
		
			// change textView in headerView
			headerView = (HeaderView)getActivity().findViewById(R.id.hv_setting);
			// The header is updated with the clicked button's id for every case except log-on,
			// which returned above.
			headerView.nextPage(v.getId());
	
			// Back press reverses this transaction and restores the settings list.
			ft.addToBackStack(null);
			// Unlike commit, this does not throw after the activity has saved its state, but a
			// change made then can be lost if the activity is restored.
			ft.commitAllowingStateLoss();

	}
}
