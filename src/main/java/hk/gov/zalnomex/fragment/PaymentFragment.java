/*
 * Lists the signed-in user's payments one page at a time, with previous and next buttons and a
 * filter between all accounts and active ones. initView picks one of two states. With no access
 * token it shows a login prompt. Otherwise getPaymentOnAsy loads page 1 and, on success,
 * setListView binds the adapter and wires the buttons. Paging goes through goLoad. Both loaders
 * run getPaymentList on a background thread, which fills the newPayment and json fields. Their
 * onPostExecute then copies newPayment into the adapter-owned payment list, so the two fields are
 * shared across threads in that order.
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

import hk.gov.zalnomex.adapter.PaymentAdapter;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.interface1.GetDetail;
import hk.gov.zalnomex.model.Payment;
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

public class PaymentFragment extends BaseFragment {


    public static final String TAG = PaymentFragment.class.getName();
    public static final int FLAG = R.string.payment;
    /**
     * The "broadcast.token" code that returns the Payment tab to its list; unused in this class.
     */
    public static final int I_PAYMENT_I = 36;

    /**
     * The host activity, cast in onAttach; it opens the login and detail pages.
     */
    private GetDetail paymentGetDetail;
    private View emptyLayout;

    private FooterListView paymentListView;
    private PaymentAdapter paymentAdapter;
    /**
     * The list the adapter shows. It is changed in place with clear/addAll so the adapter's
     * reference stays valid.
     */
    private ArrayList<Payment> payment;
    /**
     * Filled by the background request and copied into payment on the UI thread.
     */
    private ArrayList<Payment> newPayment;
    /**
     * Raw reply of the last request, or null if the HTTP call failed.
     */
    private String json;
    private Context context;
    private int pageCount, currentPage;
    /**
     * Sent as "filter-acc": "1" for active accounts (the default), "0" for all.
     */
    public String filterAcc = "1";

    public PaymentFragment() {
        //Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called before super; the views it needs are found through the activity, which already
        // exists here.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        paymentListView = getActivity().findViewById(R.id.list_payment);

        emptyLayout = getActivity().findViewById(R.id.p_empty);
        // A null token means no one is signed in, so no request is made.
        if (app.getCurrentUser().access_token == null) {
            nullToken();
        } else {
            paymentListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // A fresh list is made for each initView, before the first load copies into it.
            payment = new ArrayList<>();
            getPaymentOnAsy();
        }
    }

    private void nullToken() {
        Button btn_login_p = getActivity().findViewById(R.id.p_login);
        paymentListView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        btn_login_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentGetDetail.goToLogin();
                // Set after starting login, so the app knows the login came from this tab.
                app.toLogon = true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement GetDetail.
        paymentGetDetail = (GetDetail) activity;
    }

    /**
     * Runs on a background thread. It fills a fresh newPayment list, which onPostExecute copies
     * into the adapter's payment list on the UI thread.
     */
    private void getPaymentList(int page) {
        // Reset first so a failed call leaves json null, which the callers read as "request
        // failed". A stale earlier reply is never treated as new.
        json = null;
        newPayment = new ArrayList<>();

        HashMap<String, String> data = new HashMap<>(3);
        HashMap<String, String> header = new HashMap<>(3);
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
        header.put("x-client-version", app.version);
        header.put("x-client-id", "android");
        // The current user's token, page number and filter go in the body, not the headers.
        data.put("access_token", app.getCurrentUser().access_token);
        data.put("page", String.valueOf(page));
        data.put("filter-acc", filterAcc);

        try {
            // The response is kept in the json field for onPostExecute to read; on HttpException
            // json stays null and only err is set.
            json = HttpUtil.post(ConstService.URL_PAYMENT_LIST, app, header, data);

            Log.e(TAG, json);

            // A parse error leaves newPayment empty or partly filled while json is set.
            newPayment.addAll(JsonService.getPaymentSimListFromJson(json));

        } catch (HttpException e) {
            // err holds the message the callers toast when json is null.
            err = e.getStringException();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goLoad(final boolean isPrevious) {

        // Shown before the task starts and hidden first thing in onPostExecute.
        showHoldLoading();

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The page number moves before the request so the server is asked for the
                // neighbouring page; onPostExecute undoes the step if the status is false or the
                // request failed.
                if (isPrevious)
                    currentPage--;
                else
                    currentPage++;

                getPaymentList(currentPage);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {

                    hideHoldLoading();
                    // If the fragment's view is gone, the reply is dropped after hiding the
                    // loader.
                    if (getView() == null)
                        return;
                    if (json != null) {
                        // On success the server's page numbers replace the local guess. For
                        // example, page 2 of 3 enables both buttons, and page 3 of 3 enables only
                        // previous.
                        if (JsonService.getStatus(json)) {
                            pageCount = JsonService
                                    .getPageConut(json);
                            currentPage = JsonService
                                    .getCurrentPage(json);

                            paymentListView
                                    .setPreStatus(currentPage > 1);
                            paymentListView
                                    .setNextStatus(currentPage < pageCount);


                            // The list is swapped in place and the existing adapter told, rather
                            // than rebuilt as setListView does.
                            payment.clear();
                            payment.addAll(newPayment);
                            paymentAdapter.notifyDataSetChanged();
                        } else {
                            // undo the page step taken before the request
                            if (isPrevious)
                                currentPage++;
                            else
                                currentPage--;

                            // The error dialog gets a broadcast intent naming LogonFragment, which
                            // it can send to move the user to login.
                            Intent it = new Intent();
                            it.setAction("hk.gov.zalnomex.broadcast1");
                            it.putExtra("broadcast.fragment", LogonFragment.TAG);
                            AsyncTaskService.getErrDialog(app, getActivity(), it, json);
                        }
                    } else {
                        // The request itself failed. The page step is undone the same way, and the
                        // stored error message is shown.
                        currentPage += isPrevious ? 1 : -1;
                        Toast.makeText(app, err, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        };

        asyncTask.execute();

    }


    /**
     * Loads page 1 under the current filter. It is called at start-up and whenever a filter button
     * changes filterAcc, so a filter change always starts from the first page.
     */
    private void getPaymentOnAsy() {
        if (app.getCurrentUser().access_token == null) {
            emptyLayout.setVisibility(View.VISIBLE);

            // Without a token it only binds an adapter over the current list and shows the empty
            // layout; no request is made.
            paymentAdapter = new PaymentAdapter(context, payment);
            paymentListView.setAdapter(paymentAdapter);
        } else {
            // The loader is shown only while the fragment is attached to an activity.
            if (isAdded()) {
                showHoldLoading();
            }

            AsyncTask<Void, Void, Void> asyn = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    getPaymentList(1);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    try {
                        hideHoldLoading();
                        // The fragment may have left while the request ran.
                        if (getView() == null)
                            return;
                        payment.clear();
                        payment.addAll(newPayment);
                        // The adapter is still null on the first load, because setListView creates
                        // it below. Later filter reloads refresh the old adapter before
                        // setListView replaces it.
                        if (paymentAdapter != null)
                            paymentAdapter.notifyDataSetChanged();
                        // num stays 0 when the request failed or "pagecount" could not be read, so
                        // those cases also show the empty-list label.
                        int num = 0;
                        if (json == null) {
                            if (err != null) {
                                Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            try {
                                num = new JSONObject(json).getInt("pagecount");

                                pageCount = JsonService.getPageConut(json);
                                currentPage = JsonService.getCurrentPage(json);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A false status skips setListView, so the buttons and item clicks
                            // keep their earlier state and the error dialog is shown instead.
                            if (JsonService.getStatus(json)) {
                                setListView();
                            } else {
                                Intent it = new Intent();
                                it.setAction("hk.gov.zalnomex.broadcast1");
                                it.putExtra("broadcast.fragment", LogonFragment.TAG);
                                AsyncTaskService.getErrDialog(app, getActivity(), it, json);
                            }
                        }

                        TextView tv = getView().findViewById(R.id.empty_list);
                        if (num == 0) {
                            Log.e("payment fragment", "empty list");
                            tv.setVisibility(View.VISIBLE);
                            // With no pages, item clicks are switched off so a stale listener
                            // cannot index into the emptied list.
                            paymentListView.setOnItemClickListener(null);
                        } else
                            tv.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            asyn.execute();
        }
    }


    /**
     * Binds a new adapter over payment and sets the footer and filter controls from pageCount,
     * currentPage and filterAcc. For a single page both paging buttons are disabled. For example,
     * pageCount 4 with currentPage 1 enables only next.
     */
    public void setListView() {
        if (pageCount == 1) {
            paymentListView.setPreStatus(false);
            paymentListView.setNextStatus(false);
        } else {
            paymentListView.setPreStatus(currentPage > 1);
            paymentListView
                    .setNextStatus(currentPage < pageCount);
        }

        paymentAdapter = new PaymentAdapter(context, payment);
        paymentListView.setAdapter(paymentAdapter);

        final RelativeLayout layoutAll = (RelativeLayout) getActivity().findViewById(R.id.list_layoutAll);
        final RelativeLayout layoutActive = (RelativeLayout) getActivity().findViewById(R.id.list_layoutActive);
        final TextView layoutActiveText = (TextView) getActivity().findViewById(R.id.layoutActive_text);

        // The selected tab gets the bottom border. A filterAcc other than "0" or "1" leaves both
        // tabs as they were.
        if (filterAcc.equals("0")) {
            layoutAll.setBackgroundResource(R.drawable.border_bottom);

            layoutActive.setBackgroundResource(R.drawable.border_bottom_null);
            layoutActiveText.setText(R.string.btn_active);
        } else if (filterAcc.equals("1")) {
            layoutAll.setBackgroundResource(R.drawable.border_bottom_null);

            layoutActive.setBackgroundResource(R.drawable.border_bottom);
            layoutActiveText.setText(R.string.btn_active);
        }

        paymentListView.setOnBtnListener(new FooterListView.OnBtnListener() {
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
                Log.e("PaymentF", "onBtnAll");
                // Tapping the tab already selected does nothing; a change refetches from page 1.
                if (!filterAcc.equals("0")) {
                    filterAcc = "0";
                    getPaymentOnAsy();
                }
            }

            @Override
            public void onBtnActive() {
                Log.e("PaymentF", "onBtnActive");
                if (!filterAcc.equals("1")) {
                    filterAcc = "1";
                    getPaymentOnAsy();
                }
            }
        });

        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Negative ids are ignored; any other id is used as an index into payment, so ids
                // must match list positions in payment.
                if (id <= -1) {
                    return;
                }
                // Only the account number goes to the host, which opens the detail page.
                paymentGetDetail.goToDetailPage(payment.get((int) id).accountNumber);
            }

        });
    }
}
