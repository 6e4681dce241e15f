/*
 * Hosts the other-functions screen. onCreate sets the layout, registers the activity with the
 * application, finds or builds the fragment, shows it in one transaction and prepares an intent
 * for the broadcast1 action. Returning to the main menu sends that intent with the main menu
 * fragment's tag.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.content.Intent;
import android.os.Bundle;

import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.OtherFunctionsFragment;
import hk.gov.zalnomex.widget.HeaderView;

public class OtherFunctionsActivity extends BaseFragmentActivity {
	private OtherFunctionsFragment otherFunctionsFragment;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_functions);
		app.addActivity(this);
		initFragment();
		// The transaction must be open before fragmentSelector, which adds or shows the fragment
		// inside it.
		ft = fm.beginTransaction();
		fragmentSelector();
		ft.commitAllowingStateLoss();
		intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast1");
	}

	private void initFragment() {
		fm = getSupportFragmentManager();
		// A fragment already held under the tag, for example after recreation, is reused so
		// fragmentSelector shows it instead of adding a second copy.
		otherFunctionsFragment = (OtherFunctionsFragment) fm.findFragmentByTag(OtherFunctionsFragment.TAG);
		headerView = (HeaderView) findViewById(R.id.hv_other_functions);
		headerView.initHeaderView(width, app, this);
		headerView.nextPage(R.string.other_functions);
	}

	@Override
	public void headerManager() {
		super.headerManager();
		headerView.clearPreStack();
		headerView.nextPage(R.string.other_functions);
	}

	protected void fragmentSelector() {
		if (otherFunctionsFragment == null) {
			otherFunctionsFragment = new OtherFunctionsFragment();
			ft.add(R.id.content, otherFunctionsFragment, OtherFunctionsFragment.TAG);
		} else {
			ft.show(otherFunctionsFragment);
		}
	}

	@Override
	public void returnToMainMenu() {
		super.returnToMainMenu();
		// The shared intent is reused, so each send overwrites the broadcast.fragment extra first.
		intent.putExtra("broadcast.fragment", MainMenuFragment.TAG);
		context.sendBroadcast(intent);
	}
}
