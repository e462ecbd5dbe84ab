/*
 * Shows a two-tab screen that pairs a TabLayout with a ViewPager holding AfterSaleFragment and
 * AfterSaleRecordFragment. initData builds the tabs, fragments and adapter, links tabs to pager,
 * then styles the selected tab with a bold white custom TextView. Unselected tabs drop the custom
 * view and return to default rendering. The inner PagerAdapter serves pages from mFragmentList and
 * titles from mTitle by the same index, so both must keep the same length and order.
 */
package com.g925.ui.activity.me;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.me.fragment.AfterSaleFragment;
import com.g925.ui.activity.me.fragment.AfterSaleRecordFragment;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;

import java.util.ArrayList;
import java.util.List;

public class RefundActivity extends BaseUIActivity {

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    private String[] mTitle;
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .statusBarView(R.id.view)
                .navigationBarColor(R.color.transparent)
                .init();
        setOnClickListener(R.id.iv_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void initData() {
        // Two titles, used for the tabs, the fragments' arguments and the pager's page titles, by
        // index 0 and 1.
        mTitle = new String[]{"\u552e\u540e\u7533\u8bf7", "\u7533\u8bf7\u8bb0\u5f55"};
        for (int i = 0; i < mTitle.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitle[i]));
        }

        mFragmentList.add(AfterSaleFragment.newInstance(mTitle[0]));
        mFragmentList.add(AfterSaleRecordFragment.newInstance(mTitle[1]));

        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(new RefundActivity.PagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager removes the tabs added above and rebuilds them from getPageTitle, so
        // the visible text comes from mTitle through the adapter.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab the user selects is styled at 15sp, while the first tab starts at 17sp
                // below.
                defTabStyle(tab,15);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Removing the custom view restores the tab's default text and style.
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first tab is already selected when the listener is added, so no callback fires for
        // it and it is styled directly.
        defTabStyle(mTabLayout.getTabAt(0),17);
    }

    /**
     * Inflates layout_tab_text without a parent, copies the tab's text, makes it white and bold at
     * textSize sp, and installs the TextView as the tab's custom view.
     */
    private void defTabStyle(TabLayout.Tab tab,int textSize) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab_text, null);
        TextView textView = view.findViewById(R.id.tv_tab);
        textView.setText(tab.getText());
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(textSize);
        tab.setCustomView(textView);
    }

    /**
     * An inner, non-static class, so it reads the activity's mFragmentList and mTitle directly.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the fragment instances built in initData rather than creating new ones.
            return mFragmentList.get(pos);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitle[position];
        }

        // Pages are never destroyed; the fragments stay alive.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
