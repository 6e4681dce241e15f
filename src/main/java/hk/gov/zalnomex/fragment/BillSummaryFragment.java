/*
 * Lists the signed-in user's bills one page at a time. Each page is fetched from
 * ConstService.URL_BILL_LIST on an AsyncTask, and the login panel is shown instead when there is
 * no access token. getBillOnAsy loads page 1, and on a good status setListView builds the adapter
 * and wires the Previous, Next, All and Active buttons. goLoad then steps back or forward one
 * page. Both tasks share the json, newBills, err, currentPage and pageCount fields: the background
 * thread writes them and onPostExecute reads them. The host activity must implement GetDetail.
 */
package hk.gov.zalnomex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hk.gov.zalnomex.adapter.BillSummaryAdapter;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.model.Bill;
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

public class BillSummaryFragment extends BaseFragment {
	public static final int FLAG = R.string.bill_summary;
	public static final String TAG = BillSummaryFragment.class.getName();
	public static final int I_BILL_SUMMARY_I = 33;
	/**
	 * Set from the host activity in onAttach, and used to open the login page and a bill's detail
	 * page.
	 */
	private GetDetail billGetDetail;
	private Context context;
	private FooterListView billListView;
	/**
	 * The list that the adapter wraps. Its contents are replaced in place rather than the list
	 * being swapped, so notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<Bill> bills;
	private ArrayList<Bill> newBills;

	private BillSummaryAdapter billSummaryAdapter;
	private int pageCount;
	private int currentPage;
	/**
	 * Holds the raw response of the last request, or null when the HTTP call threw.
	 */
	private String json;
	/**
	 * Sent as filter-acc. The value "1" selects the Active tab and "0" selects the All tab in
	 * setListView.
	 */
	public String filterAcc = "1";
	private RelativeLayout emptyLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bill_summary, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The views are looked up with getActivity().findViewById, so the fragment's layout must
		// already be attached to the activity when this runs.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		billListView = (FooterListView) getActivity()
				.findViewById(R.id.list_bill);
		emptyLayout = (RelativeLayout) getActivity().findViewById(R.id.b_empty);
		if (app.getCurrentUser().access_token == null)
			nullToken();
		else {
			billListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			// bills is created here before any load starts, because the adapter and both tasks
			// work on this one list.
			bills = new ArrayList<Bill>();
			getBillOnAsy();
		}
	}

	private void nullToken() {
		Button btnLogin = (Button) getActivity().findViewById(R.id.b_login);
		billListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the login page through the host activity, then sets app.toLogon.
				billGetDetail.goToLogin();
				app.toLogon = true;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws a ClassCastException if the host activity does not implement GetDetail.
		billGetDetail = (GetDetail) activity;
	}

	/**
	 * Runs on the AsyncTask background thread. The outcome is left in json (null when the request
	 * fails) or err for onPostExecute to read. The rows go to a fresh newBills list, which
	 * onPostExecute copies into bills on the UI thread, so an adapter holding bills sees the new
	 * rows only there.
	 */
	private void getBillList(int page) {
		json = null;
		newBills = new ArrayList<Bill>();
		HashMap<String, String> value = new HashMap<String, String>(3);
		HashMap<String, String> head = new HashMap<String, String>(3);
		// The app locale decides the accept-language header. The token, page number and filter are
		// sent as form values.
		String lang = InternationalizationUtil.changeLocale(app.getStrLocale());
		head.put("accept-language", lang);
		head.put("x-client-version", app.version);
		head.put("x-client-id", "android");
		value.put("access_token", app.getCurrentUser().access_token);
		value.put("page", String.valueOf(page));
		value.put("filter-acc", filterAcc);
		try {
			json = HttpUtil.post(ConstService.URL_BILL_LIST, app, head, value);
			// If parsing throws a JSONException, json still holds the response but newBills stays
			// empty.
			newBills.addAll(JsonService.getBillSimListFromJson(json));
		} catch (HttpException e) {
			// The HttpException message is kept in err for the toast, and json stays null.
			err = e.getStringException();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves currentPage before the request is sent. On success the page numbers from the server
	 * replace it. On a failed status or request the step is undone and the shown page stays: on
	 * page 2, Next asks for page 3 and a failure sets it back to 2.
	 */
	private void goLoad(final boolean isPrevious) {
		showHoldLoading();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (isPrevious) {
					currentPage--;
				} else {
					currentPage++;
				}
				getBillList(currentPage);
				return null;
			}

			protected void onPostExecute(Void result) {
				try {
					hideHoldLoading();
					// The fragment may have gone while the request ran, and the views below would
					// then be missing.
					if (getView() == null)
						return;
					if (json != null) {
						if (JsonService.getStatus(json)) {
							// On page 2 of 3, both Previous and Next are enabled. On page 3 of 3,
							// only Previous is enabled.
							pageCount = JsonService.getPageConut(json);
							currentPage = JsonService.getCurrentPage(json);
							billListView
									.setPreStatus(currentPage > 1 ? true : false);
							billListView
									.setNextStatus(currentPage < pageCount ? true
											: false);
							bills.clear();
							bills.addAll(newBills);
							// billSummaryAdapter is set by this point, because goLoad is only
							// reached from buttons that setListView wires after it creates the
							// adapter.
							billSummaryAdapter.notifyDataSetChanged();
						} else {
							// Undo the page step taken before the request
							if (isPrevious) {
								currentPage++;
							} else {
								currentPage--;
							}
							// A bad status is handed to the error dialog together with a broadcast
							// intent that names LogonFragment.
							Intent intent = new Intent(
									"hk.gov.zalnomex.broadcast1");
							intent.putExtra("broadcast.fragment",
									LogonFragment.TAG);
							AsyncTaskService.getErrDialog(app, getActivity(),
									intent, json);
						}
					} else {
						// Undoes the page step in the same way when the request itself failed,
						// then shows err.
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

	private void getBillOnAsy() {
		if (app.getCurrentUser().access_token == null) {
			emptyLayout.setVisibility(View.VISIBLE);
			// With no token, an adapter over the still-empty bills is attached so the list has
			// one, and the empty layout is shown.
			billSummaryAdapter = new BillSummaryAdapter(context, bills);
			billListView.setAdapter(billSummaryAdapter);
		} else {
			if (this.isAdded()) {
				showHoldLoading();
			}
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					getBillList(1);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					hideHoldLoading();
					// The fragment may have left while the request ran.
					if (getView() == null)
						return;
					// newBills is copied even after a failure, when it is empty, so any rows from
					// an earlier filter are cleared.
					bills.clear();
					bills.addAll(newBills);
					// On the first load the adapter is still null until setListView creates it.
					if (billSummaryAdapter != null)
						billSummaryAdapter.notifyDataSetChanged();
					int noOfAcc = 0;
					try {
						if (json == null) {
							if (err != null) {
								Toast.makeText(getActivity(), err,
										Toast.LENGTH_LONG).show();
							}
						} else{
							try {
								JSONObject jsonObject = new JSONObject(json);
								// The "pagecount" value decides whether the empty message shows.
								// It stays 0 when json is null or cannot be parsed.
								noOfAcc = jsonObject.getInt("pagecount");
								pageCount = JsonService.getPageConut(json);
								currentPage = JsonService.getCurrentPage(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (JsonService.getStatus(json)) {
								// setListView builds a fresh adapter and wires the listeners again
								// on every successful load, including after a filter change.
								setListView();
							} else {
								Intent intent = new Intent(
										"hk.gov.zalnomex.broadcast1");
								intent.putExtra("broadcast.fragment", LogonFragment.TAG);
								AsyncTaskService.getErrDialog(app, getActivity(), intent, json);
							}
						}
						Log.e("noOfAcc of billsim", Integer.toString(noOfAcc));
						TextView emptyView = (TextView)getView().findViewById(R.id.empty_list);
						// With no pages, the empty text is shown and item clicks are removed.
						if (noOfAcc == 0){
							emptyView.setVisibility(View.VISIBLE);
							billListView.setOnItemClickListener(null);
						}else{
							emptyView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
	}

	public void setListView() {
		// A single page disables both Previous and Next, whatever currentPage holds.
		if(pageCount == 1){
			billListView.setPreStatus(false);
			billListView.setNextStatus(false);
		}else{
			billListView.setPreStatus(currentPage > 1 ? true : false);
			billListView.setNextStatus(currentPage < pageCount ? true : false);
		}
		billSummaryAdapter = new BillSummaryAdapter(context, bills);
		billListView.setAdapter(billSummaryAdapter);
		
		RelativeLayout allL = (RelativeLayout)getActivity().findViewById(R.id.list_layoutAll);
		RelativeLayout activeL = (RelativeLayout)getActivity().findViewById(R.id.list_layoutActive);
		
		TextView activeT = (TextView)getActivity().findViewById(R.id.layoutActive_text);
		
		// The filter value picks which tab gets the border_bottom highlight. The Active tab's text
		// is set the same way in both cases.
		if(filterAcc.equals("0")){
			allL.setBackgroundResource(R.drawable.border_bottom);
			activeL.setBackgroundResource(R.drawable.border_bottom_null);
			activeT.setText(R.string.btn_active);
		}else if(filterAcc.equals("1")){
			allL.setBackgroundResource(R.drawable.border_bottom_null);
			activeL.setBackgroundResource(R.drawable.border_bottom);
			activeT.setText(R.string.btn_active);
		}
		billListView.setOnBtnListener(new FooterListView.OnBtnListener() {
			public void onBtnPrevious() {
				goLoad(true);
			}
			public void onBtnNext() {
				goLoad(false);
			}
			public void onBtnAll() {
				Log.e("BillF", "onBtnAll");
				// Only a real change of filter reloads the list, and the reload always starts
				// again from page 1 through getBillOnAsy.
				if(!filterAcc.equals("0")){
					filterAcc = "0";
					getBillOnAsy();
				}
			}
			
			public void onBtnActive() {
				Log.e("BillF", "onBtnActive");
				if(!filterAcc.equals("1")){
					filterAcc = "1";
					getBillOnAsy();
				}
			}
			
		});
		billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The row id is used as an index into bills, and negative ids are skipped.
				if (id <= -1) {
					return;
				}
				billGetDetail.goToDetailPage(bills.get((int) id).accountNumber);
			}
		});
	}
}
