/*
 * Shows one home tab's game rows, keyed by a nav id passed in arguments, with pull-to-refresh.
 * Each refresh posts the nav id and device IP, rebuilds mList from the reply's game groups and
 * redraws the list. On error, the list is replaced by an empty page inflated from a ViewStub,
 * whose button retries the load. Inside a row, the change control reloads only that row's games,
 * and the detail control opens the first game of the row.
 */
package com.g925.ui.fragment.home.newgame;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.fragment.home.care.entity.CareMultiEntity;
import com.g925.ui.fragment.home.newgame.adapter.NewGameFragmentAdapter;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.CareModel;
import com.welralia.util.net.NetWorkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class NewGameFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;

    private View mInflate;//空页面显示

    private static final String NAV_ID = "nav_id";
    private NewGameFragmentAdapter mAdapter;
    private List<CareMultiEntity> mList = new ArrayList<>();
    private int nav_id;
    private boolean isInflated = false;//用于检测空页面是否加载

    /**
     * The nav id travels in the arguments bundle, which Android restores with the fragment, and is
     * read back in initLazyView.
     */
    public static NewGameFragment newInstance(int nav_id) {
        Bundle args = new Bundle();
        args.putInt(NAV_ID, nav_id);
        NewGameFragment fragment = new NewGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty; views are set up in initLazyView.
     */
    @Override
    protected void initView() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        init();
    }

    private void init() {
        OkGo.<BaseResponse<CareModel.Data>>post(BaseURLHelper.convertURL("https://api.example/index/home/navdata"))
                .tag(this)
                .params("nav_id", nav_id)
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<CareModel.Data>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CareModel.Data>> response) {
                        // Rebuilds mList, the list handed to the adapter at creation, and shows
                        // the list again in case an earlier error hid it.
                        mList.clear();
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        // Each game group in the reply becomes one row.
                        List<CareModel.Data.GameBean> gameList = response.body().data.getGame();
                        for (int i = 0; i < gameList.size(); i++) {
                            mList.add(new CareMultiEntity(gameList.get(i)));
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<BaseResponse<CareModel.Data>> response) {
                        super.onError(response);
                        mRefreshLayout.setVisibility(View.GONE);
                        // A ViewStub can be inflated only once, so later errors reuse the view
                        // kept in mInflate.
                        if (!isInflated) {
                            mInflate = mEmptyView.inflate();
                        }
                        // The retry text and the no-network image are set again on each error.
                        ImageView imageView = mInflate.findViewById(R.id.iv_img);
                        AppCompatTextView appCompatTextView = mInflate.findViewById(R.id.tv_go);
                        appCompatTextView.setText(getResources().getString(R.string.again_loading));
                        imageView.setImageResource(R.mipmap.empty_no_net);
                        mEmptyView.setVisibility(View.VISIBLE);
                        appCompatTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                init();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after success or error alike, so the refresh spinner
                        // always stops.
                        mRefreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_game_layout;
    }

    @Override
    protected void initLazyView() {
        // Without arguments nav_id stays 0.
        if (getArguments() != null) {
            nav_id = getArguments().getInt(NAV_ID);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new NewGameFragmentAdapter(mList);
        // With no item animator, row changes such as a new batch from changeItemData redraw
        // without an animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        // Child clicks are reported only for views whose ids are registered here.
        mAdapter.addChildClickViewIds(R.id.ll_change, R.id.rl_look_detail);
        //每一个条目中子控件点击事件的效果
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.ll_change) {
                    changeItemData(position);
                } else if (view.getId() == R.id.rl_look_detail) {
                    List<CareMultiEntity> data = adapter.getData();
                    // Opens the row's first game, so a row with an empty game list would throw
                    // here.
                    GameDetailActivity.start(getContext(), data.get(position).getGameBean().getData().get(0).getId());
                }
            }
        });
        // Records the first inflation so onError does not inflate the stub again.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    //换一批操作
    private void changeItemData(int position) {
        // Reloads only the games of the row at position. The row itself is captured now: a refresh
        // before the reply rebuilds the list, and then the reply redraws nothing.
        final CareMultiEntity row = mList.get(position);
        // The request uses the nav id of this row, not the tab's nav_id.
        OkGo.<BaseResponse<List<CareModel.Data.GameBean.DataBean>>>post(BaseURLHelper.convertURL("https://api.example/index/home/renewgames"))
                .tag(this)
                .params("nav_id", mList.get(position).getGameBean().getNav().getNav_id())
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<List<CareModel.Data.GameBean.DataBean>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<CareModel.Data.GameBean.DataBean>>> response) {
                        // Replaces the row's games in place; the row object stays in mList.
                        row.getGameBean().setData(response.body().data);
                        // Looks the row up again by identity because its index may have changed
                        // since the click.
                        int current = mList.indexOf(row);
                        if (current >= 0) {
                            mAdapter.notifyItemChanged(current);
                        }
                    }
                });

    }

    /**
     * Left empty; the data load is started by the refresh in initLazyView.
     */
    @Override
    protected void initLazyData() {

    }
}
