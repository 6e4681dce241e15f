/*
 * Offers two text links that each open a web page under ConstService.URL_BASE_ESD in a browser
 * through ACTION_VIEW. One is for take up and one is for give up, and the language parameter comes
 * from the app locale. onCreateView wires both links to this fragment, and onClick tells them
 * apart by the ids that initView gives them.
 */
package hk.gov.zalnomex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.widget.HeaderView;

public class CofcFragment extends BaseFragment implements View.OnClickListener {
	public static final int FLAG = R.string.cofc;
	public static final String TAG = CofcFragment.class.getName();
	public FragmentManager fm;
	public FragmentTransaction ft;
	public HeaderView headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_cofc, container, false);
		initView(layout);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View layout) {
		TextView tv_take_up = (TextView) layout.findViewById(R.id.tv_take_up);
		TextView tv_give_up = (TextView) layout.findViewById(R.id.tv_give_up);
		// The string resource ids double as view ids for dispatch in onClick
		tv_take_up.setId(R.string.take_up);
		tv_give_up.setId(R.string.give_up);
		tv_take_up.setOnClickListener(this);
		tv_give_up.setOnClickListener(this);
	}

	/**
	 * Looks up the activity's support FragmentManager only on the first call and keeps it in fm
	 * for later calls.
	 */
	private void initFragment() {
		if (fm == null)
			fm = getActivity().getSupportFragmentManager();
	}

	public void onClick(View v) {
		initFragment();
		// A locale of zh_TW or zh_CN selects LANG_TC, and any other locale selects LANG_ENG. For
		// example, zh_CN opens the take up page with USER_LANG=LANG_TC.
		String lang = app.getStrLocale();
		switch (v.getId()) {
		case R.string.take_up:
			if (lang.equals("zh_TW") || lang.equals("zh_CN")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConstService.URL_BASE_ESD + "aws/takeUp/init.do?pageFlag=1&USER_LANG=LANG_TC")));
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConstService.URL_BASE_ESD + "aws/takeUp/init.do?pageFlag=1&USER_LANG=LANG_ENG")));
			}
			break;
		// Both branches build the URL by appending the path and query to
		// ConstService.URL_BASE_ESD. Only the path differs from the take up case.
		case R.string.give_up:
			if (lang.equals("zh_TW") || lang.equals("zh_CN")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConstService.URL_BASE_ESD + "aws/giveUp/chooseLogin.do?pageFlag=1&USER_LANG=LANG_TC")));
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(ConstService.URL_BASE_ESD + "aws/giveUp/chooseLogin.do?pageFlag=1&USER_LANG=LANG_ENG")));
			}
			break;
		}
	}

}
