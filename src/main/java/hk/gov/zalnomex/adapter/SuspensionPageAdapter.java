/*
 * Supplies a ViewPager with one WaterSuspensionFragment per WaterSusList entry. Each page receives
 * the whole list and its own position. It also receives three per-district flag maps (selected,
 * enabled, new), looked up by that entry's districtcode. POSITION_NONE makes every
 * notifyDataSetChanged rebuild all pages from the current list and maps.
 */
package hk.gov.zalnomex.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hk.gov.zalnomex.fragment.WaterSuspensionFragment;
import hk.gov.zalnomex.model.WaterSusList;

import java.util.ArrayList;
import java.util.HashMap;

public class SuspensionPageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<WaterSusList> waterSusLists;
    /**
     * Outer key is a districtcode; each inner map is handed to that district's page as is.
     */
    private HashMap<String, HashMap<String, Boolean>> isEnabled;
    private HashMap<String, HashMap<String, Boolean>> isSelected;
    private HashMap<String, HashMap<String, Boolean>> isNew;

    public SuspensionPageAdapter(FragmentManager fm, ArrayList<WaterSusList> waterSusLists,
                                 HashMap<String, HashMap<String, Boolean>> isSelected, HashMap<String, HashMap<String, Boolean>> isEnabled, HashMap<String, HashMap<String, Boolean>> isNew) {
        super(fm);
        this.waterSusLists = waterSusLists;
        this.isEnabled = isEnabled;
        this.isSelected = isSelected;
        this.isNew = isNew;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        String districtcode = waterSusLists.get(position).districtcode;
        // The whole list is sent, not one entry; the fragment is given its own index under
        // "position".
        bundle.putSerializable(WaterSuspensionFragment.TAG, waterSusLists);
        // If a district has no entry in a map, null is stored under that key.
        bundle.putSerializable("select", isSelected.get(districtcode));
        bundle.putSerializable("enable", isEnabled.get(districtcode));
        bundle.putSerializable("new", isNew.get(districtcode));
        bundle.putInt("position", position);
        WaterSuspensionFragment fragment = new WaterSuspensionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return waterSusLists.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
