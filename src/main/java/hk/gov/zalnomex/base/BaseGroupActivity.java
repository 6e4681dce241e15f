/*
 * Base activity-group screen that sets up the window and the shared application in onCreate and
 * offers a loading dialog. Unlike the other base classes, this dialog can be cancelled with Back
 * or by touching outside it.
 */
package hk.gov.zalnomex.base;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.util.AndroidUtil;

public class BaseGroupActivity extends ActivityGroup {

	public BaseApplication app;
	public Context context = this;
	private Dialog dialog;
	public String err;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtil.setFullNoTitleScreen(this);
		AndroidUtil.caugthExption();
		app = (BaseApplication)getApplication();
		
	}
	
	protected void showHoldLoading() {
		if (!app.dialogIsShowed) {
			// Each call replaces the dialog field, so hideHoldLoading dismisses only the most
			// recent dialog.
			dialog = new Dialog(context,R.style.dialog_loaing);
			LayoutInflater mInflater = LayoutInflater.from(app); 
			View view=mInflater.inflate(R.layout.global_loading_dialog, null);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	protected void hideHoldLoading() {
		if (dialog != null)
			dialog.dismiss();
	}
}
