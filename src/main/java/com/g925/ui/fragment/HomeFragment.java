/*
 * Home screen fragment. A header holds the message, download, all-games and search shortcuts above
 * a tab strip and a view pager whose pages come from the server. initData fetches the nav list. On
 * success the list is stored in mNavInfo. On error the pager is hidden and a retry view, inflated
 * once from a ViewStub, is shown. onFinish runs after either outcome: it rebuilds the tab titles,
 * the page fragments and the tab entities from mNavInfo, then links tab selection and page
 * selection to each other. mList and mFragmentList share indices, so the title at each position
 * belongs to the page at that position.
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
import com.g925.ui.activity.home.AllGameActivity;
import com.g925.ui.activity.home.detail.entity.TabEntity;
import com.g925.ui.activity.me.InformationActivity;
import com.g925.ui.activity.search.SearchActivity;
import com.g925.ui.fragment.home.newcare.NewCareFragment;
import com.g925.ui.fragment.home.newgame.NewGameFragment;
import com.g925.ui.fragment.home.tools.ToolsFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.welralia.base.BaseFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.CareModel;
import com.welralia.ui.tablayout.common.CommonTabLayout;
import com.welralia.ui.tablayout.common.listener.CustomTabEntity;
import com.welralia.ui.tablayout.common.listener.OnTabSelectListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:首页fragment
 */
public final class HomeFragment extends BaseFragment<MainActivity> {

