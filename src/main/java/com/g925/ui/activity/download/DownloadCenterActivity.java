/*
 * Hosts three tabbed pages for recent play, running downloads and download records, plus a title
 * button that toggles edit mode for them. initData builds the titles, tabs and fragments in the
 * same order and binds them through an inner adapter that serves those prebuilt fragments. Tapping
 * edit flips the flag, relabels the button and posts an EventBus event; the pages read the mode
 * back through isEdit(). The selected tab gets a bold custom text view, and a deselected tab drops
 * it.
 */
package com.g925.ui.activity.download;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.g925.R;
import com.g925.ui.activity.download.adapter.DownloadEditEvent;
import com.g925.ui.activity.download.fragment.DownloadRecordFragment;
import com.g925.ui.activity.download.fragment.DownloadRunningFragment;
import com.g925.ui.activity.download.fragment.RecentPlayFragment;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseUIActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadCenterActivity extends BaseUIActivity {

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.tv_edit)
    AppCompatTextView mTvEdit;

    /**
     * Prebuilt pages, in the same order as mTitle and the tabs.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Set in initData; getPageTitle reads it, so it must exist before the adapter is attached.
     */
    private String[] mTitle;
    private boolean isEdit = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_center_layout;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        setOnClickListener(R.id.iv_back, R.id.tv_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                isEdit = !isEdit;
                if (isEdit) {
                    mTvEdit.setText(R.string.cancel);
                } else {
                    mTvEdit.setText(R.string.edit);
                }
                // Each page then takes the state from isEdit(), as it does when first shown.
                EventBus.getDefault().post(new DownloadEditEvent());
                break;
        }
    }

    /**
     * Whether the pages are in edit mode (the title reads cancel).
     */
    public boolean isEdit() {
        return isEdit;
    }

    @Override
    protected void initData() {
        // Titles are resolved from resources once, and index 1 is also passed to the
        // running-downloads page.
        mTitle = new String[]{
                getResources().getString(R.string.recent_play),
                getResources().getString(R.string.download_running),
                getResources().getString(R.string.download_record)
        };

        for (int i = 0; i < mTitle.length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab().setText(mTitle[i]);
            mTabLayout.addTab(tab);
        }
        mFragmentList.add(new RecentPlayFragment());
        mFragmentList.add(DownloadRunningFragment.newInstance(mTitle[1]));
        mFragmentList.add(new DownloadRecordFragment());

        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still created ahead
        // of time.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // The tabs then take their text from getPageTitle, which follows the fragment order.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                defTabStyle(tab, 15);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Removing the custom view returns the tab to TabLayout's default text style.
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first tab is styled directly at 17sp, while tabs selected later use 15sp.
        defTabStyle(mTabLayout.getTabAt(0),17);
    }

    /**
     * Replaces the tab's label with a bold text view in the f75731 colour resource, copying the
     * tab's own text; setTextSize here is in sp.
     */
    private void defTabStyle(TabLayout.Tab tab,int textSize) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab_text, null);
        TextView tvTab = inflate.findViewById(R.id.tv_tab);
        tvTab.setText(tab.getText());
        tvTab.setTextColor(getResources().getColor(R.color.f75731));
        tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTab.setTextSize(textSize);
        tab.setCustomView(tvTab);
    }

    class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position, never a new one.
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
