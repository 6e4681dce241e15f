/*
 * Hosts the CofcFragment under a header titled with R.string.cofc. onCreate runs initFragment,
 * which sets fm and looks up an existing fragment by tag, before fragmentSelector adds a new
 * fragment or shows the found one in the same transaction. returnToMainMenu sends a broadcast1
 * intent naming the main menu fragment tag.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.fragment.CofcFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.widget.HeaderView;

public class CofcActivity extends BaseFragmentActivity {

	private Intent intent;
	private IntentFilter intentFilter;
	private CofcFragment cofcFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("CofcActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cofc);
		app.addActivity(this);

		initFragment();
		ft = fm.beginTransaction();
		fragmentSelector();
		ft.commitAllowingStateLoss();
		intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast1");
		intentFilter = new IntentFilter();
		intentFilter.addAction("hk.gov.zalnomex.broadcast2");
	}

	private void initFragment() {
		Log.e("initFragment", "initFragment");
		fm = getSupportFragmentManager();
		cofcFragment = (CofcFragment) fm.findFragmentByTag(CofcFragment.TAG);
		headerView = (HeaderView) findViewById(R.id.hv_cofc);
		headerView.initHeaderView(width, app, this);
		headerView.nextPage(R.string.cofc);
	}

	/**
	 * After the base class handles the header, its stack is cleared and the cofc title is pushed
	 * again as the only page.
	 */
	public void headerManager() {
		super.headerManager();
		headerView.clearPreStack();
		headerView.nextPage(R.string.cofc);
	}

	protected void fragmentSelector() {
		// The fragment is created and added under its tag only when the lookup in initFragment
		// found none.
		if (cofcFragment == null) {
			cofcFragment = new CofcFragment();
			ft.add(R.id.content, cofcFragment, CofcFragment.TAG);
		} else {
			ft.show(cofcFragment);
		}
	}

	public void returnToMainMenu() {
		super.returnToMainMenu();
		intent.putExtra("broadcast.fragment", MainMenuFragment.TAG);
		context.sendBroadcast(intent);
	}

}