    @BindView(R.id.appbarlayout)
    AppBarLayout mAppbarLayout;
    @BindView(R.id.iv_message)
    ImageView mIvMessage;
    @BindView(R.id.ll_search)
    LinearLayout mLlSearch;
    @BindView(R.id.tabLayout)
    CommonTabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.cl)
    CoordinatorLayout mCoordinatorLayout;
    /**
     * Inflated lazily on the first load error. A ViewStub can be inflated only once, because it
     * leaves its parent when it inflates. isInflated and mInflate let later errors reuse the views
     * that were already inflated.
     */
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;

    /**
     * mList holds the tab titles and mFragmentList holds the page for each one at the same index.
     * PagerAdapter reads both by position.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private View mInflate;
    private boolean isInflated = false;
    private List<String> mList = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_layout;
    }

    @Override
    protected void initView() {
        initListener();
        setOnClickListener(R.id.iv_message, R.id.iv_download, R.id.iv_all_game, R.id.ll_search);
    }

    public void setStatusBar(Fragment fragment) {
        // Uses mCoordinatorLayout, so it has to be called after the views are bound. titleBar lets
        // the library offset that layout for the status bar, and the header's yellow colour and
        // dark icons carry up into the bar.
        ImmersionBar.with(fragment)
                .titleBar(mCoordinatorLayout)
                .statusBarColor(R.color.yellow)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_message) {
            //消息中心
            startActivity(InformationActivity.class);
        } else if (id == R.id.iv_download) {
            //下载中心
            startActivity(DownloadCenterActivity.class);
        } else if (id == R.id.iv_all_game) {
            //全部游戏
            startActivity(AllGameActivity.class);
        } else if (id == R.id.ll_search) {
            //搜索框
            Intent intent = new Intent(getContext(), SearchActivity.class);
            // The shared-element transition needs API 21 or later (SDK_INT above 20). The search
            // box is shared under the name "search", and the view in SearchActivity must use that
            // same transition name for the animation to link the two.
            if (Build.VERSION.SDK_INT > 20) {
                ActivityOptionsCompat compat = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(this.getActivity(), mLlSearch
                                , "search");
                ActivityCompat.startActivity(getContext(), intent, compat.toBundle());
            } else {
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Records that the stub has been inflated, so onError inflates it only once across
        // repeated retries.
        mEmptyView.setOnInflateListener((viewStub, view) -> isInflated = true);
    }

    @Override
    protected void initData() {
        // The retry button calls this method again, so each retry reruns the whole request and the
        // tab rebuild.
        OkGo.<BaseResponse<CareModel>>get(BaseURLHelper.convertURL("https://app.example/index/home/index"))
                .tag(this)
                .execute(new JsonCallback<BaseResponse<CareModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CareModel>> response) {
                        CareModel model = response.body().data;
                        // Only stores the nav list. Building the tabs is left to onFinish, which
                        // runs after success and after error.
                        mNavInfo = model.getNav_info();
                        mViewPager.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Response<BaseResponse<CareModel>> response) {
                        super.onError(response);
                        mViewPager.setVisibility(View.GONE);
                        if (!isInflated) {
                            // Only the first failure inflates the stub. Later failures reuse
                            // mInflate, set its text and image again, and show it.
                            mInflate = mEmptyView.inflate();
                        }
                        ImageView imageView = mInflate.findViewById(R.id.iv_img);
                        AppCompatTextView textView = mInflate.findViewById(R.id.tv_go);
                        textView.setText(getString(R.string.again_loading));
                        imageView.setImageResource(R.mipmap.empty_no_net);
                        //设置空view显示
                        mEmptyView.setVisibility(View.VISIBLE);
                        //点击重新加载
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retrying reruns the full request. If that request succeeds,
                                // onSuccess shows the pager and hides the empty view again.
                                initData();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        //获取tab标题和fragment
                        mList.clear();
                        mFragmentList.clear();
                        mTabEntities.clear();
                        if (mNavInfo != null && mNavInfo.size() > 0) {
                            for (CareModel.NavInfoBean navInfoBean : mNavInfo) {
                                mList.add(navInfoBean.getName());
                                //判断 nav_id 分别加载不同的 fragment
                                switch (navInfoBean.getNav_id()) {
                                    case 1:
                                        mFragmentList.add(NewCareFragment.newInstance(navInfoBean.getNav_id()));
                                        break;
                                    case 2:
                                        //工具
                                        mFragmentList.add(ToolsFragment.newInstance(navInfoBean.getNav_id()));
                                        break;
                                    default:
                                        //游戏
                                        mFragmentList.add(NewGameFragment.newInstance(navInfoBean.getNav_id()));
                                        break;
                                }
                            }
                        }
                        //添加 tablayout 内容
                        for (String title : mList) {
                            // Every tab uses the same icon for its selected and unselected states,
                            // so only the title tells tabs apart.
                            mTabEntities.add(new TabEntity(title, R.mipmap.icon_share, R.mipmap.icon_share));
                        }
                        // With an empty or null nav list, no tab data, listeners or adapter are
                        // set in this pass.
                        if (mTabEntities.size() > 0) {
                            mTabLayout.setTabData(mTabEntities);
                            //tablayout切换监听
                            mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                                @Override
                                public void onTabSelect(int position) {
                                    mViewPager.setCurrentItem(position);
                                }

                                @Override
                                public void onTabReselect(int position) {
                                }
                            });
                            // A new adapter is built from the freshly filled lists. The tab
                            // listener above and the page listener below keep the strip and the
                            // pager on the same index in both directions.
                            mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
                            //viewpager监听
                            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {
                                }

                                @Override
                                public void onPageSelected(int i) {
                                    mTabLayout.setCurrentTab(i);
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {
                                }
                            });
                        }
                    }
                });


    }

    /**
     * 默认Tab样式
     */
    private void defTabStyle(TabLayout.Tab tab, int size) {
        // Swaps the tab's view for a text view inflated from layout_tab_text that carries the
        // tab's text in bold with the f75731 colour. The int size goes to setTextSize, which reads
        // it as sp.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.layout_tab_text, null);
        TextView tv_tab = rootView.findViewById(R.id.tv_tab);
        tv_tab.setText(tab.getText());
        tv_tab.setTextColor(getResources().getColor(R.color.f75731));
        tv_tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_tab.setTextSize(size);
        tab.setCustomView(tv_tab);
    }


    /**
     * Holds the last nav list from a successful response. Failed reloads keep it, and onFinish
     * reads it to rebuild the tabs.
     */
    private List<CareModel.NavInfoBean> mNavInfo;

    /***
     * 描述：适配器
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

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
            return mList.get(position);
        }
    }

}
