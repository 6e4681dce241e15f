package hk.gov.zalnomex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;

/**
 * The "provide personal data" page; it shows the layout MainTabActivity also uses in its dialog.
 */
public class ProvidePersonalDataFragment extends BaseFragment {

	public static final String TAG = ProvidePersonalDataFragment.class.getName();
	public static final int FLAG = R.string.provide_personal_data;

	public ProvidePersonalDataFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_provide_personal_data, container, false);
	}
}
