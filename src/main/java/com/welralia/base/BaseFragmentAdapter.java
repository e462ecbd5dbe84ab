/*
 * Pages of a ViewPager kept as fragments in the list mFragments, hosted by the given fragment's
 * child fragment manager. getCount reports the list's size and getItem returns the fragment at
 * that index, so page order is the list's order.
 */
package com.welralia.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager adapter over a fragment's child fragments, one page each.
 */
public class BaseFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();

    public BaseFragmentAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
