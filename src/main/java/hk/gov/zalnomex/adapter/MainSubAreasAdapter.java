/*
 * Drives an expandable list of districts: each group is a bold district name with a check box, and
 * each child is a sub-district with its own check box and an underlined name that opens a dialog
 * showing that sub-district's image. Checked state lives on the Discrict and SubDistrict models,
 * not in the views. The box listeners find the model whose code matches the box's tag, update it,
 * then call notifyDataSetChanged so every visible row rereads the models. Checking a district
 * checks all of its sub-districts, and a district stays checked while any of its sub-districts is.
 * getDistrictsList turns that state into selected district and sub-district code pairs.
 */
package hk.gov.zalnomex.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.Discrict;
import hk.gov.zalnomex.model.SubDistrict;
import hk.gov.zalnomex.service.ConstService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MainSubAreasAdapter extends BaseExpandableListAdapter {
    private ArrayList<Discrict> discricts;
    private LayoutInflater layoutInflater;
    /**
     * Stored and returned as given by the accessor pair; the views here take their selection state
     * from the models instead.
     */
    private HashMap<Integer, Boolean> isSelected;
    private Context context;
    public static final String TAG = "MainSubAreaAdapter";

    public MainSubAreasAdapter(Context context, ArrayList<Discrict> discricts, String locale) {
        layoutInflater = LayoutInflater.from(context);
        this.discricts = discricts;

        // log every district and sub-district code with its English name
        for (int i = 0; i < this.discricts.size(); i++) {
            Discrict d = discricts.get(i);

            // The log always uses the "en" text, whatever locale is passed in.
            String dString = d.getString("en");

            Log.e("Adapter:", "district code at " + i + ":" +
                    d.getCode()+
                    "(" + dString + ")");

            ArrayList<SubDistrict> subDists = d.getSubDistrictList();
            for (int j = 0; j < subDists.size(); j++) {
                SubDistrict s = subDists.get(j);

                String sString = s.getString("en");

                Log.e("Adapter"+":" + "\t", "sub code: at " + j + ":" +
                        s.getCode()+
                        "(" + sString + ")");
            }

        }

        this.context = context;

        Log.e(TAG, discricts.size() + "");

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return discricts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return discricts.get(groupPosition).getSubDistrictList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return discricts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return discricts.get(groupPosition).getSubDistrictList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.e(TAG, "getGroupView");
        ViewHolder viewHolder;

        // Read before the recycle check so that a newly made listener and the tag both refer to
        // this group.
        final Discrict group = (Discrict) getGroup(groupPosition);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_main_areas, null);
            viewHolder.cbBoxMain = (CheckBox) convertView.findViewById(R.id.cb_main_area);

            viewHolder.tv_main_district = (TextView) convertView.findViewById(R.id.tv_main_district);

            // The listener is attached only when a row is inflated and then serves whatever group
            // the row later shows. It therefore identifies the district by the box's tag; the
            // captured group only feeds the log.
            viewHolder.cbBoxMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    boolean isChecked = checkBox.isChecked();
                    Log.e(TAG, "parent checkbox status changed ["+ isChecked + "]. code: " + group.getCode());
                    for (Discrict d : discricts) {
                        // Every district whose code equals the tag is updated, so districts
                        // sharing a code all change together.
                        if (d.getCode().equals(checkBox.getTag())) {
                            Log.e(TAG, "11111111111111111111111"+checkBox.getTag());
                            d.setIsSelected(isChecked);
                            // set all the child checkbox status as that of the parent checkbox
                            ArrayList<SubDistrict> subdists = d.getSubDistrictList();
                            for (SubDistrict subd: subdists) {
                                subd.setIsSelected(isChecked);
                                Log.e(TAG, "- set checked = " + isChecked + " for " + subd.getCode());
                                Log.e(TAG, "Selected Dist and Subarea = " + d.getCode() + "_" + subd.getCode());
                            }
                        }
                    }

                    // The redraw makes this district's child boxes pick up the new state from the
                    // models.
                    notifyDataSetChanged();
                }
            });

            viewHolder.cbBoxMain.setTag(group.getCode());

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_main_district.setText(discricts.get(groupPosition).getText());

        // The tag is reset on every call so that a recycled row's listener acts on the district
        // the row now shows.
        viewHolder.cbBoxMain.setTag(group.getCode());
        Log.e(TAG, "parent checkbox status changed ["+ group.isSelected() + "]. code: " + group.getCode());

        // This is the same holder as viewHolder above, read back from the tag.
        final ViewHolder viewHolder1 = (ViewHolder) convertView.getTag();
        viewHolder1.tv_main_district.setTypeface(null, Typeface.BOLD);
        // Checked state is taken from the model each time, replacing whatever the recycled box
        // last showed.
        viewHolder1.cbBoxMain.setChecked(group.isSelected());

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.e(TAG, "getChildView");
        // A fresh holder is made on each call but kept only when a row is inflated; for a recycled
        // row, the holder stored in its tag is used instead.
        final ViewHolder viewHolder = new ViewHolder();

        final SubDistrict child = (SubDistrict) getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_sub_areas, null);
            viewHolder.cbBoxSub = (CheckBox) convertView.findViewById(R.id.cb_sub_area);

            viewHolder.tv_sub_district = (TextView) convertView.findViewById(R.id.tv_sub_district);
            // setFlags replaces the paint's existing flags with the underline flag alone.
            viewHolder.tv_sub_district.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.tv_sub_district.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.fragment_sub_districts_image, null);

                        WebView myWebView = (WebView) layout.findViewById(R.id.sub_districts_image);
                        // The image name is the first three characters of the shown sub-district
                        // text plus ".jpg", under the base URL's subareaimages folder, so the text
                        // needs at least three characters. For example, text "ABC Street" loads
                        // subareaimages/ABC.jpg. The captured holder's TextView is this row's own,
                        // so it reads the text the row shows at tap time.
                        myWebView.loadUrl
                                (ConstService.URL_BASEURL + "subareaimages/"
                                        + ((String) viewHolder.tv_sub_district.getText()).substring(0, 3) + ".jpg");
                        myWebView.getSettings().setBuiltInZoomControls(true);
                        myWebView.getSettings().setUseWideViewPort(true);
                        myWebView.getSettings().setLoadWithOverviewMode(true);

                        builder.setTitle(viewHolder.tv_sub_district.getText());
                        builder.setView(layout);

                        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                }

            });

            // Like the group listener, this one finds its model through the box's tag, which is
            // reset on every draw.
            viewHolder.cbBoxSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox checkBox = (CheckBox) v;
                    Log.e(TAG, "child checkbox status changed."+ checkBox.isChecked() + "code: " + checkBox.getTag());
                    // store the child selected status and remember its parent model
                    Discrict parentModel = null;
                    // Every sub-district with the matching code in any district gets the new
                    // state, and parentModel ends as the last district holding such a code. The
                    // tag is expected to match at least one sub-district so that parentModel is
                    // set for the steps below.
                    for (Discrict d : discricts) {
                        ArrayList<SubDistrict> subdists = d.getSubDistrictList();
                        for (SubDistrict subd: subdists) {

                            if (subd.getCode().equals(checkBox.getTag())) {
                                subd.setIsSelected(checkBox.isChecked());
                                parentModel = d;
                            }
                        }
                    }
                    // Unchecking deselects the district only when none of its sub-districts remain
                    // selected. For example, with three sub-districts of which one stays checked,
                    // the district stays checked.
                    if (!checkBox.isChecked()) {

                        int childSelectedCount = 0;
                        // clear the parent selection when no child remains selected
                        ArrayList<SubDistrict> subdists = parentModel.getSubDistrictList();
                        for (SubDistrict subd: subdists) {
                            if (subd.isSelected()) {
                                childSelectedCount++;
                            }
                        }

                        if (childSelectedCount == 0 ){
                            parentModel.setIsSelected(false);
                        }

                    } else {
                        // Checking any one sub-district marks its district as selected.
                        parentModel.setIsSelected(true);
                    }
                    notifyDataSetChanged();
                }
            });

            viewHolder.cbBoxSub.setTag(child.getCode());

            convertView.setTag(viewHolder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Retagging the recycled row's box points its listener at the sub-district now shown.
            holder.cbBoxSub.setTag(child.getCode());
        }
        final ViewHolder viewHolder1 = (ViewHolder) convertView.getTag();
        viewHolder1.tv_sub_district.setText(child.getText());
        viewHolder1.tv_sub_district.setTypeface(null, Typeface.BOLD);
        Log.e(TAG, "set child checkbox status ["+ child.isSelected() + "]. code: " + child.getCode());
        // Checked state always comes from the model, overriding what the recycled box last showed.
        viewHolder1.cbBoxSub.setChecked(child.isSelected());

        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class ViewHolder {
        public CheckBox cbBoxMain, cbBoxSub;
        public TextView tv_main_district, tv_sub_district;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Returns a map whose key and value are both districtCode_subCode, one entry per selected
     * sub-district inside a selected district. For example, district code K with sub-district 01
     * gives K_01. Repeated pairs collapse into one entry.
     */
    public Map<String, String> getDistrictsList() {
        Map<String, String> selectedDistrict = new HashMap<String, String>();

        // loop through all discricts objects from the discricts arraylist
        for (Discrict d : discricts) {

            // loop through all sub districts objects for each discrict object from above
            for (SubDistrict s: d.getSubDistrictList() ) {

                // Both flags are required, so a checked sub-district under an unchecked district
                // is left out.
                if (d.isSelected() && s.isSelected()) {
                    // pick out the selected district code and sub-district code
                    String key = d.getCode() + "_" + s.getCode();
                    String value = d.getCode() + "_" + s.getCode();
                    selectedDistrict.put(key, value);
                    Log.e(TAG, "Selected Dist and Subarea = " + key);
                }
            }

        }

        return selectedDistrict;
    }
}
