/*
 * Runs one HTTP request off the UI thread and routes its JSON reply. doInBackground picks POST or
 * GET through HttpUtil, then either returns the body or stores the exception text in err and
 * returns null. onPostExecute then runs on the UI thread: it hides the caller's progress UI, hands
 * a successful body to AsyCallback, and turns the error codes read by JsonService into a dialog, a
 * callback message or a call to getErrDialog. getErrDialog is static, so other code can show the
 * same code-specific dialog and actions for a reply body.
 */
package hk.gov.zalnomex.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.HttpException;
import hk.gov.zalnomex.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;

public class AsyncTaskService extends AsyncTask<Void, Void, String> {
	private HashMap<String, String> header;
	private HashMap<String, String> param;
	/**
	 * true selects HttpUtil.post and false selects HttpUtil.get; the same header and param maps go
	 * to either call.
	 */
	private boolean method;
	private AsyCallback asyCallback;
	private String url;
	/**
	 * Written only in doInBackground when HttpException is caught, and read in onPostExecute for a
	 * null result; AsyncTask runs onPostExecute after doInBackground returns.
	 */
	private String err;
	private BaseApplication app;
	/**
	 * Used to build the AlertDialogs and to start activities or send broadcasts; getErrDialog also
	 * casts it to Activity for code 11000.
	 */
	private Context context;

	public AsyncTaskService(BaseApplication app, Context context,
			boolean method, String url, HashMap<String, String> header,
			HashMap<String, String> param,
			AsyCallback asyCallback) {
		this.header = header;
		this.param = param;
		this.method = method;
		this.asyCallback = asyCallback;
		this.url = url;
		this.app = app;
		this.context=context;
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			if(method){
				return HttpUtil.post(url, app, header, param);
			}else{
				return HttpUtil.get(url,app, header, param);
			}
		} catch (HttpException e) {
			// Only HttpException is caught, so any other exception from HttpUtil propagates out of
			// the background task. The null returned below tells onPostExecute that the request
			// failed.
			err = e.getStringException();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Called before any branch, including the JSON failure path, so the caller's progress
		// indicator is closed whatever the reply.
		asyCallback.hideDialog();
		try {
			// A null result means doInBackground caught an HttpException, and the toast below then
			// shows err.
			if (result != null) {
				System.out.println(result);
				// getErr(result) yields the numeric code, while getErr(app, result) yields the
				// message text shown to the user.
				if (JsonService.getStatus(result)) {
					asyCallback.successCallback(result);
				} else {
					// Code 20201 only informs the user: the dialog's single button just dismisses
					// it, and no callback runs.
					if(JsonService.getErr(result) ==20201){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(JsonService.getErr(app, result));
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						
						builder.create().show();
					}
					else if(JsonService.getErr(result) == 20401)
					{
						// 20401 is the only error code the caller handles itself, through
						// showErrMsg.
						asyCallback.showErrMsg(JsonService.getErr(app, result));
					}
					else {
						// Every other code goes to getErrDialog with a broadcast whose flag extra
						// holds LogonFragment.TAG. That broadcast is sent only for codes 20002 and
						// 10401, and only once the user confirms.
						Intent intent = new Intent();
						intent.setAction(ConstService.S_BROADCAST);
						intent.putExtra(ConstService.S_BROADCAST_FLAG_1, LogonFragment.TAG);
						getErrDialog(app, context, intent, result);
					}
				}
			} else {
				Toast.makeText(app, err, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a non-cancelable dialog, so the user must press a button. The message comes from
	 * getErr(app, result), and the buttons and their actions are chosen by the numeric code.
	 */
	public static final void getErrDialog(final BaseApplication app, final Context context, final Intent intent, String result){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(JsonService.getErr(app, result));
			builder.setCancelable(false);
			int err = JsonService.getErr(result);
			// For 10999, confirm calls app.exitActivity and then ends the process with
			// System.exit(0), while the other button opens the app's store listing through an
			// ACTION_VIEW intent.
			if (10999 == err) {
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						app.exitActivity();
						System.exit(0);
					}
				});

				builder.setNegativeButton(R.string.google_play, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri
								.parse("https://play.google.com/store/apps/details?id=hk.gov.zalnomex.ccbs.activity&amp;hl=en_GB"));
						context.startActivity(intent1);
					}
				});
			}
		    
		    else if(11000 == err){
		    	Log.e("11000", "11000");
		    	Log.e("Before System.exit(0)==========>", "System.exit(0)");
		    	// Confirm closes only the current screen, which needs context to be an Activity or
		    	// the cast throws ClassCastException; Exit ends the process as for 10999.
		    	builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			// which is the DialogInterface button constant, "-1" for the positive
		    			// button, and names no activity; the screen showing the dialog is closed.
		    			String positiveWhich = new Integer(which).toString();
						Log.e("positiveWhich====================>",positiveWhich);				
		    			((Activity) context).finish();
		    		}
		    	});

		    	builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			String negativeWhich = new Integer(which).toString();
						Log.e("negativeWhich====================>",negativeWhich);
						app.exitActivity();
		    			System.exit(0);
		    		}
		    	});
		    }
		    
		    // This chain runs for the codes other than 10999 and 11000, which keep their own buttons.
		    else if (12000 == err) {
		    	Log.e("12000", "12000");
		    	// The token is cleared both on the in-memory user and in the stored entry under
		    	// S_TOKEN. The confirm button has a null listener, so pressing it only dismisses
		    	// the dialog, as AlertDialog buttons do.
		    	app.getCurrentUser().access_token=null;
		    	AndroidUtil.removeXmlByKey(context, ConstService.S_TOKEN);
		    	builder.setPositiveButton(R.string.confirm, null);
			} else if(20002 == err || 10401 == err){
		    	builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		    		
		    		@Override
		    		public void onClick(DialogInterface dialog, int id) {
		    			// toLogon is set before the broadcast is sent, so it is already true when
		    			// the S_BROADCAST intent goes out.
		    			app.toLogon = true;
		    			context.sendBroadcast(intent);
		    		}
		    	});
		    } else {
		    	builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		    		
		    		@Override
		    		public void onClick(DialogInterface dialog, int id) {
		    			dialog.dismiss();
		    		}
		    	});
		    }

		    builder.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hooks supplied by the caller. onPostExecute always calls hideDialog first and then at most
	 * one of successCallback or showErrMsg.
	 */
	public interface AsyCallback {
		/**
		 * Receives the response body of a successful reply.
		 */
		void successCallback(String result);

		void hideDialog();
		
		/**
		 * Invoked only for error code 20401, with the server's message text.
		 */
		void showErrMsg(String message);
	}
}
