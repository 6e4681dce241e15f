/*
 * Lets the user pick filter options with seven checkboxes and keeps a FilterRule in step with
 * them. The rule comes from the application's shared filterRule when one exists, and otherwise
 * from local storage. Each checkbox change edits the rule's code buffers, adds or removes derived
 * codes, and copies the result into the shared rule. Leaving through the return button or the back
 * key saves the rule, records whether the filter was just enabled, and sends a broadcast2 intent
 * with a status token before finishing. A receiver for broadcast1, active from onCreate to
 * onDestroy, shows a dialog for messages that carry one of four prefixes.
 */
package hk.gov.zalnomex.ccbs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.gov.zalnomex.application.BaseApplication;
import hk.gov.zalnomex.model.FilterRule;
import hk.gov.zalnomex.service.FilterRuleService;
import hk.gov.zalnomex.util.AndroidUtil;

import org.json.JSONException;

public class FilterActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {


	private TextView header;
	private ImageButton btnReturn;
	private CheckBox fw;
	private CheckBox sw;
	private CheckBox snys;
	private CheckBox sbs;
	private CheckBox plan;
	private CheckBox em;
	private CheckBox cc;
	private Button reset;
	private BaseApplication app;
	private Intent myIntent;
	private IntentFilter filter;
	private FilterRule rule;
	/**
	 * 0 means no enabled-state change is pending, 1 that the latest change enabled the filter, and
	 * 2 that it disabled it. onCheckedChanged sets it, and getPrevious reads and resets it.
	 */
	private int isStatus = 0;
	private MyGGBroadcastReciver reciver;
	public static final String TAG = FilterActivity.class.getName();
	public static final int FLAG = R.string.filter;
	/**
	 * Codes kept in the rule's buffers: FW and SW go in waterType, P and A in wateStatus, S and E
	 * in suspensionType. FS, C and D have no checkbox and are added or removed along with the
	 * others.
	 */
	public static final String S_FW = "FW";
	public static final String S_SW = "SW";
	public static final String S_FS = "FS";
	public static final String S_SNYS = "P";
	public static final String S_SBS = "A";
	public static final String S_SR = "C";
	public static final String S_SC = "D";
	public static final String S_PLAN = "S";
	public static final String S_EM = "E";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtil.setFullNoTitleScreen(this);
		setContentView(R.layout.activity_filter);
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		// The receiver is registered before the views are set up and stays registered until
		// onDestroy.
		initBroadcast();
		initView();
	}

	private void initView() {

		header = (TextView) findViewById(R.id.text_title);
		btnReturn = (ImageButton) findViewById(R.id.imgbtn_return);
		btnReturn.setOnClickListener(this);
		reset = (Button) findViewById(R.id.btn_reset);
		fw = (CheckBox) findViewById(R.id.fw);
		sw = (CheckBox) findViewById(R.id.sw);
		snys = (CheckBox) findViewById(R.id.snys);
		sbs = (CheckBox) findViewById(R.id.sbs);
		plan = (CheckBox) findViewById(R.id.plan);
		em = (CheckBox) findViewById(R.id.em);
		cc = (CheckBox) findViewById(R.id.cc);

		header.setText(FLAG);

		if (app.filterRule == null) {
			try {
				rule = FilterRuleService.loadLocalFilterRule(this);
			} catch (JSONException e) {
				e.printStackTrace();
				// As loadLocalFilterRule gives for an unparsable value: an empty rule.
				rule = new FilterRule("", "", "", false, false);
			}
		} else {
			// Plain assignment, so edits to rule below act on the shared object itself.
			rule = app.filterRule;
		}
		reset.setOnClickListener(this);

		// The boxes are set before their listeners are attached, so restoring the saved state does
		// not run onCheckedChanged.
		fw.setChecked(AndroidUtil.isContain(rule.waterType, S_FW));
		sw.setChecked(AndroidUtil.isContain(rule.waterType, S_SW));
		snys.setChecked(AndroidUtil.isContain(rule.wateStatus, S_SNYS));
		sbs.setChecked(AndroidUtil.isContain(rule.wateStatus, S_SBS));
		plan.setChecked(AndroidUtil.isContain(rule.suspensionType, S_PLAN));
		em.setChecked(AndroidUtil.isContain(rule.suspensionType, S_EM));
		cc.setChecked(rule.concernedCase);

		fw.setOnCheckedChangeListener(this);
		sw.setOnCheckedChangeListener(this);
		snys.setOnCheckedChangeListener(this);
		sbs.setOnCheckedChangeListener(this);
		plan.setOnCheckedChangeListener(this);
		em.setOnCheckedChangeListener(this);
		cc.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		app.isVisible = 0;
	}

	@Override
	public void onBackPressed() {
		// Back runs getPrevious instead of the default, so the rule is saved and the status
		// broadcast sent before the activity finishes.
		getPrevious();
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	private void initBroadcast() {
		myIntent = new Intent();
		myIntent.setAction("hk.gov.zalnomex.broadcast2");
		filter = new IntentFilter();
		filter.addAction("hk.gov.zalnomex.broadcast1");
		reciver = new MyGGBroadcastReciver();
		ContextCompat.registerReceiver(this, reciver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
		unregisterReceiver(reciver);
	}

	public void getPrevious() {
		try {
			// The save comes first; if it throws, the status step and the broadcast are skipped,
			// but the activity still finishes.
			FilterRuleService.saveFilterRule(this, rule);
			// Filter status is saved only when the latest change turned the filter on.
			if (isStatus == 1) {
				FilterRuleService.saveFilterStatus(app, true);
			} else if (isStatus == 2) {
			}
			isStatus = 0;
			// The I_STATUS token is sent on broadcast2 whether or not the enabled state changed.
			myIntent.putExtra("broadcast.token", FilterRuleService.I_STATUS);
			app.sendBroadcast(myIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}

	private class MyGGBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("hk.gov.zalnomex.broadcast1")) {
				String msg = intent.getStringExtra("broadcast.fragment");
				// Messages shorter than the 4-character prefix are ignored, which also keeps
				// substring(0, 4) in range.
				if (msg == null || msg.length() < 4) {
					return;
				}
				// Each of the four prefixes shows the rest of the message in a dialog; for
				// example, "WSDA" followed by some text shows only that text, and any other prefix
				// shows nothing.
				if (msg.substring(0, 4).equals("BSRA")) {
					AndroidUtil.showSingleBtnDialog(FilterActivity.this,
							msg.substring(4, msg.length()));
				} else if (msg.substring(0, 4).equals("BSNB")) {
					AndroidUtil.showSingleBtnDialog(FilterActivity.this,
							msg.substring(4, msg.length()));
				} else if (msg.substring(0, 4).equals("WSDA")) {
					AndroidUtil.showSingleBtnDialog(FilterActivity.this,
							msg.substring(4, msg.length()));
				} else if (msg.substring(0, 4).equals("WSCA")) {
					AndroidUtil.showSingleBtnDialog(FilterActivity.this,
							msg.substring(4, msg.length()));
				}
			}

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Enabled state before this change, compared at the end to set isStatus.
		boolean oldstatus = rule.enableFilter();
		StringBuffer buffer = new StringBuffer();
		int id = buttonView.getId();
		if (id == R.id.fw) {
			Log.e(TAG, S_FW);
			FilterRuleService.setFilterRule(isChecked, rule.waterType, S_FW);
		} else if (id == R.id.sw) {
			Log.e(TAG, S_SW);
			FilterRuleService.setFilterRule(isChecked, rule.waterType, S_SW);
		} else if (id == R.id.snys) {
			Log.e(TAG, S_SNYS);
			FilterRuleService.setFilterRule(isChecked, rule.wateStatus, S_SNYS);
			// Checking P adds the C and D codes, each only if it is not already present, so they
			// never appear twice.
			if (isChecked) {
				if (!AndroidUtil.isContain(rule.wateStatus, S_SC)) {
					rule.wateStatus.append(S_SC + '*');
				}
				if (!AndroidUtil.isContain(rule.wateStatus, S_SR)) {
					rule.wateStatus.append(S_SR + '*');
				}
			} else {
				// Unchecking P removes the derived C and D codes only when A is not still set,
				// since checking either P or A adds them.
				if (!AndroidUtil.isContain(rule.wateStatus, S_SBS)) {
					// The status is copied into buffer first because wateStatus is cleared before
					// the trimmed result is appended back into it.
					buffer.setLength(0);
					buffer = buffer.append(rule.wateStatus);
					rule.wateStatus.setLength(0);
					rule.wateStatus.append(FilterRuleService.removeRule(buffer,
							S_SC, S_SR));
				}
			}
		} else if (id == R.id.sbs) {
			Log.e(TAG, S_SBS);
			FilterRuleService.setFilterRule(isChecked, rule.wateStatus, S_SBS);
			if (isChecked) {
				if (!AndroidUtil.isContain(rule.wateStatus, S_SC)) {
					rule.wateStatus.append(S_SC + '*');
				}
				if (!AndroidUtil.isContain(rule.wateStatus, S_SR)) {
					rule.wateStatus.append(S_SR + '*');
				}
			} else {
				if (!AndroidUtil.isContain(rule.wateStatus, S_SNYS)) {
					buffer.setLength(0);
					buffer = buffer.append(rule.wateStatus);
					rule.wateStatus.setLength(0);
					rule.wateStatus.append(FilterRuleService.removeRule(buffer,
							S_SC, S_SR));
				}
			}
		} else if (id == R.id.plan) {
			Log.e(TAG, S_PLAN);
			FilterRuleService.setFilterRule(isChecked, rule.suspensionType,
					S_PLAN);
		} else if (id == R.id.em) {
			Log.e(TAG, S_EM);
			FilterRuleService
			.setFilterRule(isChecked, rule.suspensionType, S_EM);
		} else if (id == R.id.cc) {
			rule.concernedCase = isChecked;
		}
		// FS follows FW and SW: once FW is recorded, FS* is appended if missing, and unchecking
		// the last of FW and SW while FS remains empties the whole waterType buffer.
		if ((AndroidUtil.isContain(rule.waterType, S_FW) || AndroidUtil
				.isContain(rule.waterType, S_SW))
				&& !AndroidUtil.isContain(rule.waterType, S_FS)) {
			rule.waterType.append(S_FS + '*');
		}

		if ((!AndroidUtil.isContain(rule.waterType, S_FW) && !AndroidUtil
				.isContain(rule.waterType, S_SW))
				&& AndroidUtil.isContain(rule.waterType, S_FS)) {
			rule.waterType.setLength(0);
		}

		// The shared rule is updated only when one exists; a locally loaded rule stays in this
		// activity until getPrevious saves it.
		if (app.filterRule != null) {
			Log.e(TAG, rule.waterType.toString() + "  "
					+ rule.wateStatus.toString() + "   "
					+ rule.suspensionType.toString());
			app.filterRule
			.changeFilter(rule.waterType.toString(),
					rule.wateStatus.toString(),
					rule.suspensionType.toString(), rule.newCase,
					rule.concernedCase);
		}
		// If enableFilter turns from false to true, isStatus becomes 1, and from true to false it
		// becomes 2; otherwise isStatus keeps its earlier value.
		if (!oldstatus && rule.enableFilter()) {
			isStatus = 1;
		} else if (oldstatus && !rule.enableFilter()) {
			isStatus = 2;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgbtn_return) {
			getPrevious();
		} else if (id == R.id.btn_reset) {
			// Each setChecked that changes a box runs onCheckedChanged, so the rule is edited once
			// per box before claerRule empties it.
			fw.setChecked(false);
			sw.setChecked(false);
			snys.setChecked(false);
			sbs.setChecked(false);
			plan.setChecked(false);
			em.setChecked(false);
			cc.setChecked(false);
			rule.claerRule();
			// The shared rule is cleared as well when one exists.
			if (app.filterRule != null) {
				app.filterRule.claerRule();
			}
		}
	}
}
