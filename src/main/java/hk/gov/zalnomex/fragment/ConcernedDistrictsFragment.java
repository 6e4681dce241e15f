/*
 * Shows the device's district alert settings as a checkable list and posts the chosen districts
 * back to the server. onActivityCreated fills the shared header and param maps and starts an async
 * fetch. Its success callback parses the districts, seeds isSelected from each district's alert
 * flag, and only then builds the list. saveConDist, called from outside, maps the checked
 * positions to district codes, joins them and posts them through disSetting, which refills the
 * same maps first.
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
import android.widget.AdapterView;
import android.widget.ListView;

import hk.gov.zalnomex.adapter.AreasAdapter;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * 区域
 *
 */
@SuppressLint("UseSparseArrays")
public class ConcernedDistrictsFragment extends BaseFragment{

    public static final String TAG = ConcernedDistrictsFragment.class.getName();
	public static final int FLAG = R.string.main_sub_concerned;
	/**
	 * District codes chosen in the last save; created once, then cleared and refilled by each
	 * saveConDist.
	 */
	private HashSet<String> cenDiscricts;
	private ArrayList<Discrict> discricts = new ArrayList<Discrict>();
	private AreasAdapter adapter;
	private ListView listView;
	/**
	 * Maps list position to checked state; the adapter is given this same map, so row clicks write
	 * into it.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<>();
	private HashMap<String, String> param;
	private HashMap<String, String> header;
	private Intent myIntent;
	/**
	 * Copy of the adapter's selection taken at save time, so codes are read from a fixed map.
	 */
	private HashMap<Integer, Boolean> selectedSnapshot;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated");
		param = new HashMap<>(3);
		header = new HashMap<>(3);
		header.put("x-client-id", "android");
		header.put("x-client-version", app.version);
		header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
		param.put("a_reg_id", app.getCurrentUser().deviceID);
		// The loading indicator is hidden by the request's hideDialog callback.
		showHoldLoading();
		myIntent = new Intent();
		getDistrictsOnAsy();
	}
	
	private void initView() {
		listView = (ListView) getActivity().findViewById(R.id.list_areas);
		adapter = new AreasAdapter(getActivity(), discricts, app.getStrLocale());
		adapter.setIsSelected(isSelected);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the row's checkbox, then records the new state under its position so the
				// map matches what is shown.
				AreasAdapter.ViewHolder holder = (AreasAdapter.ViewHolder) view.getTag();
				holder.cbBox.toggle();
				adapter.getIsSelected().put(position, holder.cbBox.isChecked());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		return inflater.inflate(R.layout.fragment_concerned_districts, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "onDetach");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach");
	}

	private void getDistrictsOnAsy() {
		new AsyncTaskService(app, getActivity(), true, ConstService.URL_LIST_ALERT, header, param, new AsyncTaskService.AsyCallback() {
			@Override
			public void successCallback(String result) {
				discricts.clear();
				try {
					discricts.addAll(JsonService.addAlertFromJson(result, discricts));
				} catch (JSONException e) {
					e.printStackTrace();
					// Returning here skips initView, so adapter stays null and saveConDist does
					// nothing.
					return;
				}
				isSelected.clear();
				int i = 0;
				for(Discrict dis:discricts){
					// A district starts checked only when its alert value is exactly 1; for
					// example, alerts 1, 0, 2 give position 0 true, 1 false and 2 false.
					isSelected.put(i, dis.alert != 1 ? false : true);
					i++;
				}
				initView();
			}
			
			@Override
			public void showErrMsg(String msg) {
			}

			@Override
			public void hideDialog() {
				hideHoldLoading();
			}
		}).execute();
	}

	public void saveConDist() {
		if (this.adapter != null) {
			if(cenDiscricts == null){
				cenDiscricts = new HashSet<String>();
			}else{
				cenDiscricts.clear();
			}
			if(selectedSnapshot == null){
				selectedSnapshot = new HashMap<>(discricts.size());
			}else{
				selectedSnapshot.clear();
			}
			selectedSnapshot.putAll(this.adapter.getIsSelected());
			addDistricts(selectedSnapshot);
			// With nothing checked, the text null is sent as the districts value, and
			// assemblingStr is never called on an empty set.
			String str = "null";
			if (this.cenDiscricts.size() > 0)
				str = assemblingStr(cenDiscricts);
			disSetting(str, header, param);
			app.waterTemp = 0;
		}
	}

	public static final String assemblingStr(HashSet<String> cenDiscricts2) {
		StringBuffer sb = new StringBuffer();
		for (String string : cenDiscricts2) {
			sb.append(string);
			sb.append(",");
		}
		// Drops the trailing comma: codes A and B build A,B, and return A,B in HashSet order,
		// which is not fixed. The set must not be empty, or the end index is -1 and substring
		// throws.
		return sb.substring(0, sb.length() - 1);
	}

	private void addDistricts(HashMap<Integer, Boolean> isSelected2) {
		Iterator iterator = isSelected2.entrySet().iterator();
		Map.Entry<Integer, Boolean> entry;
		while (iterator.hasNext()) {
			entry = (Map.Entry<Integer, Boolean>) iterator.next();
			if (entry.getValue()) {
				try {
					// Each checked position indexes the app's district list to get a code; a
					// JSONException skips only that entry.
					cenDiscricts.add(app.getAppInfo().getInfo().getDiscricts().get(entry.getKey()).code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void disSetting(final String str, HashMap<String, String> header, HashMap<String, String> param) {
		showHoldLoading();
		// These are the maps built in onActivityCreated; they are cleared and refilled with the
		// same headers plus districts.
		header.clear();param.clear();
		header.put("x-client-id", "android");
		header.put("x-client-version", app.version);
		header.put("accept-language", InternationalizationUtil.changeLocale(app.getStrLocale()));
		param.put("a_reg_id", app.getCurrentUser().deviceID);
		param.put("districts", str);
		Log.e("str========>", str);
		new AsyncTaskService(app, getActivity(), true, ConstService.URL_DIST_ALERT, header, param, new AsyncTaskService.AsyCallback() {
			@Override
			public void successCallback(String result) {
				Log.d(TAG,result);
				try {
					FilterRuleService.setFilterStatusTest(app, cenDiscricts);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The string is stored under cenDist only after the server call succeeds.
				AndroidUtil.setStringIntoXMl(getActivity(), "cenDist", str);
				hideHoldLoading();
                myIntent.setAction("hk.gov.zalnomex.broadcast2");
                // The token value tells receivers whether the current user has an access token.
                myIntent.putExtra("broadcast.token",app.getCurrentUser().access_token != null ? LogonFragment.I_LOGON_ED_I : LogonFragment.I_LOGON_ERR_I);
                app.sendBroadcast(myIntent);
			}

			@Override
			public void showErrMsg(String msg) {
			}

			@Override
			public void hideDialog() {
                hideHoldLoading();
			}
		}).execute();
	}
}
