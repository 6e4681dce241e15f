/*
 * Shows the water suspensions of one district, chosen by "position" from the list passed in the
 * arguments, and narrows them with two toggles: one applies the stored filter rule, the other
 * shows or hides completed cases. Both filter methods rebuild the shared waterSuspensions list
 * from the district's full list and read the other toggle's current state, so the adapter is
 * notified after each rebuild. Only the fragment whose district equals app.currentDist saves a
 * toggle change and broadcasts I_STATUS. The receiver reloads both saved states on that token, and
 * on the enable and disable tokens updates a case's alert flag and the app-wide enabled maps.
 */
package hk.gov.zalnomex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import hk.gov.zalnomex.adapter.WaterSuspensionAdapter;
import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.ccbs.activity.WaterSuspensionActivity;
import hk.gov.zalnomex.model.Discrict;
import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.model.WaterSusList;
import hk.gov.zalnomex.model.WaterSuspension;
import hk.gov.zalnomex.service.ConstService;
import hk.gov.zalnomex.service.FilterRuleService;
import hk.gov.zalnomex.util.AndroidUtil;
import hk.gov.zalnomex.util.InternationalizationUtil;
import hk.gov.zalnomex.widget.FooterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>
 * Title: WaterSuspensionFragment.java
 * </p>
 * <p>
 * Description: WaterSuspenstionFragment.java show water suspension data
 * </p>
 * 
 */
