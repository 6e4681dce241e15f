/*
 * Binds WaterSuspension cases to list_water_suspension rows showing supply type, suspension type,
 * effective time, status and area. Three Boolean maps keyed by caseID drive the read icon, the
 * new-case icon and the enabled or disabled label. The constructor does not set these maps, so the
 * caller must set all three through the setters before getView runs. Each map needs an entry for
 * every shown caseID.
 */
package hk.gov.zalnomex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.gov.zalnomex.ccbs.activity.R;
import hk.gov.zalnomex.model.WaterSuspension;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 停水Adapter
 */
@SuppressLint("UseSparseArrays")
public class WaterSuspensionAdapter extends BaseAdapter {
	private ArrayList<WaterSuspension> waterSuspensions;
	private LayoutInflater layoutInflater;
	private HashMap<String, Boolean> isSelected;
	private HashMap<String, Boolean> isNew;
	private HashMap<String, Boolean> isEnable;
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param activity
	 * @param waterSuspensions
	 */
	public WaterSuspensionAdapter(Context context, Activity activity, ArrayList<WaterSuspension> waterSuspensions) {
		// The list is kept by reference, so the caller's edits appear after notifyDataSetChanged.
		this.waterSuspensions = waterSuspensions;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return waterSuspensions.size();
	}

	@Override
	public Object getItem(int position) {
		return waterSuspensions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated row looks up its eight child views; recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.list_water_suspension, null);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.emergency = (TextView) convertView.findViewById(R.id.em);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.salt = (TextView) convertView.findViewById(R.id.tv_salt);
			holder.area = (TextView) convertView.findViewById(R.id.tv_areas);
			holder.alert = (TextView) convertView.findViewById(R.id.tv_case);
			holder.read = (ImageView) convertView.findViewById(R.id.w_read);
			holder.isNewImg = (ImageView) convertView.findViewById(R.id.new_case);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.salt.setText(waterSuspensions.get(position).supplyType);
		holder.emergency.setText(waterSuspensions.get(position).suspensionType);
		holder.time.setText(waterSuspensions.get(position).effectiveTime);
		holder.status.setText(waterSuspensions.get(position).status);
		holder.area.setText(waterSuspensions.get(position).area);
		// A null map or a missing caseID key makes get return null, and unboxing that null throws.
		holder.read.setVisibility(getIsSelected().get(waterSuspensions.get(position).caseID) ? View.VISIBLE : View.GONE);
		// True shows the new-case icon and false hides it, with the same null rule as the read
		// icon.
		holder.isNewImg.setVisibility(getIsNew().get(waterSuspensions.get(position).caseID) ? View.VISIBLE : View.GONE);
		// setText with a resource id shows R.string.en when the case is enabled and R.string.den
		// otherwise.
		holder.alert.setText(getIsEnable().get(waterSuspensions.get(position).caseID) ? R.string.en :R.string.den );
		return convertView;
	}

	/**
	 * Holds one row's child views so rebinding a recycled row skips the lookups.
	 */
	public class ViewHolder {
		private TextView status;
		private TextView emergency;
		private TextView time;
		private TextView salt;
		private TextView area;
		private TextView alert;
		public ImageView read;
		public ImageView isNewImg;
	}

	/**
	 * The getters return the live maps, so changes made through them show on the next redraw.
	 */
	public HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map reference only; the list does not redraw by itself, so call
	 * notifyDataSetChanged afterwards.
	 */
	public void setIsSelected(HashMap<String, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public HashMap<String, Boolean> getIsNew() {
		return isNew;
	}

	public void setIsNew(HashMap<String, Boolean> isNew) {
		this.isNew = isNew;
	}
	public HashMap<String, Boolean> getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(HashMap<String, Boolean> isEnable) {
		this.isEnable = isEnable;
	}
}
