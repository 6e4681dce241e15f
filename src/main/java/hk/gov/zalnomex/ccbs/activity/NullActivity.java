/*
 * Shows a non-cancelable progress dialog with the change-language message, then one second later
 * sets the application's setLanguage flag, starts MainTabActivity, dismisses the dialog and
 * finishes itself.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.util.AndroidUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NullActivity extends Activity {

	private ProgressDialog mProgressDialog = null;

	/**
	 * Dismisses any dialog still showing before replacing the reference, so no earlier dialog is
	 * left on screen.
	 */
	private void showProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.change_lan));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtil.setFullNoTitleScreen(this);
		setContentView(R.layout.activity_null);
		showProgressDialog();
		TimerTask task = new TimerTask() {
			public void run() {
				BaseApplication app = (BaseApplication) getApplication();
				Intent main = new Intent(NullActivity.this, MainTabActivity.class);
				app.setLanguage = true;
				startActivity(main);
				dismissProgressDialog();
				finish();

			}
		};
		Timer timer = new Timer();
		// One-shot schedule: run executes once, 1000 ms later, on the Timer's own thread rather
		// than the UI thread.
		timer.schedule(task, 1000);
	}
}
