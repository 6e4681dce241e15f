/*
 * Binds Reminder entries to list_reminder rows for a ListView, showing account number, a localized
 * active or inactive label, service address and a warning icon. The icon's visibility comes from a
 * static SparseArray set through setIsSelected, so one map serves every instance of the adapter.
 * The caller must set that map before the list draws, with an entry for each shown position.
 */
package hk.gov.zalnomex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Reminder;

import java.util.ArrayList;

public class ReminderAdapter extends BaseAdapter {
    /**
     * Static and keyed by row position; true shows the warning icon for that row.
     */
    private static SparseArray<Boolean> isSelected;
    private ArrayList<Reminder> reminders;
    private LayoutInflater layoutInflater;
    private Context mContext = null;

    /**
     * Constructor
     *
     * @param mContext
     * @param reminders
     */
    public ReminderAdapter(Context mContext, ArrayList<Reminder> reminders) {
        this.reminders = reminders;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderRe re = null;
        // Only a newly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag, avoiding findViewById on every scroll.
        if (convertView == null) {
            re = new ViewHolderRe();
            convertView = layoutInflater.inflate(R.layout.list_reminder, null);
            re.tvAccNum = (TextView) convertView.findViewById(R.id.tv_reminder_acc_num);
            re.tvAccStatus = (TextView) convertView.findViewById(R.id.tv_reminder_acc_status);
            re.tvSerAddr = (TextView) convertView.findViewById(R.id.tv_ser_addr);
            re.wanring = (ImageView) convertView.findViewById(R.id.img_warning);
            // 将Holder存储到convertView中
            convertView.setTag(re);
        } else {
            re = (ViewHolderRe) convertView.getTag();
        }
        // Status "0" gives the inactive text and "1" the active text; any other value leaves the
        // label empty. accountStatus must not be null, since equals is called on it.
        String str = "";
        if (reminders.get(position).accountStatus.equals("0")) {
            str = mContext.getResources().getString(R.string.inactive);
        } else if (reminders.get(position).accountStatus.equals("1")) {
            str = mContext.getResources().getString(R.string.active);
        }
        re.tvAccNum.setText(reminders.get(position).accountNumber);
        re.tvAccStatus.setText(str);
        re.tvSerAddr.setText(reminders.get(position).serviceAddr);
        // SparseArray.get returns null for a missing key, and unboxing that null throws, so every
        // position drawn needs an entry in the shared map.
        re.wanring.setVisibility(ReminderAdapter.getIsSelected().get(position) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public static SparseArray<Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(SparseArray<Boolean> isSelected) {
        ReminderAdapter.isSelected = isSelected;
    }

    /**
     * Keeps the four child views of one row so a recycled row can be rebound without searching
     * again.
     */
    public class ViewHolderRe {
        public TextView tvAccNum;
        public TextView tvAccStatus;
        public TextView tvSerAddr;
        public ImageView wanring;
    }
}
