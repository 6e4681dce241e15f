/*
 * Shows the details of one bill that was passed in the fragment arguments under the key
 * BillSummaryFragment.TAG. onCreateView inflates the layout, and onActivityCreated then runs
 * initView, which finds the text views in that layout and fills them from the Bill fields.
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
import hk.gov.zalnomex.model.Bill;

public class BillDetailFragment extends BaseFragment{
	public static final String TAG = BillDetailFragment.class.getName();
	public static final int FLAG = R.string.bill_detail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs before the super call, and it relies on getView() returning the layout
		// that onCreateView has already inflated and returned.
		initView();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bill_detail, container, false);
	}
	
	private void initView(){
		Bundle bundle = getArguments();
		// The caller must put a Bill under BillSummaryFragment.TAG in the arguments. If there are
		// no arguments, or no Bill under that key, the field reads below fail with a
		// NullPointerException.
		Bill bill = (Bill) bundle.getSerializable(BillSummaryFragment.TAG);
		TextView acc_number = (TextView) getView().findViewById(R.id.tv_acc_num);
		TextView issue_date = (TextView) getView().findViewById(R.id.tv_bill_issue);
		TextView total_amount_due = (TextView) getView().findViewById(R.id.tv_total_amount);
		TextView payment_due_date = (TextView) getView().findViewById(R.id.tv_payment_due);
		TextView auto_pay_amount = (TextView) getView().findViewById(R.id.tv_auto_pay);
		TextView tv_note = (TextView) getView().findViewById(R.id.tv_note);
		
		issue_date.setText(bill.billIssueDate);
		// Both amounts are shown as the R.string.hk text with the raw amount string appended to
		// it, with no formatting of the number.
		total_amount_due.setText(getResources().getString(R.string.hk) + bill.totalAmountDue);
		payment_due_date.setText(bill.paymentdueDate);
		auto_pay_amount.setText(getResources().getString(R.string.hk) + bill.autoPayAmount);
		acc_number.setText(bill.accountNumber);
		
		tv_note.setText(bill.note);
		// A ScrollingMovementMethod lets a note longer than the view scroll inside the TextView,
		// rather than being cut off.
		tv_note.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
