/*
 * Home-tab fragment that loads a feed of game batches for one navigation id and shows them in a
 * RecyclerView with inline videos. newInstance stores the id in the arguments; initView reads it
 * back and wires the list, clicks and video handling. init posts the feed request on first load
 * and on pull-to-refresh, rebuilding mData, the list the adapter was created with. A per-row
 * change click re-requests just that row's games, and detail screens open only for logged-in
 * users, otherwise a toast is shown and the login screen is started.
 */
package com.g925.ui.fragment.home.care;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.jzvd.Jzvd;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.home.care.adapter.CareFragmentAdapter;
import com.g925.ui.fragment.home.care.entity.CareMultiEntity;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.CareModel;
import com.welralia.util.autoplay.AutoPlayUtils;
import com.welralia.util.net.NetWorkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-关注
 *
 */
public final class CareFragment extends BaseFragment<MainActivity> implements OnRefreshListener {

    private static final String NAV_ID = "nav_id";

    /**
     * The id travels in the arguments Bundle, so it survives the system recreating the fragment;
     * initView reads it back.
     */
    public static CareFragment newInstance(int nav_id) {
        Bundle bundle = new Bundle();
        bundle.putInt(NAV_ID, nav_id);
        CareFragment fragment = new CareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.iv_bg)
    AppCompatImageView mIvBg;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Navigation id sent with every feed request; it stays 0 if the fragment was created without
     * arguments.
     */
    private int nav_id;
    private int oldOffset;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_care_layout;
    }

    private CareFragmentAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    /**
     * Shared by the fragment and the adapter. The adapter is built on this instance, so the list
     * is cleared and refilled in place rather than replaced, and notify calls then redraw it.
     */
    private List<CareMultiEntity> mData = new ArrayList<>();

    @Override
    protected void initView() {
        if (getArguments() != null) {
            nav_id = getArguments().getInt(NAV_ID);
        }

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CareFragmentAdapter(mData);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
        // Child clicks are delivered only for views registered here; the listener below then
        // dispatches on the view id.
        mAdapter.addChildClickViewIds(R.id.ll_change, R.id.rl_look_detail, R.id.iv_game_cover);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.ll_change) {
                    changeItemData(position);
                } else if (view.getId() == R.id.rl_look_detail) {
                    if (!UserManager.getInstance().isLogin()) {
                        ToastUtils.show(getResources().getString(R.string.please_login_before_operation));
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                        return;
                    }
                    // A row with a game batch opens the first game in it; otherwise the row's
                    // banner id is used for the detail screen.
                    if (mData.get(position).getGameBean() != null) {
                        //游戏
                        GameDetailActivity.start(getContext(),mData.get(position).getGameBean().getData().get(0).getId());
                    }else{
                        //广告
                        GameDetailActivity.start(getContext(),mData.get(position).getBannerInfo().getId());
                    }
                } else if (view.getId() == R.id.iv_game_cover) {
                    if (!UserManager.getInstance().isLogin()) {
                        ToastUtils.show(getResources().getString(R.string.please_login_before_operation));
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                        return;
                    }
                    // A cover tap opens the first game of the row's batch.
                    GameDetailActivity.start(getContext(),mData.get(position).getGameBean().getData().get(0).getId());
                }
            }
        });
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When a row scrolls out, the player is released only if this row's source holds
                // the URL now playing and that player is not fullscreen, so a fullscreen video
                // keeps playing.
                Jzvd jzvd = view.findViewById(R.id.video_view);
                if (jzvd != null && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource != null) {
                    if (jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, AutoPlayUtils is passed the video view id and the first
                // and last visible positions.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AutoPlayUtils.onScrollPlayVideo(recyclerView, R.id.video_view, mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition());

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement passes the visible range and a 0.2f value to
                // AutoPlayUtils.onScrollReleaseAllVideos; purely horizontal scrolls are ignored.
                if (dy != 0) {
                    AutoPlayUtils.onScrollReleaseAllVideos(mLayoutManager.findFirstVisibleItemPosition(), mLayoutManager.findLastVisibleItemPosition(), 0.2f);
                }
            }
        });

    }

    /**
     * Reloads one item's game batch. The item is captured at click time, so the response writes to
     * that item, and redraws its row only if a refresh has not replaced the list meanwhile.
     */
    private void changeItemData(int position) {
        final CareMultiEntity row = mData.get(position);
        PostRequest<BaseResponse<List<CareModel.Data.GameBean.DataBean>>> request = OkGo.<BaseResponse<List<CareModel.Data.GameBean.DataBean>>>post(BaseURLHelper.convertURL("https://app.example/index/home/renewgames"))
                .tag(this);
        request.params("nav_id", mData.get(position).getGameBean().getNav().getNav_id())
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<List<CareModel.Data.GameBean.DataBean>>>() {

                    @Override
                    public void onSuccess(Response<BaseResponse<List<CareModel.Data.GameBean.DataBean>>> response) {
                        // Only the item's game data is swapped; the nav object used to build the
                        // request stays as it was.
                        row.getGameBean().setData(response.body().data);
                        int current = mData.indexOf(row);
                        if (current >= 0) {
                            mAdapter.notifyItemChanged(current);
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        init();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull-to-refresh simply repeats the initial load, and the spinner is stopped in
        // onFinish.
        init();
    }

    private void init() {
        PostRequest<BaseResponse<CareModel.Data>> request = OkGo.<BaseResponse<CareModel.Data>>post(BaseURLHelper.convertURL("https://app.example/index/home/navdata"))
                .tag(this);
        // The request may be answered first from OkGo's cache under a fixed key and then from the
        // network; cached entries expire after 5000 ms.
        request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey("first_cache_then_request")
                .cacheTime(5000)
                .params("nav_id", nav_id)
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<CareModel.Data>>() {

                    @Override
                    public void onSuccess(Response<BaseResponse<CareModel.Data>> response) {
                        // The list is cleared before refilling, so a response with no game entries
                        // leaves the feed empty; each GameBean becomes one row.
                        mData.clear();
                        CareModel.Data data = response.body().data;
                        if (data.getGame() != null) {
                            for (CareModel.Data.GameBean gameBean : data.getGame()) {
                                mData.add(new CareMultiEntity(gameBean));
                            }
                        }
                        // A full redraw is used because every row may have changed.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after success or failure. finishRefresh is called only
                        // when a pull-to-refresh is in progress, because the first load from
                        // initData has no refresh gesture to end.
                        if (RefreshState.Refreshing == mRefreshLayout.getState()) {
                            mRefreshLayout.finishRefresh();
                        }
                    }
                });


    }


}
