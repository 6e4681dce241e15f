/*
 * Shows one row per payment account with its account number, service address and a localized
 * active or inactive status. Inflated rows are reused through a ViewHolder kept in the view tag.
 */
package hk.gov.zalnomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Payment;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter {

    private ArrayList<Payment> payment;
    private LayoutInflater layoutInflater;
    /**
     * Needed to read the localized status strings.
     */
    private Context mContext = null;

    public PaymentAdapter(Context context, ArrayList<Payment> payment) {
        this.payment = payment;
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return payment.size();
    }

    @Override
    public Object getItem(int position) {
        return payment.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View convertViewTemp = convertView;

        // With no row to recycle, a new one is inflated and its three TextViews are cached in the
        // holder, so reused rows skip findViewById.
        if (convertViewTemp == null) {
            viewHolder = new ViewHolder();
            convertViewTemp = layoutInflater.inflate(R.layout.list_payment, null);

            viewHolder.tvAccNum = (TextView) convertViewTemp.findViewById(R.id.tv_acc_num);
            viewHolder.tvSerAddr = (TextView) convertViewTemp.findViewById(R.id.tv_location);
            viewHolder.tvAccStatus = (TextView) convertViewTemp.findViewById(R.id.tv_acc_status);
            convertViewTemp.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertViewTemp.getTag();
        }

        // Code "0" maps to the inactive string and "1" to the active one, while any other code
        // leaves the status empty. accountStatus must be non-null, because equals is called on it.
        String localAccStatus = "";
        if (payment.get(position).accountStatus.equals("0")) {
            localAccStatus = mContext.getResources().getString(R.string.inactive);
        } else if (payment.get(position).accountStatus.equals("1")) {
            localAccStatus = mContext.getResources().getString(R.string.active);
        }

        // All three fields are set on every call, replacing what a recycled row showed for another
        // account.
        viewHolder.tvAccNum.setText(payment.get(position).accountNumber);
        viewHolder.tvSerAddr.setText(payment.get(position).serviceAddr);
        viewHolder.tvAccStatus.setText(localAccStatus);
        return convertViewTemp;
    }

    class ViewHolder {
        private TextView tvAccNum;
        private TextView tvSerAddr;
        private TextView tvAccStatus;
    }
}
