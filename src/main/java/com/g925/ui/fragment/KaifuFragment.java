/*
 * Shows a TabLayout over a ViewPager, with one tab and one BestSellerListFragment page for each
 * nav entry fetched from the server, and a no-network screen with a retry button when the fetch
 * fails. initLazyView starts a site check through BaseURLHelper and passes it a thread whose run
 * posts message 1011. The handler then marks the check done and calls initLazyData, which returns
 * early until that has happened. The request callbacks share mNavInfo, mList and mFragmentList:
 * onSuccess or onError decides what is visible, and onFinish turns the nav entries into the titles
 * and pages that PagerAdapter serves.
 */
package com.g925.ui.fragment;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.download.DownloadCenterActivity;
import com.g925.ui.fragment.kaifu.BestSellerListFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welralia.base.BaseFragmentAdapter;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.RankingListModel;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 开服Tab
 */
public final class KaifuFragment extends BaseLazyFragment<MainActivity> {
    @BindView(R.id.cl)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.appbarlayout)
    AppBarLayout mAppbarLayout;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tool_bg)
    ImageView mImage;

    /**
     * Placeholder for the no-network screen, inflated on the first failed request only. After
     * that, ViewStub.setVisibility is passed on to the inflated view, so showing or hiding the
     * stub shows or hides the error screen.
     */
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;

    /**
     * Set by the inflate listener wired in initListener. A ViewStub can be inflated once, so
     * onError inflates only while this is false and otherwise reuses mInflate.
     */
    private boolean isInflated;
    /**
     * The view the stub inflated, kept so that later errors can find the image and the retry
     * button again.
     */
    private View mInflate;

    /**
     * Filled in the same loop as mList in onFinish, so index i in both lists belongs to the same
     * nav entry and the adapter can read both by position.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Replaced by the response's own list in onSuccess, so it may become null; onFinish builds
     * tabs only when it is non-null and non-empty.
     */
    private List<RankingListModel.NavInfoBean> mNavInfo = new ArrayList<>();
    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the fragment. The 1011 message posted from the site-check thread is therefore handled there
     * rather than on the posting thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag must be set before initLazyData is called, because initLazyData returns at
            // once while it is false.
            if (msg.what == 1011) {
                mSiteChecked = true;
                initLazyData();// 数据加载
            }
        }
    };

    private ArrayList<String> mList = new ArrayList<>();
    /** Set once the site check is done: the data load waits for it, so the tabs load once. */
    private boolean mSiteChecked;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_kaifu_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {


    }

    /**
     * Handles only the download icon registered in initLazyView, which opens the download center.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_download:
                startActivity(DownloadCenterActivity.class);
                break;
        }
    }


    private void initListener() {
        // Registered in initLazyView, before any request answer can arrive, so the flag is already
        // being tracked by the first onError.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    /**
     * Replaces the tab's default view with a bold TextView in color f75731 at textSize sp, keeping
     * the tab's text. onTabUnselected removes that view again, so only the selected tab is styled
     * this way.
     */
    private void defTabStyle(TabLayout.Tab tab, int textSize) {
        //为我们的tablayout设置字体,通过自定义view改变tabLayout的tab的字体大小
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab_text, null);
        TextView tv_tab = inflate.findViewById(R.id.tv_tab);
        tv_tab.setText(tab.getText());
        tv_tab.setTextColor(getResources().getColor(R.color.f75731));
        tv_tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); //设置字体加粗
        tv_tab.setTextSize(textSize);
        tab.setCustomView(tv_tab);
    }


    @Override
    protected void initLazyView() {
        // Only starts the site check; the tab data load follows from the check's 1011 message, not
        // from this method.
        initBaseUrl();//配合域名
        initListener();
        setOnClickListener(R.id.iv_download);
    }

    private void initBaseUrl() {
        // The thread's run only posts message 1011, which leaves the request itself to the handler
        // on the fragment's thread.
        BaseURLHelper.checkSites(0, new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = "ok";
                msg.what = 1011;
                handler.sendMessage(msg);
            }
        }));
    }

    @Override
    protected void initLazyData() {
        // A call made before the site check has reported stops here; the handler's call after 1011
        // is the one that loads.
        if (!mSiteChecked) {
            return;
        }
        // The URL goes through BaseURLHelper.convertURL before use, and tag(this) lets onDestroy
        // cancel this call by fragment.
        OkGo.<BaseResponse<RankingListModel>>get(BaseURLHelper.convertURL("https://mobile.example/index/kaifu/index")).tag(this)
                .execute(new JsonCallback<BaseResponse<RankingListModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<RankingListModel>> response) {
                        mNavInfo.clear();
                        RankingListModel body = response.body().data;
                        mNavInfo = body.getNav_info();
                        mViewPager.setVisibility(View.VISIBLE);
                        // Setting GONE on a stub that was never inflated hides it without
                        // inflating it; after an earlier failure, it hides the error screen.
                        mEmptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Response<BaseResponse<RankingListModel>> response) {
                        super.onError(response);
                        mViewPager.setVisibility(View.GONE);
                        if (!isInflated) {
                            mInflate = mEmptyView.inflate();
                        }
                        ImageView iv_img = mInflate.findViewById(R.id.iv_img);
                        AppCompatTextView tv_go = mInflate.findViewById(R.id.tv_go);
                        tv_go.setText(getContext().getString(R.string.again_loading));
                        iv_img.setImageResource(R.mipmap.empty_no_net);

                        mEmptyView.setVisibility(View.VISIBLE);
                        tv_go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The site check is redone first; its 1011 message reloads.
                                initBaseUrl();
                            }
                        });

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either result. Titles and pages are appended to mList and
                        // mFragmentList; for example, three nav entries add three titles, three
                        // pages and three tabs.
                        if (mNavInfo != null && mNavInfo.size() > 0) {
                            for (RankingListModel.NavInfoBean bean : mNavInfo) {
                                mList.add(bean.getName());
                                mFragmentList.add(BestSellerListFragment.newInstance(bean.getRan_id()));
                            }
                            for (String s : mList) {
                                mTabLayout.addTab(mTabLayout.newTab().setText(s));
                            }
                        }
                        if (mTabLayout.getTabCount() > 0) {
                            mViewPager.setOffscreenPageLimit(0);
                            mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
                            // setupWithViewPager refills the TabLayout from the adapter's page
                            // titles and selects the current page, so the tabs shown follow mList
                            // order.
                            mTabLayout.setupWithViewPager(mViewPager);
                            // Added after the pager is bound, so this listener sees later tab
                            // changes but not the first tab's initial selection.
                            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    defTabStyle(tab, 15);
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    tab.setCustomView(null);
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                }
                            });
                            // The first tab was selected before the listener existed, so it gets
                            // its custom view here, at 17 sp rather than the 15 sp used for later
                            // selections.
                            defTabStyle(mTabLayout.getTabAt(0), 17);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the nav answer still due: it would build tabs on a detached fragment.
        OkGo.getInstance().cancelTag(this);
    }

    class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored in onFinish; no page is created here.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Valid for every position that getCount allows, since mList and mFragmentList grow
            // together.
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept instead of being destroyed
        }
    }

    class adapter extends BaseFragmentAdapter {

        public adapter(Fragment fm) {
            super(fm);
        }
    }
}
