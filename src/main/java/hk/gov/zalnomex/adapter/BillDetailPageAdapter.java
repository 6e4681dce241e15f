/*
 * Supplies a pager with one detail page per bill; each page is a new fragment that receives its
 * bill through its argument bundle.
 */
package hk.gov.zalnomex.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hk.gov.zalnomex.fragment.BillDetailFragment;
import hk.gov.zalnomex.fragment.BillSummaryFragment;
import hk.gov.zalnomex.model.Bill;

import java.util.ArrayList;

public class BillDetailPageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Bill> bills;

    public BillDetailPageAdapter(FragmentManager fm, ArrayList<Bill> bills) {
        super(fm);
        this.bills = bills;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        // The bill is stored under the summary fragment's TAG key, so the detail fragment must
        // read its argument by that same key.
        bundle.putSerializable(BillSummaryFragment.TAG, bills.get(position));
        BillDetailFragment fragment = new BillDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every page as gone makes the pager drop and rebuild all pages after
        // notifyDataSetChanged, so changes to the bill list show up.
        return POSITION_NONE;
    }
}
