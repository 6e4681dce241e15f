/*
 * Fetches the list of other functions from the server once the host activity exists and shows it
 * in a list. onActivityCreated builds the request headers and starts the request through
 * AsyncTaskService. The success callback replaces the contents of listOfOtherFunctions with the
 * parsed reply and only then calls initView. So the ListView and its adapter are first bound after
 * the reply arrives, not when the view is inflated.
 */
package hk.gov.zalnomex.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.gov.zalnomex.adapter.OtherFunctionsAdapter;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.OtherFunctions;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 */
public class OtherFunctionsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * The class name doubles as the tag this fragment is registered and looked up under.
     */
    public static final String TAG = hk.gov.zalnomex.fragment.OtherFunctionsFragment.class.getName();
    /**
     * String resource id for this fragment's title, paired with TAG when the fragment is shown.
     */
    public static final int FLAG = R.string.other_functions;

    private OtherFunctionsAdapter adapter;
    private ListView otherFunctionsListView;
    /**
     * Created once and handed to the adapter in initView, so later replies must change it in place
     * rather than replace it.
     */
    private ArrayList<OtherFunctions> listOfOtherFunctions = new ArrayList<>();

    private HashMap<String, String> header;
    /**
     * Sent as the request body; it stays empty for this request.
     */
    private HashMap<String, String> param;

    public OtherFunctionsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        param = new HashMap<>(3);
        header = new HashMap<>(3);
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        // The app locale is converted by InternationalizationUtil, so the server can answer in the
        // user's language.
        header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
        Log.e("post Language ======> ", InternationalizationUtil.changeLocale(app.getStrLocale()));

        // Runs here rather than in onCreateView because the headers above need app, and initView
        // later looks the list up through the activity.
        getOtherFunctionRecordsOnAsy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_functions, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void initView() {
        // Looked up through the activity rather than this fragment's own view, so the list must be
        // in the view hierarchy by the time a reply arrives.
        otherFunctionsListView = getActivity().findViewById(R.id.list_other_functions);
        adapter = new OtherFunctionsAdapter(getActivity(), listOfOtherFunctions);
        otherFunctionsListView.setAdapter(adapter);

        Log.e("OtherFunctionFragment", "YES");
    }

    private void getOtherFunctionRecordsOnAsy() {


        AsyncTaskService.AsyCallback callback = new AsyncTaskService.AsyCallback() {

            @Override
            public void successCallback(String result) {
                // The fragment may have left its activity before the reply came.
                if (getActivity() == null) {
                    return;
                }

                // Cleared before parsing, so a JSONException leaves an empty list rather than the
                // previous contents.
                listOfOtherFunctions.clear();

                try {
                    listOfOtherFunctions.addAll(JsonService.getOtherFunctionsSimListFromJson(result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, so the list is bound (possibly empty) after every
                // successful reply; each reply creates a new adapter.
                initView();
            }

            @Override
            public void showErrMsg(String errMsg) {

            }

            @Override
            public void hideDialog() {
                // Ends the loading indicator that AsyncTaskService drives, since the callback is
                // given the flag true.
                hideHoldLoading();
            }
        };

        // The AsyncTask is built and started for each call, so calling this again sends a new
        // request.
        AsyncTask<Void, Void, String> asynTask = new AsyncTaskService(app, getActivity(), true,
                ConstService.URL_OTHER_FUNCTIONS_DETAIL, header, param, callback);
        asynTask.execute();
    }

}