@SuppressLint("UseSparseArrays")
public class WaterSuspensionFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	public static final String TAG = "hk.gov.zalnomex.fragment.WaterSuspensionFragment";
	public static final int FLAG = R.string.water_suspension;
	public static final int I_WATER_SUSPENSION_I = 35;

	private WaterSusList waterSusList;
	/**
	 * Rows the adapter displays; filter methods clear and refill this same instance, and callers
	 * follow each refill with notifyDataSetChanged.
	 */
	private ArrayList<WaterSuspension> waterSuspensions = new ArrayList<WaterSuspension>();
	
	private FilterRule rule;
	private WaterSuspensionAdapter waterSuspensionAdapter;
	private ToggleButton filterBox;
	private ToggleButton showCompletedBox;

	private WaterSuspensionActivity mActivity;
	private ImageButton filterButon;
	private Context context;

	/**
	 * True only when the district has no suspensions at all, so the empty panel keeps the
	 * empty_water text instead of being switched to null_water after filtering.
	 */
	private boolean isEmpty = false;
	private TextView tvNullWater;
	private RelativeLayout relativeLayout;

	/**
	 * These three maps come from the arguments, are keyed by case id and are handed to the adapter
	 * in initListView.
	 */
	private HashMap<String, Boolean> wSelected;
	private HashMap<String, Boolean> wEnabled;
	private HashMap<String, Boolean> wNew;
	
	private MyWEBaseBroadcastReciver myBroadcastReciver;
	/**
	 * One intent is reused for every broadcast; its token extra is overwritten before each send.
	 */
	private Intent myIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		initBroadcase();
		rule = app.filterRule;
		// Falls back to the locally saved rule when the app holds none; if loading throws, rule
		// stays null.
		if (null == rule) {
			try {
				rule = FilterRuleService.loadLocalFilterRule(app);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The arguments must hold the district lists under TAG and a valid index under "position",
		// or this line throws.
		ArrayList<WaterSusList> waterSus = (ArrayList<WaterSusList>) getArguments().getSerializable(WaterSuspensionFragment.TAG);
		wSelected = (HashMap<String, Boolean>) getArguments().getSerializable("select");
		wEnabled = (HashMap<String, Boolean>) getArguments().getSerializable("enable");
		wNew = (HashMap<String, Boolean>) getArguments().getSerializable("new");
		int position = getArguments().getInt("position");
		waterSusList = waterSus.get(position);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		// A non-empty app.caseNum is a pending case to open: it is copied to app.caseId, marked
		// read and opened, then cleared so it runs once. This must follow initView, because
		// setSelected notifies the adapter created there.
		String caseId = app.caseNum.toString();
		if(null != caseId && caseId.length() > 0){
			Log.d(TAG, "goDetail========> "+caseId);
			app.caseId.setLength(0);
			app.caseId.append(caseId);
			setSelected(caseId, false, 0);
			mActivity.goToDetailPage(caseId);
			app.caseNum.setLength(0);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_water_suspension, container, false);
	}

	/**
	 * Registered here in onCreate and unregistered in onDetach, so the receiver lives from
	 * creation until detach.
	 */
	private void initBroadcase() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("hk.gov.zalnomex.broadcast2");
		myBroadcastReciver = new MyWEBaseBroadcastReciver();
		androidx.core.content.ContextCompat.registerReceiver(getActivity(), myBroadcastReciver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
		myIntent = new Intent();
		myIntent.setAction("hk.gov.zalnomex.broadcast2");
	}

	/**
	 * on is the filter-toggle state. With on true and completed cases hidden, a case is kept only
	 * if it passes both doFilter and doCompletedFilter; with completed shown, doFilter alone
	 * decides. With on false, only doCompletedFilter applies, and only when completed cases are
	 * hidden.
	 */
	private void waterSuspensionFilter(boolean on) {
		Log.e(TAG, "filter do");
		waterSuspensions.clear();
		waterSuspensions.addAll(waterSusList.getWaterSuspensions());
		if (on) {
			ArrayList<WaterSuspension> li = new ArrayList<WaterSuspension>();
			for (WaterSuspension ws : waterSuspensions) {
				if (!showCompletedBox.isChecked()) {
					if (FilterRuleService.doFilter(ws, rule) && FilterRuleService.doCompletedFilter(ws)) {
						li.add(ws);
					}
				} else {
					if (FilterRuleService.doFilter(ws, rule)) {
						li.add(ws);
					}
				}
			}

			waterSuspensions.clear();
			waterSuspensions.addAll(li);
			li.clear();
		} else {
			if (!showCompletedBox.isChecked()) {
				ArrayList<WaterSuspension> li = new ArrayList<WaterSuspension>();
				for (WaterSuspension ws : waterSuspensions) {
					if (FilterRuleService.doCompletedFilter(ws)) {
						li.add(ws);
					}
				}

				waterSuspensions.clear();
				waterSuspensions.addAll(li);
				li.clear();
			}
		}
		
		
		// An empty result shows the panel; the null_water text is used unless the district was
		// empty from the start.
		if (waterSuspensions.size() == 0) {
			relativeLayout.setVisibility(View.VISIBLE);
			if (!isEmpty) {
				tvNullWater.setText(R.string.null_water);
			}

		} else {
			relativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirror of waterSuspensionFilter with the roles swapped: on is the show-completed state and
	 * filterBox is read live, so both methods give the same rows for the same pair of toggle
	 * states.
	 */
	private void showCompletedFilter(boolean on) {
		Log.e(TAG, "filter do");
		waterSuspensions.clear();
		waterSuspensions.addAll(waterSusList.getWaterSuspensions());
		if (!on) {
			ArrayList<WaterSuspension> li = new ArrayList<WaterSuspension>();
			for (WaterSuspension ws : waterSuspensions) {
				if (filterBox.isChecked()) {
					if (FilterRuleService.doFilter(ws, rule) && FilterRuleService.doCompletedFilter(ws)) {
						li.add(ws);
					}
				} else {
					if (FilterRuleService.doCompletedFilter(ws)) {
						li.add(ws);
					}
				}
			}

			waterSuspensions.clear();
			waterSuspensions.addAll(li);
			li.clear();
		} else {
			if (filterBox.isChecked()) {
				ArrayList<WaterSuspension> li = new ArrayList<WaterSuspension>();
				for (WaterSuspension ws : waterSuspensions) {
					if (FilterRuleService.doFilter(ws, rule)) {
						li.add(ws);
					}
				}

				waterSuspensions.clear();
				waterSuspensions.addAll(li);
				li.clear();
			}
		}
		
		
		if (waterSuspensions.size() == 0) {
			relativeLayout.setVisibility(View.VISIBLE);
			if (!isEmpty) {
				tvNullWater.setText(R.string.null_water);
			}

		} else {
			relativeLayout.setVisibility(View.GONE);
		}
	}

	

	private void initView() {
		TextView tvArea = (TextView) getView().findViewById(R.id.tv_area);
		relativeLayout = (RelativeLayout) getView().findViewById(R.id.dw_empty);
		tvNullWater = (TextView) getView().findViewById(R.id.text_water);

		// District name follows the language: traditional Chinese name when getIsCNOrEN is true,
		// English otherwise.
		Discrict dc = app.getADis(waterSusList.districtcode);

		relativeLayout.setVisibility(View.GONE);
		tvArea.setText(InternationalizationUtil.getIsCNOrEN() ? dc.zhHant : dc.en);

		filterBox = (ToggleButton) getView().findViewById(R.id.tog_filter);
		showCompletedBox = (ToggleButton) getView().findViewById(R.id.tog_show);
		filterButon = (ImageButton) getView().findViewById(R.id.imgbtn_filter);
		boolean filterStatus = false;
		// A JSONException leaves the status false, the same as a first run with nothing saved.
		try {
			filterStatus = initFilterStatus(app);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		boolean completedStatus = false;
		try {
			completedStatus = initCompletedBoxStatus(app);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		filterBox.setOnCheckedChangeListener(this);
		filterButon.setContentDescription("filter option 篩選項目");
		filterButon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.filter();
			}
		});
		showCompletedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AndroidUtil.set(context, "boolean", isChecked);
				// Fragments for other districts only refilter locally; only the current district
				// saves the state and tells the others.
				boolean shouldReaload = app.currentDist.equals(waterSusList.districtcode);
				if (shouldReaload) {
					FilterRuleService.saveCompletedStatus(app, isChecked);
				}
				showCompletedBox.setChecked(isChecked);
				showCompletedFilter(isChecked);
				waterSuspensionAdapter.notifyDataSetChanged();
				if (shouldReaload) {
					// 30583: reload filter state
					myIntent.putExtra("broadcast.token", FilterRuleService.I_STATUS);
					app.sendBroadcast(myIntent);
				}
			}
		});

		// Seeds the list so the empty check sees the whole district before any filter runs.
		waterSuspensions.addAll(waterSusList.getWaterSuspensions());

        if (waterSuspensions.isEmpty()) { 
			isEmpty = true;
			relativeLayout.setVisibility(View.VISIBLE);
			tvNullWater.setText(R.string.empty_water);
		} else {
			relativeLayout.setVisibility(View.GONE);
		}
        // Each call rebuilds from the full list, so only the second call's rows survive:
        // completedStatus combined with filterBox's current checked state. onResume later sets
        // both toggles from the saved states.
        waterSuspensionFilter(filterStatus);
        showCompletedFilter(completedStatus);
		initListView();

	}

	private void initListView() {
		FooterListView footerListView = (FooterListView) getView().findViewById(R.id.list_water);
		footerListView.setStatus(false);
		// Adapter gets the shared list and the three argument maps, so later changes to those maps
		// show up on the next notify.
		waterSuspensionAdapter = new WaterSuspensionAdapter(context, getActivity(), waterSuspensions);
		waterSuspensionAdapter.setIsSelected(wSelected);	
		waterSuspensionAdapter.setIsEnable(wEnabled);
		waterSuspensionAdapter.setIsNew(wNew);
		footerListView.setAdapter(waterSuspensionAdapter);
		footerListView.setOnBtnListener(new FooterListView.OnBtnListener() {

			@Override
			public void onBtnNext() {

			}

			@Override
			public void onBtnActive() {

			}

			@Override
			public void onBtnAll() {

			}

			@Override
			public void onBtnPrevious() {

			}
		});

		footerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) { 
				// Header and footer rows have the id -1 and no case.
				if(id<0){
					return;
				}
				Log.e("ws arg3", id+" "+waterSuspensions.get((int) id).caseID);
				String caseId = waterSuspensions.get((int) id).caseID;
				Log.e("ws arg1", itemView.getTag()+"");
				((WaterSuspensionAdapter.ViewHolder)itemView.getTag()).read.setVisibility(View.GONE);
				waterSuspensionAdapter.getIsSelected().put(caseId, false);
				app.caseId.setLength(0);
				app.caseId.append(caseId);
				setSelected(waterSuspensions.get((int) id).caseID, false, 0);
				mActivity.goToDetailPage(waterSuspensions.get((int) id).caseID);
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a WaterSuspensionActivity, or this cast throws ClassCastException.
		mActivity = (WaterSuspensionActivity) activity;
	}
	
	
	/**
	 * A missing saved status is written as false and returned, so later loads find a value.
	 */
	private boolean initFilterStatus(Context context) throws JSONException {
		Boolean status = FilterRuleService.loadLocalFilterStatus(app);
		if(status == null){
			FilterRuleService.saveFilterStatus(app, false);
			return false;
		}
		return status;
	}

	private boolean initCompletedBoxStatus(Context context) throws JSONException {
		Boolean status = FilterRuleService.loadCompletedStatus(app);
		if(status == null){
			FilterRuleService.saveCompletedStatus(app, false);
			return false;
		}
		return status;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// setChecked fires the change listeners only when the state actually changes, so a
			// differing saved state is filtered, saved again and broadcast.
			filterBox.setChecked(initFilterStatus(app));
			showCompletedBox.setChecked(initCompletedBoxStatus(app));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * from 0 edits app.waterIsSelected, any other value app.waterIsEnabled. Every district map is
	 * walked, so a case id present under two districts has both entries set; ids that are absent
	 * add nothing.
	 */
	private void setSelected(String caseId, boolean isSelected, int from){
		HashMap<String, HashMap<String, Boolean>> map;
		if(from == 0){
			map = app.waterIsSelected;
		}else{
			map = app.waterIsEnabled;
		}
		Iterator<Map.Entry<String, HashMap<String, Boolean>>> it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, HashMap<String, Boolean>> entry = it.next();
			HashMap<String, Boolean> caseIdMap = entry.getValue();
			Iterator<Map.Entry<String, Boolean>> iterator = caseIdMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<java.lang.String, java.lang.Boolean> type = iterator.next();
				if(type.getKey().equals(caseId)){
					type.setValue(isSelected);
				}
			}
		}
		waterSuspensionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 刷新data set
	 * @param caseId
	 */
	private void refreshFilter(String caseId, boolean enabled){
		// Sets alert to 1 or 0 on the matching case in the full list, so the change persists
		// across later rebuilds.
		waterSuspensions.clear();
		for (WaterSuspension ws : waterSusList.getWaterSuspensions()) {
			if(ws.caseID.equals(caseId)){
				ws.alert = enabled ? 1 : 0;
			}
		}
		
		waterSuspensions.addAll(waterSusList.getWaterSuspensions());
		// As in initView, the second call's rebuild is what remains, using the live state of both
		// toggles.
		waterSuspensionFilter(filterBox.isChecked());
		showCompletedFilter(showCompletedBox.isChecked());
		waterSuspensionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onCreate; detaching without it would leave the receiver
		// on the activity.
		this.getActivity().unregisterReceiver(myBroadcastReciver);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.e(TAG, "onCheckedChanged" + isChecked + " " + waterSusList.districtcode);
		boolean shouldReaload = app.currentDist.equals(waterSusList.districtcode);
		if (isChecked) {
			// Turning the filter on for the current district with no enabled rule shows the
			// dialog; its button unchecks the toggle, which re-enters this method with false. The
			// rows are still filtered with true until then.
			if (!rule.enableFilter() && shouldReaload) {
				showNoFilterRuleDialog();
			} 
		}
		if (shouldReaload) {
			// save status
			FilterRuleService.saveFilterStatus(app, isChecked);
		}
		waterSuspensionFilter(isChecked);
		waterSuspensionAdapter.notifyDataSetChanged();
		if (shouldReaload) {
			Log.d(TAG, "send " + app.currentDist);
			myIntent.putExtra("broadcast.token", FilterRuleService.I_STATUS);
			app.sendBroadcast(myIntent);
		}
	}

	private void showNoFilterRuleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.no_filter);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Unchecking here fires onCheckedChanged again, which saves false and broadcasts
				// for the current district.
				filterBox.setChecked(false);
			}
		});
		builder.create().show();
	}
	
	private class MyWEBaseBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hk.gov.zalnomex.broadcast2")) {
				int token = intent.getIntExtra("broadcast.token", 0);
				// app.caseId holds the case last opened from this list or from a pending case, so
				// the token applies to that case.
				String caseId = app.caseId.toString();
				// 38: alert enabled, 39: alert disabled, 30583: reload filter state
				if ((token == ConstService.I_ENABLED || token == ConstService.I_DISABLED) 
						&& app.currentDist.equals(waterSusList.districtcode)) {
					// Records the new enabled state in app.waterIsEnabled before refiltering, so
					// the adapter's next draw sees both changes.
					setSelected(caseId, token == ConstService.I_ENABLED, 1); 
					refreshFilter(caseId, token == ConstService.I_ENABLED);
				} else if (token == FilterRuleService.I_STATUS) {
					try {
						boolean filterStatus = initFilterStatus(app);
						// If setChecked changes a toggle, its listener saves and broadcasts again;
						// that second broadcast finds the states unchanged, fires no listener, and
						// the chain ends.
						filterBox.setChecked(filterStatus);
						// Refilters only when a status is true; a false status relies on the
						// listener having refiltered if the toggle changed.
						if(filterBox.isChecked() && filterStatus){
							waterSuspensionFilter(true);
						}
						boolean completedStatus = initCompletedBoxStatus(app);
						showCompletedBox.setChecked(completedStatus);
						if(showCompletedBox.isChecked() && completedStatus){
							showCompletedFilter(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					waterSuspensionAdapter.notifyDataSetChanged();
				}
			}
		}

	}
	
}
