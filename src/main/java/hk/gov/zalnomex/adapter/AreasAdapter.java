/*
 * Backs a list of check boxes, one per district. Each row shows the district's text in the locale
 * given to the constructor, and its checked state comes from a position-keyed map supplied through
 * setIsSelected. Rows are recycled through a ViewHolder kept in the row's tag, so only the first
 * draw of a row inflates the layout.
 */
package hk.gov.zalnomex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Discrict;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AreasAdapter extends BaseAdapter {
    private ArrayList<Discrict> discricts;
    private LayoutInflater layoutInflater;
    /**
     * Maps a row position to whether its box is checked. getView reads it for every row, so it
     * must be set, with an entry for each position, before the list is drawn.
     */
    private HashMap<Integer, Boolean> isSelected;

    private String locale;

    public AreasAdapter(Context context, ArrayList<Discrict> discricts, String locale) {
        this.locale = locale;
        layoutInflater = LayoutInflater.from(context);
        this.discricts = discricts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return discricts.size();
    }

    @Override
    public Object getItem(int position) {
        return discricts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_areas, null);
            viewHolder.cbBox = (CheckBox) convertView.findViewById(R.id.cb_area);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text and checked state are reassigned on every call, because a recycled row still shows
        // whatever position it held before.
        viewHolder.cbBox.setText(discricts.get(position).getString(locale));
        viewHolder.cbBox.setChecked(getIsSelected().get(position));

        return convertView;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    public class ViewHolder {
        public CheckBox cbBox;
    }
}
