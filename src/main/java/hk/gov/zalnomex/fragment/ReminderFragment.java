/*
 * Shows the signed-in user's reminders one page at a time in a footer list, or an empty panel with
 * a log-in button when the current user has no access token. With a token, getReminderOnAsy
 * fetches page 1 on a background task. Its onPostExecute copies the results into reminders,
 * rebuilds the isSelected unread marks and calls setReListView, which builds the adapter and wires
 * the footer buttons. Previous and Next go through goLoad, which moves currentPage and refills the
 * same list under the existing adapter. All and Active change filterAcc and reload page 1. The
 * background work and the UI thread share the json and newReminders fields; each request resets
 * them before its result is read in onPostExecute.
 */
package hk.gov.zalnomex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hk.gov.zalnomex.adapter.ReminderAdapter;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.model.Reminder;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.HttpException;
import hk.gov.zalnomex.util.HttpUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class ReminderFragment extends BaseFragment {

	public final static int FLAG = hk.gov.zalnomex.ccbs.activity.R.string.reminder;

	public static final String TAG = ReminderFragment.class.getName();

	public static final int I_REMINDER_I = 34;

	private FooterListView reminderListView;

	private RelativeLayout emptyLayout;

	private Button login;

	/**
	 * Maps each row position on the current page to true when that reminder's flag is 1. It is
	 * rebuilt after every successful load and handed to the adapter through
	 * ReminderAdapter.setIsSelected, and a row click sets its entry to false.
	 */
	private SparseArray<Boolean> isSelected = new SparseArray<Boolean>();

	/**
	 * The adapter is built over this list, so after setReListView it is cleared and refilled in
	 * place rather than replaced; that is how a new page reaches the adapter.
	 */
	private ArrayList<Reminder> reminders = new ArrayList<Reminder>();
	/**
	 * Written by getReminderList on the background thread and read only in onPostExecute, after
	 * the task has finished.
	 */
	private ArrayList<Reminder> newReminders;
	private ReminderAdapter reminderAdapter;

	/**
	 * Sent as filter-acc with every request: "1" for the Active tab and "0" for All. setReListView
	 * highlights the tab that matches it.
	 */
	public String filterAcc = "1";

	/**
	 * Both are taken from the server response after each successful load and decide whether the
	 * Previous and Next buttons are enabled.
	 */
	private int pageCount;
	private int currentPage;

	/**
	 * Set in onAttach by casting the host activity, so any host must implement GetDetail or the
	 * cast throws ClassCastException.
	 */
	private GetDetail reminderGetDetail;
	
	private Context context;
	/**
	 * Raw response of the latest request; null while it runs and after an HttpException.
	 */
	private String json;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reminder, container,
				false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through getActivity().findViewById, which needs this fragment's
		// layout already inside the activity's view tree, so this cannot run earlier in the
		// lifecycle.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		reminderListView = (FooterListView) getActivity().findViewById(
				R.id.list_reminder);
		emptyLayout = (RelativeLayout) getActivity().findViewById(R.id.r_empty);
		login = (Button) getActivity().findViewById(R.id.r_login);

		reminders = new ArrayList<Reminder>();

		// Without a token no request is made; the list stays hidden until a later log-in.
		if (app.getCurrentUser().access_token == null) {
			
			// token null, stay on reminderfragment
			// show empty view with login button
			nullToken();
		} else {
			reminderListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			getReminderOnAsy();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		reminderGetDetail = (GetDetail) activity;

	}

	private void nullToken() {
        reminderListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reminderGetDetail.goToLogin();
				app.toLogon = true;
			}
		});

	}

	/**
	 * Runs on a background thread and fills a fresh newReminders list with the given page, which
	 * onPostExecute copies into reminders on the UI thread. json is null until the post returns.
	 * On HttpException, err holds the message instead.
	 */
	private void getReminderList(int page) {
		Log.e("Accesstoken=============================>", app.getCurrentUser().access_token != null ? "present" : "null");

		json = null;
		// A fresh list on each call keeps rows from an earlier page out of the new result.
		newReminders = new ArrayList<Reminder>();
		HashMap<String, String> header = new HashMap<String, String>();
		HashMap<String, String> data = new HashMap<String, String>();
			
			header.put("x-client-id", "android");
			header.put("x-client-version", app.version);
			header.put("accept-language", InternationalizationUtil.changeLocale(app
					.getStrLocale()));
			// The token, page number and filter travel as form data, while the client id, version
			// and language go in headers.
			data.put("access_token", app.getCurrentUser().access_token);
			data.put("page", String.valueOf(page));
			data.put("filter-acc", filterAcc);

			try {
				
				this.json = HttpUtil.post(ConstService.URL_REMINDER_LIST, app, header,
						data);
				// If parsing throws JSONException, json is still set but newReminders stays empty.
				newReminders.addAll(JsonService.getReminderSimListFromJson(json));
			} catch (HttpException e) {
				err = e.getStringException();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		

	}

	/**
	 * Steps currentPage before fetching so the neighbouring page is requested. If the status is
	 * false or the request fails, the step is undone so currentPage still matches the list on
	 * screen. For example, Next from page 3 requests 4, and a failed status puts currentPage back
	 * to 3.
	 */
	private void goLoad(final boolean isPrevious) {
		// Note that currentPage is changed on the background thread, before the request for the
		// new page is made.
		showHoldLoading();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				if (isPrevious) {
					currentPage--;
				} else {
					currentPage++;
				}

				getReminderList(currentPage);

				return null;
			}

			protected void onPostExecute(Void result) {
				try {

					hideHoldLoading();
					// The fragment may have left while the request ran; touching its views then
					// would fail.
					if (getView() == null)
						return;

					if (json != null) {
						if(JsonService.getStatus(json)) {
						pageCount = JsonService.getPageConut(json);
						// currentPage is replaced by the page number the server reports, not kept
						// from the local step.
						currentPage = JsonService.getCurrentPage(json);

						// For example, page 1 of 3 disables Previous and enables Next.
						reminderListView.setPreStatus(currentPage > 1);
						reminderListView.setNextStatus(currentPage < pageCount);

						// The adapter holds the reminders list refilled here, so a notify is
						// enough once the unread marks follow the new page.
						reminders.clear();
						reminders.addAll(newReminders);
						isSelected.clear();
						for (int i = 0; i < reminders.size(); i++)
							isSelected.put(i, reminders.get(i).flag == 1);
						reminderAdapter.notifyDataSetChanged();
						} else {
							if (isPrevious) {
								currentPage++;
							} else {
								currentPage--;
							}
							
							// The intent's action and extra name the log-on fragment, matching the
							// broadcast SettingFragment sends to open log-on. It is passed along
							// with the response to the error dialog.
							Intent intent = new Intent();
							intent.setAction("hk.gov.zalnomex.broadcast1");
							intent.putExtra("broadcast.fragment", LogonFragment.TAG);	
							AsyncTaskService.getErrDialog(app, getActivity() ,intent,  json);
						}
					} else {
						// Same undo as above for a request that threw HttpException, with err
						// shown as a toast.
						currentPage += isPrevious ? 1 : -1;
						Toast.makeText(app, err, Toast.LENGTH_LONG).show();
					
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Loads page 1 for the current filterAcc. It runs on start when a token exists and each time
	 * the All or Active tab changes.
	 */
	private void getReminderOnAsy() {
		if (isAdded()) {
		showHoldLoading();
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				getReminderList(1);

				return null;
			}

			protected void onPostExecute(Void result) {

				super.onPostExecute(result);

				hideHoldLoading();
				// The fragment may have left while the request ran.
				if (getView() == null)
					return;
				// The list is refilled before any check, so a failed request (json null) leaves it
				// empty.
				reminders.clear();
				reminders.addAll(newReminders);
				if (reminderAdapter != null)
					reminderAdapter.notifyDataSetChanged();

				// Stays 0 when there is no response or pagecount cannot be read, which shows the
				// empty-list text below.
				int count = 0;
				try {

					if (json == null) {

						if (err != null) {
							Toast.makeText(app, err, Toast.LENGTH_LONG).show();
						}
					} else {
						try {

							count = (new JSONObject(json)).getInt("pagecount");
							pageCount = JsonService.getPageConut(json);
							currentPage = JsonService.getCurrentPage(json);


						} catch (JSONException e) {

							e.printStackTrace();
						}
						// Only a true status rebuilds the unread marks and creates a new adapter
						// through setReListView.
						if (JsonService.getStatus(json)) {
							isSelected.clear();
							int i=0;	
							for (Reminder p:reminders) {
								isSelected.put(i, p.flag == 1);
								i++;
							}
							setReListView();
						} else {
							Intent intent = new Intent();
							intent.setAction("hk.gov.zalnomex.broadcast1");
							intent.putExtra("broadcast.fragment", LogonFragment.TAG);
							AsyncTaskService.getErrDialog(app, getActivity() ,intent,  json);
						}
					}

					TextView tv = (TextView) getView().findViewById(
							R.id.empty_list);

					if (count == 0) {
						tv.setVisibility(View.VISIBLE);
						// With nothing listed, the list's item click listener is cleared.
						reminderListView.setOnItemClickListener(null);
					} else {
						tv.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.execute();

	}

	/**
	 * Called after each successful page-1 load. It creates a new adapter over reminders, sets the
	 * Previous and Next state, highlights the tab for filterAcc and installs the footer and row
	 * listeners.
	 */
	private void setReListView() {

		// With several pages, position decides: page 2 of 5 enables both buttons, page 5 of 5 only
		// Previous.
		if (pageCount == 1) {
			reminderListView.setPreStatus(false);
			reminderListView.setNextStatus(false);
		} else {
			reminderListView.setPreStatus(currentPage > 1);
			reminderListView.setNextStatus(currentPage < pageCount);
		}

		reminderAdapter = new ReminderAdapter(context, reminders);
		// The marks are handed over through a static setter on ReminderAdapter, so this one
		// isSelected map is read and changed by both this fragment and the adapter.
		ReminderAdapter.setIsSelected(isSelected);
		reminderListView.setAdapter(reminderAdapter);

		RelativeLayout lAll = (RelativeLayout) getActivity().findViewById(
				R.id.list_layoutAll);
		RelativeLayout lActive = (RelativeLayout) getActivity().findViewById(
				R.id.list_layoutActive);
		TextView lAtext = (TextView) getActivity().findViewById(
				R.id.layoutActive_text);

		if (filterAcc.equals("0")) {

			lAll.setBackgroundResource(R.drawable.border_bottom);
			lActive.setBackgroundResource(R.drawable.border_bottom_null);
			lAtext.setText(R.string.btn_active);

		} else if (filterAcc.equals("1")) {

			lAll.setBackgroundResource(R.drawable.border_bottom_null);
			lActive.setBackgroundResource(R.drawable.border_bottom);
			lAtext.setText(R.string.btn_active);

		}

		reminderListView.setOnBtnListener(new FooterListView.OnBtnListener() {

			@Override
			public void onBtnPrevious() {
				goLoad(true);
			}

			@Override
			public void onBtnNext() {
				goLoad(false);
			}

			@Override
			public void onBtnAll() {
				Log.e("ReminderF", "onBtnActive");
				// Reloading happens only when the tab actually changes, so tapping the current tab
				// does nothing.
				if (!filterAcc.equals("0")) {
					filterAcc = "0";
					getReminderOnAsy();
				}
			}

			@Override
			public void onBtnActive() {
				Log.e("ReminderF", "onBtnAll");
				if (!filterAcc.equals("1")) {
					filterAcc = "1";
					getReminderOnAsy();
				}
			}

		});

		// A tap hides the row's warning marker and clears its unread entry before opening details.
		// A negative id opens nothing; otherwise id indexes reminders and that reminder's
		// accountNumber goes to the host.
		reminderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				((ReminderAdapter.ViewHolderRe) itemView.getTag()).wanring
						.setVisibility(View.GONE);
				(ReminderAdapter.getIsSelected()).put(position, false);

				if (id <= -1) {
					return;
				}
				reminderGetDetail.goToDetailPage(reminders
						.get((int) id).accountNumber);

			}
		});
	}
}
