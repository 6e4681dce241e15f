/*
 * Shows one row per bill with its account number, service address and a localized account status.
 * Inflated rows are reused through a ViewHolder kept in the view tag.
 */
package hk.gov.zalnomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Bill;

import java.util.ArrayList;

public class BillSummaryAdapter extends BaseAdapter {

    private ArrayList<Bill> bills;
    private LayoutInflater layoutInflater;

    /**
     * Kept to look up the localized active and inactive strings for each row.
     */
    private Context mContext = null;

    public BillSummaryAdapter(final Context context, final ArrayList<Bill> bills) {
        this.bills = bills;
        layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(final int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;
        // Copied into a local because the parameter is final. A null value means there is no row
        // to recycle, so a new one is inflated and its views are cached.
        View view = convertView;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.list_bill, null);

            viewHolder.tvAccNum = (TextView) view.findViewById(R.id.tv_bill_acc_num);
            viewHolder.tvAccStatus = (TextView) view.findViewById(R.id.tv_bill_acc_status);
            viewHolder.tvSerAddr = (TextView) view.findViewById(R.id.tv_location);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Status code "0" shows the inactive string and "1" the active one, while any other code
        // leaves the status text empty. accountStatus must not be null, since equals is called on
        // it.
        String localAccStatus = "";
        if (bills.get(position).accountStatus.equals("0")) {
            localAccStatus = mContext.getResources().getString(R.string.inactive);
        } else if (bills.get(position).accountStatus.equals("1")) {
            localAccStatus = mContext.getResources().getString(R.string.active);
        }

        // Every field is set on each call, since a recycled row still holds the previous bill's
        // values.
        viewHolder.tvAccNum.setText(bills.get(position).accountNumber);
        viewHolder.tvAccStatus.setText(localAccStatus);
        viewHolder.tvSerAddr.setText(bills.get(position).serviceAddr);
        return view;
    }

    class ViewHolder {
        private TextView tvAccNum;
        private TextView tvAccStatus;
        private TextView tvSerAddr;
    }
}
