/*
 * Supplies a ViewPager with one PaymentDetailFragment per Payment in the given list, handing each
 * payment to its fragment as a serializable argument. Because getItemPosition always returns
 * POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild every page from the
 * current list.
 */
package hk.gov.zalnomex.adapter;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hk.gov.zalnomex.fragment.PaymentDetailFragment;
import hk.gov.zalnomex.fragment.PaymentFragment;
import hk.gov.zalnomex.model.Payment;

import java.util.ArrayList;

/**
 * 付款项目清单适配器
 */
public class PaymentDetailPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, so the caller's later edits change both the page count and page contents
     * once the pager is notified.
     */
    private ArrayList<Payment> payment;

    public PaymentDetailPageAdapter(FragmentManager fm, ArrayList<Payment> payment) {
        super(fm);
        this.payment = payment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // The payment travels in the arguments bundle, which Android restores when it recreates
        // the fragment, unlike a constructor value.
        bundle.putSerializable(PaymentFragment.TAG, payment.get(position));
        Log.e("payA", "1");
        PaymentDetailFragment fragment = new PaymentDetailFragment();
        Log.e("payA", "2");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return payment.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every existing page as gone, so no stale fragment is kept at an old position after
        // the list changes.
        return POSITION_NONE;
    }

}
