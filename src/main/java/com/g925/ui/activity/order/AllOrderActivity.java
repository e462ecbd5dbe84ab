/*
 * initData reads the tab titles from the string array order_tabs, makes one fragment per title,
 * and serves them through a pager adapter. setupWithViewPager then builds one tab per page, with
 * getPageTitle as its text. mTitle and mFragmentList keep the same order and length, so a position
 * picks the matching title and page.
 */
package com.g925.ui.activity.order;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.order.fragment.AllOrderFragment;
import com.google.android.material.tabs.TabLayout;
import com.welralia.base.BaseUIActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders: one tab per order state, each an AllOrderFragment of that state.
 */
public class AllOrderActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Built once and held here; getItem returns these instances rather than making new ones.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private String[] mTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_order;
    }

    @Override
    protected void initView() {
        mTvTitle.setText(R.string.order_title);
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        mTitle = getResources().getStringArray(R.array.order_tabs);
        for (String title : mTitle) {
            mFragmentList.add(AllOrderFragment.newInstance(title));
        }
        // FragmentStatePagerAdapter may destroy pages that are off screen and keep only their
        // saved state.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitle[position];
            }
        });
        // Called after the adapter is set, so the tabs are made from its pages and titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
