/*
 * Loads the games of one category, chosen by the nav id given to newInstance, and shows them in a
 * three-column grid under a cover image taken from the first game's banner. initLazyView sets up
 * the grid and the tap handler, and initLazyData sends the request whose answer is appended to
 * mList. Tapping a game opens its detail screen for a logged-in user and the login screen
 * otherwise. Requests carry this fragment as their tag, which onDestroyView uses to cancel them.
 */
package com.g925.ui.activity.home.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.home.AllGameActivity;
import com.g925.ui.activity.home.adapter.GameListFragmentAdapter;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.AllGameModel;
import com.welralia.net.model.BaseResponse;
import com.welralia.util.net.NetWorkUtils;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class GameListFragment extends BaseLazyFragment<AllGameActivity> {

    private static final String NAV_ID = "nav_id";

    @BindView(R.id.iv_cover)
    AppCompatImageView mIvCover;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private int navId;

    private GameListFragmentAdapter mAdapter;

    private List<AllGameModel.DataBean> mList = new ArrayList<>();

    public GameListFragment() {
        //required
    }

    public static GameListFragment newInstance(int navId) {
        Bundle args = new Bundle();
        args.putInt(NAV_ID, navId);
        GameListFragment fragment = new GameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_list_layout;
    }

    @Override
    protected void initLazyView() {
        if (getArguments() != null) {
            // Without arguments navId stays 0, and that value is sent as nav_id.
            navId = getArguments().getInt(NAV_ID);
        }

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(37), PixUtils.dp2px(20)));
        mAdapter = new GameListFragmentAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // mAdapter.getData is the same mList the adapter was built over, so position indexes
            // straight into it.
            List<AllGameModel.DataBean> list = mAdapter.getData();
            // A logged-out user gets a toast and the login screen, and the return keeps the detail
            // screen from opening.
            if (!(UserManager.getInstance().isLogin())){
                ToastUtils.show(getResources().getString(R.string.please_login_before_operation));
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
                return;
            }

            GameDetailActivity.start(getContext(), list.get(position).getId());
        });

    }

    @Override
    protected void initView() {
        //required
    }

    @Override
    protected void initData() {
        //required
    }

    @Override
    protected void initLazyData() {
        getData();
    }

    private void getData() {
        // Posts the category id and the device IP address from NetWorkUtils.
        OkGo.<BaseResponse<List<AllGameModel.DataBean>>>post(BaseURLHelper.convertURL("https://api.example/index/home/typegames"))
                .tag(this)
                .params("nav_id", navId)
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<List<AllGameModel.DataBean>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<AllGameModel.DataBean>>> response) {
                        List<AllGameModel.DataBean> data = response.body().data;
                        // A null or empty answer leaves the cover and the grid as they were.
                        if (data != null && data.size()>0){
                            GlideApp.with(getContext()).load(data.get(0).getBanner()).into(mIvCover);
                            // mList is not cleared first, so each successful call adds its games
                            // after those already there.
                            mList.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling by tag drops requests still in flight, whose callbacks would otherwise write
        // to views that no longer exist.
        OkGo.getInstance().cancelTag(this);
    }
}
