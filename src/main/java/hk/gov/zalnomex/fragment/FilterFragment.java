/*
 * Shows a set of check boxes bound to a FilterRule, edits that rule as the boxes change, and saves
 * and announces the rule when the fragment pauses. onCreateView finds the widgets.
 * onActivityCreated loads the rule and takes a snapshot of it. onCheckedChanged and the reset
 * button change the rule. onPause writes the rule back to the application, saves it, records a
 * filter status and sends a broadcast. The snapshot and the enabled flag let onPause tell whether
 * the rule's enabled state or its content has moved since the last pause.
 */
package hk.gov.zalnomex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.service.FilterRuleService;
import hk.gov.zalnomex.util.AndroidUtil;

import org.json.JSONException;

public class FilterFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = FilterFragment.class.getName();
	public static final int FLAG = R.string.filter;
	/**
	 * Working rule that every box edits; it comes from app.filterRule when that is set, and is
	 * otherwise loaded from local storage.
	 */
	private FilterRule rule;
	/**
	 * Copy of rule as it stood at onActivityCreated or at the last onPause, compared against rule
	 * to decide which status to save.
	 */
	private FilterRule beginRule;
	private Intent myIntent;
	public static final String S_FW = "FW";
	public static final String S_SW = "SW";
	public static final String S_SNYS = "P";
	public static final String S_SBS = "A";
	public static final String S_PLAN = "S";
	public static final String S_EM = "E";
	public static final String S_SR = "C";
	public static final String S_SC = "D";
	public static final String S_FS = "FS";

	private Button reset;
	private CheckBox fw, sw, snys, sbs, plan, em, sr, cc;
	/**
	 * Value of rule.enableFilter() taken at the same moment as beginRule.
	 */
	boolean wasEnabled =false; 

	public FilterFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created once here and reused by onPause for each broadcast.
		myIntent = new Intent();
		myIntent
				.setAction("hk.gov.zalnomex.broadcast2");
		// if filterRule null ,load localFile
		if (app.filterRule == null) {

			try {
				rule = FilterRuleService.loadLocalFilterRule(getActivity());

			} catch (JSONException e) {
				e.printStackTrace();
				// If the stored rule can't be parsed, start from an empty rule with both case
				// flags false.
				rule = new FilterRule("", "", "", false, false);
			}
		} else {
			rule = app.filterRule;
		}
		
				// Built from the string values of rule's fields so it can be compared with rule
				// later, after the boxes have edited it.
				beginRule=new FilterRule(rule.waterType.toString(), rule.wateStatus.toString(), rule.suspensionType.toString(), rule.newCase,rule.concernedCase);
			
				
				if(!rule.enableFilter()){
					wasEnabled=false;
				}else{
					wasEnabled=true;
				}
						
		// The widgets were found in onCreateView, which runs before onActivityCreated, so they are
		// not null here.
		reset.setOnClickListener(this);
		// Boxes are set from the rule before any listener is attached, so these setChecked calls
		// do not feed back into onCheckedChanged.
		fw.setChecked(AndroidUtil.isContain(rule.waterType, S_FW));
		sw.setChecked(AndroidUtil.isContain(rule.waterType, S_SW));
		snys.setChecked(AndroidUtil.isContain(rule.wateStatus, S_SNYS));
		sbs.setChecked(AndroidUtil.isContain(rule.wateStatus, S_SBS));
		plan.setChecked(AndroidUtil.isContain(rule.suspensionType, S_PLAN));
		em.setChecked(AndroidUtil.isContain(rule.suspensionType, S_EM));
		sr.setChecked(AndroidUtil.isContain(rule.wateStatus, S_SR));
		cc.setChecked(rule.concernedCase);
		
		fw.setOnCheckedChangeListener(this);
		sw.setOnCheckedChangeListener(this);
		snys.setOnCheckedChangeListener(this);
		sbs.setOnCheckedChangeListener(this);
		plan.setOnCheckedChangeListener(this);
		em.setOnCheckedChangeListener(this);
		cc.setOnCheckedChangeListener(this);
		sr.setOnCheckedChangeListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_filter, container, false);
		this.initView(v);
		return v;

	}

	private void initView(final View v) {

		this.reset = (Button) v.findViewById(R.id.btn_reset);
		this.fw = (CheckBox) v.findViewById(R.id.fw);
		this.sw = (CheckBox) v.findViewById(R.id.sw);
		this.snys = (CheckBox) v.findViewById(R.id.snys);
		this.sbs = (CheckBox) v.findViewById(R.id.sbs);
		this.plan = (CheckBox) v.findViewById(R.id.plan);
		this.em = (CheckBox) v.findViewById(R.id.em);
		this.cc = (CheckBox) v.findViewById(R.id.cc);
		this.sr = (CheckBox) v.findViewById(R.id.sr);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each box except cc routes its code into one of the rule's three fields through
		// FilterRuleService.setFilterRule; cc sets concernedCase directly.
		final int id = buttonView.getId();

		if (id == R.id.fw) {
			Log.e(TAG, S_FW);
			FilterRuleService.setFilterRule(isChecked, rule.waterType, S_FW);

		} else if (id == R.id.sw) {
			Log.e(TAG, S_SW);
			FilterRuleService.setFilterRule(isChecked, rule.waterType, S_SW);

		} else if (id == R.id.snys) {
			Log.e(TAG, S_SNYS);
			FilterRuleService.setFilterRule(isChecked, rule.wateStatus, S_SNYS);

		} else if (id == R.id.sbs) {
			Log.e(TAG, S_SBS);
			FilterRuleService.setFilterRule(isChecked, rule.wateStatus, S_SBS);

		} else if (id == R.id.sr) {
			Log.e(TAG, S_SR);
			FilterRuleService.setFilterRule(isChecked, rule.wateStatus, S_SR);

		} else if (id == R.id.plan) {
			Log.e(TAG, S_PLAN);
			FilterRuleService.setFilterRule(isChecked, rule.suspensionType,
					S_PLAN);

		} else if (id == R.id.em) {
			Log.e(TAG, S_EM);
			FilterRuleService.setFilterRule(isChecked, rule.suspensionType,
					S_EM);

		} else if (id == R.id.cc) {
			rule.concernedCase = isChecked;
		}

		// FS follows FW and SW: it is appended with a "*" once either of them is present. When
		// both are gone while FS remains, the whole waterType is emptied. For example, if
		// unchecking sw leaves waterType with FS but neither FW nor SW, setLength(0) clears it, FS
		// included.
		if ((AndroidUtil.isContain(rule.waterType, S_FW) || AndroidUtil.isContain(rule.waterType, S_SW))
				&& !AndroidUtil.isContain(rule.waterType, S_FS)) {
			rule.waterType.append(S_FS).append("*");
		}
		if ((!AndroidUtil.isContain(rule.waterType, S_FW) && !AndroidUtil.isContain(rule.waterType, S_SW))
				&& AndroidUtil.isContain(rule.waterType, S_FS)) {
			rule.waterType.setLength(0);
		}

	}

	@Override
	public void onClick(View v) {

		// Only the reset button registers this listener. Each setChecked(false) fires
		// onCheckedChanged for a box that was checked, and then claerRule resets the rule itself.
		this.fw.setChecked(false);
		this.sw.setChecked(false);
		this.snys.setChecked(false);
		this.sbs.setChecked(false);
		this.plan.setChecked(false);
		this.em.setChecked(false);
		this.cc.setChecked(false);
		this.sr.setChecked(false);
		rule.claerRule();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Saves the rule again as the fragment is torn down; a JSON failure is only printed.
			FilterRuleService.saveFilterRule(getActivity(), rule);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {

			// copy the edited rule into the application's filter rule
			if (app.filterRule != null) {
				Log.d(TAG+" rule",rule.toString());
				Log.d(TAG+" beginRule",beginRule.toString());
				app.filterRule.changeFilter(rule.waterType.toString(), rule.wateStatus.toString(), rule.suspensionType.toString(), rule.newCase,rule.concernedCase);

			}

			// Saved on every pause, whether or not anything changed.
			FilterRuleService.saveFilterRule(getActivity(), rule);
			
			// filter switched from disabled to enabled
			if(!wasEnabled && rule.enableFilter()){
				Log.d(TAG,"null & true");
				FilterRuleService.saveFilterStatus(app,true);
				
			// filter switched from enabled to disabled
			}else if(wasEnabled && !rule.enableFilter()){
				Log.d(TAG,"null & true");
				FilterRuleService.saveFilterStatus(app,false);
				
			}else if(!rule.equals(beginRule)&& rule.enableFilter()){
				// Content differs from the snapshot while the filter stays enabled, so the status
				// is saved as enabled again.
				Log.d(TAG,"change & true");
				Log.e(TAG+" rule",rule.toString());
				Log.e(TAG+" beginRule",beginRule.toString());
				FilterRuleService.saveFilterStatus(app,true);
				
			}
			// The saved rule is the snapshot for a later pause without a new onActivityCreated.
			beginRule.changeFilter(rule.waterType.toString(), rule.wateStatus.toString(), rule.suspensionType.toString(), rule.newCase,rule.concernedCase);
			// Together with the line above, this resets change detection so the next pause
			// compares against the state saved now.
			wasEnabled = rule.enableFilter();
			
			
			// Receivers get action broadcast2 with token FilterRuleService.I_STATUS after each
			// pause, even when no status was saved.
			myIntent.putExtra("broadcast.token", FilterRuleService.I_STATUS);
			app.sendBroadcast(myIntent);
			
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}
}
