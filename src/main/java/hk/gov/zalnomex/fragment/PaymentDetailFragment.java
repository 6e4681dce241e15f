/*
 * Shows one bill or reminder passed in through the fragment arguments. It fills the labels and
 * draws up to two QR codes, one for the payment code and one for the FPS code. initView runs from
 * onActivityCreated, after onCreateView has inflated the layout, so getView() returns the inflated
 * layout. It reads the Payment stored under PaymentFragment.TAG. Its paymentType decides which
 * titles and rows appear.
 */
package hk.gov.zalnomex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import hk.gov.zalnomex.base.BaseFragment;
import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Payment;

import java.util.Objects;

public class PaymentDetailFragment extends BaseFragment {

	public static final String TAG = PaymentDetailFragment.class.getName();
	public static final int FLAG = R.string.payment_detail;

	public PaymentDetailFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Called before super, which works because the view already exists at this point in the
		// lifecycle.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_payment_detail, container, false);
	}


	@SuppressLint("SetTextI18n")
	private void initView() {
		
		// The caller must put the Payment as a Serializable under PaymentFragment.TAG; without it
		// paymentD is null and the field reads below throw.
		Payment paymentD = (Payment) getArguments().getSerializable(PaymentFragment.TAG);
		
		TextView tv_acc_num = Objects.requireNonNull(getView()).findViewById(R.id.tv_acc_num);
		TextView tv_payment_issue = getView().findViewById(R.id.tv_payment_issue);
		TextView tv_total_amount = getView().findViewById(R.id.tv_total_amount);
		TextView tv_payment_due = getView().findViewById(R.id.tv_payment_due);
		TextView tv_payment_issue_title = getView().findViewById(R.id.tv_payment_issue_title);
		TextView tv_payment_due_title = getView().findViewById(R.id.tv_payment_due_title);
		ImageView line_below_payment_due = getView().findViewById(R.id.line_below_payment_due);
		TextView tv_auto_pay_amount = getView().findViewById(R.id.auto_pay_amount);
		TextView tv_auto_pay_amount_title = getView().findViewById(R.id.auto_pay_amount_title);
		ImageView payment_qrcode = getView().findViewById(R.id.payment_qrcode);
		TextView tv_payment_qrcode_desc = getView().findViewById(R.id.payment_qrcode_desc);
		ImageView fps_payment_qrcode = getView().findViewById(R.id.fps_payment_qrcode);
		TextView tv_fps_payment_qrcode_desc = getView().findViewById(R.id.fps_payment_qrcode_desc);
		TextView other_method_link = getView().findViewById(R.id.payment_other_method_link);


		// A bill keeps every row. A reminder hides the due date, its divider and the auto-pay
		// amount. Any other type keeps the layout's own issue title.
		if (paymentD.paymentType.equals("bill")) {
			tv_payment_issue_title.setText(getString(R.string.bill_issue));
		} else if (paymentD.paymentType.equals("reminder")) {
			tv_payment_issue_title.setText(getString(R.string.reminder_issue));
			tv_payment_due.setVisibility(View.GONE);
			tv_payment_due_title.setVisibility(View.GONE);
			line_below_payment_due.setVisibility(View.GONE);
			tv_auto_pay_amount.setVisibility(View.GONE);
			tv_auto_pay_amount_title.setVisibility(View.GONE);
		}

		tv_acc_num.setText(paymentD.accountNumber);
		tv_payment_issue.setText(paymentD.issueDate);
		// Amounts are shown as the currency string followed by the raw value, e.g. the prefix plus
		// "120.50".
		tv_total_amount.setText(getString(R.string.hk) + paymentD.totalAmountDue);
		tv_payment_due.setText(paymentD.paymentdueDate);
		tv_auto_pay_amount.setText(getString(R.string.hk) + paymentD.autoPayAmount);

		// The resource string is wrapped as the body of an anchor tag, so it must carry the tag's
		// attributes and text for Html.fromHtml to build a link.
		other_method_link.setText(Html.fromHtml("<a " + getString(R.string.payment_other_method_link) + "</a>"));

		//To activate the link to make it clickable.
		other_method_link.setMovementMethod(LinkMovementMethod.getInstance());

		try {
			// An empty code leaves the image and description untouched. "-1" shows the error text.
			// Any other value is encoded as a 600-pixel QR bitmap.
			if (!paymentD.qrCode.isEmpty()) {
				if (!paymentD.qrCode.equals("-1")) {
					payment_qrcode.setImageBitmap(EncodingHandler.createQRCode(paymentD.qrCode, 600));
					tv_payment_qrcode_desc.setText(getString(R.string.payment_qrcode_desc));
				} else {
					tv_payment_qrcode_desc.setText(getString(R.string.payment_qrcode_error_desc));
				}
			}

			// The FPS code follows the same three cases. It shares the payment code's error
			// string, and is checked only if encoding the first code did not throw.
			if (!paymentD.fpsQrcode.isEmpty()) {
				if (!paymentD.fpsQrcode.equals("-1")) {
					fps_payment_qrcode.setImageBitmap(EncodingHandler.createQRCode(paymentD.fpsQrcode, 600));
					tv_fps_payment_qrcode_desc.setText(getString(R.string.fps_payment_qrcode_desc));
				} else {
					tv_fps_payment_qrcode_desc.setText(getString(R.string.payment_qrcode_error_desc));
				}
			}

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

}
