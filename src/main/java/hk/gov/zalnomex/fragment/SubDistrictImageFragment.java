/*
 * A fragment with no state that only inflates fragment_sub_districts_image. It passes the
 * container for layout parameters but never attaches to it.
 */
package hk.gov.zalnomex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;

/**
 * The sub-district image page; it shows the layout MainSubAreasAdapter also uses in its dialog.
 */
public class SubDistrictImageFragment extends BaseFragment {

	public static final String TAG = SubDistrictImageFragment.class.getName();
	public static final int FLAG = R.string.sub_district_image_flag;

	public SubDistrictImageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_sub_districts_image, container, false);
	}
}
