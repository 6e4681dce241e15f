/*
 * Shows the payment list fragment and, when an account is picked through goToDetailPage, fetches
 * that account's payment details and lays them out as ViewPager pages with a row of dot buttons.
 * An empty result, a parse failure or a first entry of type "na" shows the empty panel instead.
 * Otherwise a second request fetches an FPS QR code for the first entry and refreshes the pages.
 * Back navigation closes an open QR panel before anything else. A receiver registered between
 * onResume and onPause unwinds the back stack on the payment token, and moves to the main menu or
 * logon are announced as broadcast1 intents.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import hk.gov.zalnomex.adapter.PaymentDetailPageAdapter;
import hk.gov.zalnomex.base.BaseFragmentActivity;
import hk.gov.zalnomex.fragment.LogonFragment;
import hk.gov.zalnomex.fragment.MainMenuFragment;
import hk.gov.zalnomex.fragment.PaymentFragment;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.model.Payment;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class PaymentActivity extends BaseFragmentActivity implements GetDetail {

	private ViewGroup group;
	private ViewPager vp;
	private ImageButton imageView;
	private PaymentFragment paymentFragment;
	private LinearLayout qrCode;
	private FrameLayout frameLayout;
	private RelativeLayout relativeLayout;
	/**
	 * The page adapter is built on this same list, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<Payment> paymentList = new ArrayList<>();
	/**
	 * Created on the first successful detail load; later loads only notify it.
	 */
	private PaymentDetailPageAdapter paymentDetailPageAdapter;
	private LinearLayout fpsQrcode;
	private IntentFilter intentFilter;
	private MyBBaseBroadcastReciver myBBroadcastReciver;
	/**
	 * One intent serves every broadcast1 message; each sender sets the broadcast.fragment extra
	 * before sending.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		app.addActivity(this);
		initFragment();
		// The transaction is begun here because fragmentSelector adds or shows the fragment inside
		// it.
		ft = fm.beginTransaction();
		fragmentSelector();
		ft.commitAllowingStateLoss();
		// The detail pages stay hidden until a detail load succeeds.
		frameLayout.setVisibility(View.GONE);
		intent = new Intent();
		intent.setAction("hk.gov.zalnomex.broadcast1");
		intentFilter = new IntentFilter();
		intentFilter.addAction("hk.gov.zalnomex.broadcast2");
		myBBroadcastReciver = new MyBBaseBroadcastReciver();

		// Above KITKAT (API 19) the main thread's StrictMode policy is replaced with one that
		// permits all operations, so disk or network calls on the UI thread are not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * Also called from goToDetailPage, so each detail request re-reads the views and resets the
	 * header to the payment title before the detail title is pushed.
	 */
	private void initFragment() {
		fm = getSupportFragmentManager();
		paymentFragment = (PaymentFragment) fm.findFragmentByTag(PaymentFragment.TAG);
		vp = (ViewPager) findViewById(R.id.payment_viewpager);
		frameLayout = (FrameLayout) findViewById(R.id.p_frame);
		relativeLayout = (RelativeLayout) findViewById(R.id.p_null);
		headerView = (HeaderView) findViewById(R.id.hv_payment);
		headerView.initHeaderView(width, app, this);
		headerView.nextPage(R.string.payment);
	}

	@Override
	public void headerManager() {
		super.headerManager();
		headerView.clearPreStack();
		headerView.nextPage(R.string.payment);
	}

	/**
	 * Go to payment detail page
	 * 
	 * @param number Payment account number
	 */
	@Override
	public void goToDetailPage(final String number) {
		initFragment();
		// Hides the empty panel while the request runs; the callback decides which panel to show.
		relativeLayout.setVisibility(View.GONE);
		headerView.nextPage(R.string.payment_detail);
		hideFragment(paymentFragment);
		HashMap<String, String> params = new HashMap<>(3);
		HashMap<String, String> header = new HashMap<>(3);
		header.put("x-client-id", "android");
		// The language header is derived from the application's stored locale.
		header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
		header.put("x-client-version", app.version);
		params.put("access_token", app.getCurrentUser().access_token);
		params.put("accountnumber", number);
		AsyncTaskService service = new AsyncTaskService(app, context, true, ConstService.URL_PAYMENT_DETAIL, header, params, new AsyncTaskService.AsyCallback() {

			@Override
			public void showErrMsg(String err) {

			}

			@Override
			public void successCallback(String str) {
				try {
					// Clearing first keeps entries from a previously viewed account out of the new
					// pages.
					paymentList.clear();
					paymentList.addAll(JsonService.getPaymentListFromJson(str, number));
					if (paymentList.size() != 0) {
						// Only the first entry is checked: a list whose entry 0 has type "na"
						// shows the empty panel even if later entries have other types.
						if (paymentList.get(0).paymentType.equals("na")) {
							frameLayout.setVisibility(View.GONE);
							relativeLayout.setVisibility(View.VISIBLE);
						} else {
							frameLayout.setVisibility(View.VISIBLE);
							relativeLayout.setVisibility(View.GONE);
							// Starts the FPS request, whose reply fills the first entry's fpsQrcode
							// and rebuilds the pages built below. It reads index 0, which this
							// branch guarantees exists.
							setFpsQrcode();
							// Dots are rebuilt from the refilled list before the adapter is
							// created or notified, so both match the new size.
							getPageControl();
							trunPage();
						}
					} else {
						frameLayout.setVisibility(View.GONE);
						relativeLayout.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					// A parse failure is handled like an empty result: pages hidden, empty panel
					// shown.
					e.printStackTrace();
					frameLayout.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void hideDialog() {
				hideHoldLoading();
			}
		});
		// The loading indicator is shown before the request starts and is hidden by the hideDialog
		// callback.
		showHoldLoading();
		service.execute();

	}

	/**
	 * Posts the first payment's account number and total amount due, form-encoded as UTF-8, off
	 * the UI thread, then on it stores the parsed reply in that entry's fpsQrcode and refreshes the
	 * pages. A non-200 status is only logged. Any exception is printed and swallowed. In both cases
	 * fpsQrcode keeps its previous value.
	 */
	public void setFpsQrcode() {
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(ConstService.URL_FPS_PAYMENT);
			httppost.addHeader("x-client-id", "android");
			httppost.addHeader("x-client-version", app.version);
			ArrayList<NameValuePair> postData = new ArrayList<>();
			postData.add(new BasicNameValuePair("access_token", app.getCurrentUser().access_token));
			postData.add(new BasicNameValuePair("accountnumber", paymentList.get(0).accountNumber));
			postData.add(new BasicNameValuePair("totalamountdue", paymentList.get(0).totalAmountDue));
			httppost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
			// The object at index 0 is captured now, so the reply updates that entry even if
			// paymentList is refilled before it arrives.
			final Payment first = paymentList.get(0);
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... unused) {
					try {
						HttpResponse response = httpclient.execute(httppost);
						if (response.getStatusLine().getStatusCode() == 200) {
							String fpsJsonString = EntityUtils.toString(response.getEntity());
							return JsonService.getFpsQrcodeFromJson(fpsJsonString);
						} else {
							Log.e("ERROR", "Can not get FPS code");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String fpsQrcode) {
					if (fpsQrcode != null) {
						first.fpsQrcode = fpsQrcode;
						// By this point trunPage has already run in the same success callback that
						// started the request, so the adapter exists.
						paymentDetailPageAdapter.notifyDataSetChanged();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click handler that swaps the detail content for the FPS QR panel and keeps a reference so
	 * returnPrevious can undo the swap.
	 */
	public void showFpsQrcodePaymentPage(View view) {
		findViewById(R.id.payment_detail_content).setVisibility(View.GONE);
		fpsQrcode = (LinearLayout) findViewById(R.id.fps_qrcode);
		fpsQrcode.setVisibility(View.VISIBLE);

	}

	/**
	 * Click handler that swaps the detail content for the QR panel; returnPrevious checks this
	 * panel before the FPS one.
	 */
	public void showQrcodePaymentPage(View view) {
		findViewById(R.id.payment_detail_content).setVisibility(View.GONE);
		qrCode = (LinearLayout) findViewById(R.id.qrcode);
		qrCode.setVisibility(View.VISIBLE);
	}

	/**
	 * The adapter and page listener are created only on first use; later calls just notify, since
	 * the shared list was refilled in place. Both paths return to page 0.
	 */
	private void trunPage() {
		if (paymentDetailPageAdapter == null) {
			paymentDetailPageAdapter = new PaymentDetailPageAdapter(fm, paymentList);
			vp.setAdapter(paymentDetailPageAdapter);
			vp.setOnPageChangeListener(new MyListeners());
			vp.setCurrentItem(0);
		} else {
			paymentDetailPageAdapter.notifyDataSetChanged();
			vp.setCurrentItem(0);
		}

	}

	/**
	 * The control buttons
	 */
	protected void getPageControl() {
		group = (ViewGroup) findViewById(R.id.viewGroup);
		// Old dots are removed first so a shorter list leaves no stale buttons.
		group.removeAllViews();
		// The array matches the list size but at most 12 slots are filled: with 15 payments, slots
		// 12 to 14 stay null and only 12 dots appear.
		imageViews = new ImageButton[paymentList.size()];
		for (int i = 0, j = paymentList.size(); i < j; i++) {
			if (12 == i) {
				break;
			} else {
				imageView = new ImageButton(this);
				// Width 34 and height 15 are in pixels, as ViewGroup.LayoutParams takes them.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(34, 15));
				imageViews[i] = imageView;
				// The first dot gets the cycle drawable to mark page 0, the page trunPage selects.
				imageViews[i].setBackgroundResource((i == 0) ? R.drawable.cycle : R.drawable.cycle_ed);
				// A final copy of the loop index is needed for the anonymous listener to capture
				// it.
				final int finalI = i;
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						vp.setCurrentItem(finalI);
					}
				});
				group.addView(imageViews[i]);
			}
		}
	}

	@Override
	public void returnPrevious() {
		// Closes whichever QR panel is visible, restoring the detail content and both buttons.
		// Only when neither panel is open does it fall back to normal back handling and hide both
		// the detail and empty panels.
		if (qrCode != null && (qrCode.getVisibility() == View.VISIBLE)) {
			findViewById(R.id.payment_detail_content).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_button_a).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_button_b).setVisibility(View.VISIBLE);
			qrCode.setVisibility(View.GONE);
		} else if (fpsQrcode != null && (fpsQrcode.getVisibility() == View.VISIBLE)) {
			findViewById(R.id.payment_detail_content).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_button_a).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_button_b).setVisibility(View.VISIBLE);
			fpsQrcode.setVisibility(View.GONE);
		} else {
			super.returnPrevious();
			frameLayout.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void returnToMainMenu() {
		super.returnToMainMenu();
		intent.putExtra("broadcast.fragment", MainMenuFragment.TAG);
		context.sendBroadcast(intent);
	}

	@Override
	public void accController() {
		// Announces the logon fragment and sets the application's toLogon flag; goToLogin sends
		// the same broadcast without the flag.
		super.accController();
		intent.putExtra("broadcast.fragment", LogonFragment.TAG);
		context.sendBroadcast(intent);
		app.toLogon = true;
	}

	@Override
	public void goToLogin() {
		intent.putExtra("broadcast.fragment", LogonFragment.TAG);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistered here and registered in onResume, so the receiver only gets broadcasts while
		// the activity is in the foreground.
		unregisterReceiver(myBBroadcastReciver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
		androidx.core.content.ContextCompat.registerReceiver(this, myBBroadcastReciver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	protected void fragmentSelector() {
		if (paymentFragment == null) {
			paymentFragment = new PaymentFragment();
			ft.add(R.id.content, paymentFragment, PaymentFragment.TAG);
		} else {
			ft.show(paymentFragment);
		}
	}

	private class MyBBaseBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("hk.gov.zalnomex.broadcast2")) {
				// A missing extra yields 0, which matches no token.
				int signToken = intent.getIntExtra("broadcast.token", 0);

				// Token 36: unwind the detail pages back to the payment list
				if (signToken == PaymentFragment.I_PAYMENT_I) {
					// Pops once per entry counted at the start, resetting the header after each
					// pop. For example, 3 entries give 3 pops and 3 header resets.
					for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
						fm.popBackStack();
						headerManager();
					}
					frameLayout.setVisibility(View.GONE);
					relativeLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
