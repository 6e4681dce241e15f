/*
 * Lists service centre entries as one text row each, showing each entry's getText result. The
 * row's TextView is cached in a ViewHolder kept in its tag, so reused rows skip the lookup.
 */
package hk.gov.zalnomex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.ContactUs;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class ContactUsAdapter extends BaseAdapter {
    /**
     * Held as passed in, and the count and rows read it directly, so changes to the list show only
     * after notifyDataSetChanged.
     */
    private ArrayList<ContactUs> serviceCentreInfo;
    private LayoutInflater layoutInflater;

    public ContactUsAdapter(Context context, ArrayList<ContactUs> serviceCentreInfo) {
        layoutInflater = LayoutInflater.from(context);
        this.serviceCentreInfo = serviceCentreInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serviceCentreInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceCentreInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the new row caches its TextView
        // for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_service_centre_info, null);
            viewHolder.tvServiceCentreInfo = (TextView) convertView.findViewById(R.id.tv_service_centre_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, so a reused row never keeps an earlier entry's text.
        viewHolder.tvServiceCentreInfo.setText(serviceCentreInfo.get(position).getText());

        return convertView;
    }

    public class ViewHolder {
        public TextView tvServiceCentreInfo;
    }
}
