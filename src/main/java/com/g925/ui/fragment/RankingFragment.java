/*
 * Shows a TabLayout over a ViewPager, with one tab and one BestSellerListFragment page for each
 * nav entry returned by a GET request, and a no-network screen with retry when the request fails.
 * The header offers a search box and a download icon. initLazyView registers both click targets
 * and the stub listener, and initLazyData sends the request at once, tagged with the fragment.
 * onSuccess or onError sets whether the pager or the empty screen is visible, and onFinish then
 * appends titles and pages to mList and mFragmentList and binds them to the pager through
 * PagerAdapter.
 */
package com.g925.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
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
import com.g925.ui.activity.search.SearchActivity;
import com.g925.ui.fragment.ranking.BestSellerListFragment;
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
 * 排行Tab
 */
public final class RankingFragment extends BaseLazyFragment<MainActivity> {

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
    @BindView(R.id.ll_search)
    LinearLayout mLlSearch;

    /**
     * The error screen is inflated from this stub on the first failure only. Later visibility
     * changes on the stub are passed on to the inflated view.
     */
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    private View mInflate;
    /**
     * Set by the listener from initListener, so onError inflates the stub once and reuses mInflate
     * afterwards.
     */
    private boolean isInflated;

    /**
     * Indexed together with mList: entry i of each comes from the same nav entry in onFinish.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Replaced by the response's list on success, which may be null; onFinish checks for null and
     * empty before building tabs.
     */
    private List<RankingListModel.NavInfoBean> mNavInfo = new ArrayList<>();

    private ArrayList<String> mList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranking_layout;
    }

    @Override
    protected void initView() {

    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // Handles the two views registered in initLazyView: the download icon and the search box.
        switch (view.getId()) {
            case R.id.iv_download:
                startActivity(DownloadCenterActivity.class);
                break;
            case R.id.ll_search:
                Intent intent = new Intent(getContext(), SearchActivity.class);
                // SDK_INT > 20 means API 21 or later, where shared-element transitions are
                // available. There mLlSearch is passed under the name "search", which links it to
                // a view with the same transition name in the started screen; older versions start
                // the screen without the animation.
                if (Build.VERSION.SDK_INT > 20) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), mLlSearch, "search");
                    ActivityCompat.startActivity(getContext(), intent, options.toBundle());
                } else {
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    private void initListener() {
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    /**
     * Gives the selected tab a bold TextView in color f75731 at the given size in sp.
     * onTabUnselected clears it, so the style follows the selection.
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
        // Both ids are sent to onClick, and the stub listener is in place before the request's
        // first error can arrive.
        setOnClickListener(R.id.ll_search, R.id.iv_download);
        initListener();
    }

    @Override
    protected void initLazyData() {
        // No site check comes first here, so the request goes out on every call; tag(this) marks
        // it as belonging to this fragment.
        OkGo.<BaseResponse<RankingListModel>>get(BaseURLHelper.convertURL("https://mobile.example/index/ranking/index")).tag(this)
                .execute(new JsonCallback<BaseResponse<RankingListModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<RankingListModel>> response) {
                        mNavInfo.clear();
                        RankingListModel body = response.body().data;
                        mNavInfo = body.getNav_info();

                        mViewPager.setVisibility(View.VISIBLE);
                        // GONE on a stub that was never inflated only hides it; after an earlier
                        // failure, it hides the inflated error screen.
                        mEmptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Response<BaseResponse<RankingListModel>> response) {
                        super.onError(response);
                        mViewPager.setVisibility(View.GONE);
                        // A second inflate of the same ViewStub is not allowed, so the view from
                        // the first failure is reused.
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
                                // Retries by sending the same request again; its callbacks then
                                // decide visibility and tabs as before.
                                initLazyData();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure. The nav entries are turned into titles
                        // and pages, so two entries give two tabs and an adapter count of 2.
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
                            // Rebuilds the tabs from the adapter's page titles and selects the
                            // current page, so the visible tabs follow mList.
                            mTabLayout.setupWithViewPager(mViewPager);
                            // Registered after the first tab is already selected, so that
                            // selection never reaches onTabSelected.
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
                            // Styles the initially selected first tab directly, and larger than
                            // later selections (17 sp against 15 sp).
                            defTabStyle(mTabLayout.getTabAt(0), 17);
                        }
                    }
                });
    }

    class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the page built in onFinish for this position instead of creating one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Same index as getItem, since titles and pages were added together.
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
