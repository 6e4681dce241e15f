/*
 * Base fragment that gets the shared BaseApplication in onCreate and shows a full-screen,
 * non-cancelable loading dialog. The dialog is held in one field, dismissed before a new one is
 * shown, and dismissed again when the fragment is destroyed. Nothing is shown while
 * app.dialogIsShowed is true.
 */
package hk.gov.zalnomex.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;

public class BaseFragment extends Fragment {

	public BaseApplication app;
	public String err;
	private Dialog dialog;
	
	protected void showHoldLoading() {
		// app is set in onCreate, so this must not be called before that.
		if (!app.dialogIsShowed) {
			hideHoldLoading();
			dialog = new Dialog(this.getActivity(),R.style.dialog_loaing);
			LayoutInflater mInflater = LayoutInflater.from(app); 
			View view=mInflater.inflate(R.layout.global_loading_dialog, null);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Log.e("Call showHoldLoading", "YES");
		}
	}
	
	protected void setHoloadLoadingCancelListener(DialogInterface.OnCancelListener listener) {
		// Only valid after showHoldLoading has created a dialog; it makes the current dialog
		// cancelable again.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(listener);
	}
	
	protected void hideHoldLoading() {
		if (dialog != null)
			dialog.dismiss();
		Log.e("Call hideHoldLoading", "YES");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideHoldLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication)this.getActivity().getApplication();
	}
	
}
