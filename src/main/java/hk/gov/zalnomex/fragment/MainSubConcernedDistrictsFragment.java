/*
 * Loads the list of districts with their alert flags from the server, shows them in an expandable
 * list, and posts the user's chosen districts back. onActivityCreated fills the shared header and
 * param maps and starts the district request. Its success callback rebuilds discricts and the
 * position-to-flag map isSelected, then builds a fresh adapter. saveConDist does nothing until
 * that adapter exists; it gathers the chosen district ids from the adapter, joins them with commas
 * and hands them to disSetting, which sends them, records them locally on a successful reply and
 * broadcasts the result.
 */
package hk.gov.zalnomex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import hk.gov.zalnomex.adapter.MainSubAreasAdapter;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Discrict;
import hk.gov.zalnomex.service.AsyncTaskService;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.FilterRuleService;
import hk.gov.zalnomex.service.JsonService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class MainSubConcernedDistrictsFragment extends BaseFragment {

    public static final int FLAG = R.string.concerned;
    public static final String TAG = ConcernedDistrictsFragment.class.getName();
    private ArrayList<Discrict> discricts = new ArrayList<>();
    private ExpandableListView expListView;
    private MainSubAreasAdapter adapter;
    /**
     * Maps each district's position in discricts to whether its alert value is 1; it is rebuilt on
     * every load and handed to each new adapter.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<>();
    /**
     * Request headers and form parameters reused by both requests; disSetting clears and refills
     * these same maps, so after a save param also carries the districts entry.
     */
    private HashMap<String, String> header, param;
    private Intent myIntent;
    private HashMap<String, String> districtMap;
    /**
     * District ids gathered by the latest save; the disSetting success callback reads this field
     * when the reply arrives, so it sees whatever the most recent save put here.
     */
    private HashSet<String> cenDiscricts;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        param = new HashMap<>(3);
        header = new HashMap<>(3);
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil
                .changeLocale(app.getStrLocale()));
        param.put("a_reg_id", app.getCurrentUser().deviceID);
        // The loading indicator stays until the request's hideDialog callback runs.
        showHoldLoading();
        myIntent = new Intent();
        getDistrictsOnAsy();
    }

    /**
     * Runs on every successful load, so each load replaces the adapter; expListView and adapter
     * stay null until the first success.
     */
    private void initView() {
        expListView = (ExpandableListView) getActivity().findViewById(R.id.exp_list);
        adapter = new MainSubAreasAdapter(getActivity(),
                discricts, app.getStrLocale());
        adapter.setIsSelected(isSelected);
        expListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_sub_concerned_districts,container,false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void getDistrictsOnAsy() {

        new AsyncTaskService(app, getActivity(),
                true, ConstService.URL_LIST_DISTRICT_SUBAREA, header, param, new AsyncTaskService.AsyCallback() {
            @Override
            public void successCallback(String data) {

                discricts.clear();
                Log.d("MainSubConcernedDistrictsFragment========>",data);
                try {
                    // If parsing fails the list stays empty, because it was cleared above, and the
                    // view is still rebuilt with no districts.
                    discricts.addAll(JsonService.addAlertFromJson(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                isSelected.clear();
                // Keys follow list order: for districts whose alert values are 1, 0, 1 the map
                // becomes {0=true, 1=false, 2=true}.
                int i = 0;
                for (Discrict discrict : discricts) {
                    isSelected.put(i++, discrict.alert == 1);
                }

                initView();
            }

            @Override
            public void hideDialog() {
                hideHoldLoading();
            }

            @Override
            public void showErrMsg(String err) {
            }
        }).execute();

    }

    /**
     * Needs a loaded list, since expListView is only assigned in initView.
     */
    public void expandGroup(int groupPosition) {
        expListView.expandGroup(groupPosition);
    }

    public void saveConDist() {
        Log.e(TAG, "onclicksaveonclicksave");
        // Before the first successful load there is no adapter, and nothing is sent.
        if (adapter != null) {
            if (cenDiscricts == null)
                cenDiscricts = new HashSet<>();
            else
                cenDiscricts.clear();
            if (districtMap == null) {
                districtMap = new HashMap<>(discricts.size());
            } else {
                districtMap.clear();
            }
            // Only the map's values are used as district ids; addDistricts ignores the keys.
            districtMap.putAll(adapter.getDistrictsList());
            addDistricts(districtMap);
            Log.e(TAG, "cenDiscricts.size() ====== "+cenDiscricts.size());
            String Params = "";
            // assemblingStr cannot take an empty set, so with no district chosen an empty
            // districts value is sent.
            if (cenDiscricts.size() > 0) {
                Params = assemblingStr(cenDiscricts);
            }
            Log.e(TAG, "Params ====== "+Params);

            disSetting(Params, header, param);

            // Set as soon as the request is started, not after its reply.
            app.waterTemp = 0;
        }
    }

    /**
     * Joins the ids by appending a comma after each and cutting off the last one: {3, 7} gives
     * "3,7," and then "3,7", in the set's iteration order. The set must be non-empty, since for an
     * empty one substring(0, -1) throws.
     */
    public static final String assemblingStr(HashSet<String> sets) {

        StringBuffer sb = new StringBuffer().append("");
        for (String id : sets) {
            sb.append(id).append(",");
        }
        Log.e(TAG, sb.substring(0, sb.length()-1));
        return sb.substring(0, sb.length() - 1);
    }

    private void addDistricts(HashMap<String, String> districtMap) {

        for (Map.Entry<String, String> maps : districtMap.entrySet()) {
            String id = maps.getValue();
            cenDiscricts.add(id);
        }
    }

    private void disSetting(final String Params, HashMap<String, String> header,
                            HashMap<String, String> param) {

        showHoldLoading();
        // From saveConDist these are the fragment's own header and param fields, so they are
        // cleared and refilled in place for this request.
        header.clear();
        param.clear();
        header.put("x-client-id", "android");
        header.put("x-client-version", app.version);
        header.put("accept-language", InternationalizationUtil
                .changeLocale(app.getStrLocale()));
        param.put("a_reg_id", app.getCurrentUser().deviceID);
        param.put("districts", Params);

        new AsyncTaskService(app, getActivity(), true,
                ConstService.URL_DIST_ALERT, header, param, new AsyncTaskService.AsyCallback() {
            @Override
            public void successCallback(String data) {
                Log.d(TAG, data);
                try {
                    FilterRuleService.setFilterStatusTest(app, cenDiscricts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The comma-joined ids are saved under cenDist only after a successful reply.
                AndroidUtil.setStringIntoXMl(getActivity(), "cenDist", Params);
                hideHoldLoading();
                myIntent.setAction("hk.gov.zalnomex.broadcast2");
                // The token extra is I_LOGON_ED_I when the current user has an access token and
                // I_LOGON_ERR_I otherwise.
                myIntent.putExtra("broadcast.token", app.getCurrentUser().access_token != null ? LogonFragment.I_LOGON_ED_I : LogonFragment.I_LOGON_ERR_I);
                app.sendBroadcast(myIntent);
            }

            @Override
            public void showErrMsg(String err) {

            }

            @Override
            public void hideDialog() {
                hideHoldLoading();
            }
        }).execute();

    }
}
