/*
 * Feeds a ViewPager one ReminderDetailFragment per Reminder, each receiving its reminder in the
 * fragment arguments under ReminderFragment.TAG. Returning POSITION_NONE from getItemPosition
 * makes every notifyDataSetChanged rebuild all pages from the current list.
 */
package hk.gov.zalnomex.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hk.gov.zalnomex.fragment.ReminderDetailFragment;
import hk.gov.zalnomex.fragment.ReminderFragment;
import hk.gov.zalnomex.model.Reminder;

import java.util.ArrayList;

/**
 * 帐户提醒适配器
 */
public class ReminderDetailPageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Reminder> reminders;

    public ReminderDetailPageAdapter(FragmentManager fm, ArrayList<Reminder> reminders) {
        super(fm);
        this.reminders = reminders;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Arguments are restored when the state pager recreates a fragment, which is why the
        // reminder goes in the bundle.
        bundle.putSerializable(ReminderFragment.TAG, reminders.get(position));
        ReminderDetailFragment fragment = new ReminderDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
