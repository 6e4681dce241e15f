/*
 * Shows one reminder passed in through the fragment arguments: its charge id, issue date, amount
 * and a fixed note. initView runs from onActivityCreated, after onCreateView has inflated the
 * layout, so getView() is available. It reads the Reminder stored under ReminderFragment.TAG.
 */
package hk.gov.zalnomex.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Reminder;

public class ReminderDetailFragment extends BaseFragment {

	public static final String TAG = ReminderDetailFragment.class.getName();
	public static final int FLAG = R.string.reminder_detail;

	public ReminderDetailFragment() {

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Called before super, which works because the view exists by now.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reminder_detail, container, false);
	}

	private void initView() {

		TextView tv_charge_id = getView().findViewById(R.id.tv_charge_id);
		TextView tv_reminder_issue = getView().findViewById(R.id.tv_reminder_issue);
		TextView tv_pay = getView().findViewById(R.id.tv_pay);
		TextView tv_reminder_note = getView().findViewById(R.id.tv_reminder_note);

		// The caller must store the Reminder as a Serializable under ReminderFragment.TAG; without
		// it the field reads below throw.
		Reminder reminderD = (Reminder) getArguments().getSerializable(ReminderFragment.TAG);

		tv_charge_id.setText(reminderD.chargeID);
		tv_reminder_issue.setText(reminderD.reminderIssueDate);
		// The amount is prefixed with the currency string, e.g. the prefix followed by "80.00".
		tv_pay.setText(getString(R.string.hk) +reminderD.totalAmountToPayment);
		tv_reminder_note.setText(R.string.new_reminder_note);

		// Lets a long note scroll inside its own TextView.
		tv_reminder_note.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
