/*
 * Renders a titled row that splits the entity's games into two lists: the first two go in a
 * horizontal strip that cannot be scrolled, and the rest go in a vertical list beneath it. convert
 * does all the work on each bind and creates new lists, layout managers, adapters and listeners
 * every time, while onViewHolderCreated only defers to the parent. In both lists a tap opens the
 * game's detail screen when the user is logged in, or the login screen otherwise.
 */
package com.g925.ui.fragment.home.newgame.entity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.home.care.adapter.CareRecommendHorizontalAdapter;
import com.g925.ui.fragment.home.care.adapter.CareRecommendVerticalAdapter;
import com.g925.ui.fragment.home.care.entity.CareMultiEntity;
import com.hjq.toast.ToastUtils;
import com.welralia.net.model.CareModel;

import java.util.ArrayList;
import java.util.List;

public class RecentProvider extends BaseItemProvider<CareMultiEntity> {

    @Override
    public void onViewHolderCreated(BaseViewHolder holder, int viewType) {
        // Nothing is built once per holder here, unlike a provider that caches its strip, so every
        // bind replaces the nested adapters.
        super.onViewHolderCreated(holder, viewType);
    }

    @Override
    public void convert(BaseViewHolder helper, CareMultiEntity item) {
        GlideApp.with(getContext()).load(item.getGameBean().getNav().getNav_icon()).into((AppCompatImageView) helper.getView(R.id.iv_tv_title_icon));
        helper.setText(R.id.iv_tv_title_name, item.getGameBean().getNav().getNav_name());
        List<CareModel.Data.GameBean.DataBean> dataBeanList = item.getGameBean().getData();
        // The lists are created new on each bind, so the listeners below capture this bind's games
        // and not those of a recycled row.
        List<CareModel.Data.GameBean.DataBean> horizontalList = new ArrayList<>();
        List<CareModel.Data.GameBean.DataBean> verticalList = new ArrayList<>();
        // The first two games go to the horizontal list, the rest to the vertical one
        if (null != dataBeanList && dataBeanList.size() > 0) {
            for (int i = 0; i < dataBeanList.size(); i++) {
                horizontalList.add(dataBeanList.get(i));
                // Breaking after index 1 caps the strip at two games: lists of size 1, 2 and 5
                // give it 1, 2 and 2 games.
                if (1 == i) {
                    break;
                }
            }
            // Starting at index 2 means a 5-game list gives indices 2 to 4 to the vertical list,
            // while a list of 2 or fewer leaves it empty.
            for (int j = 2; j < dataBeanList.size(); j++) {
                verticalList.add(dataBeanList.get(j));
            }
        }
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        // As in the strip above, horizontal scrolling is disabled, so at most the two games fit
        // without swiping.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        CareRecommendHorizontalAdapter careRecommendHorizontalAdapter = new CareRecommendHorizontalAdapter(horizontalList);
        recyclerView.setAdapter(careRecommendHorizontalAdapter);

        // R.id.recycler is a separate view from R.id.recycler_view, and its default manager lays
        // the remaining games out vertically.
        RecyclerView verticalRecyclerView = helper.getView(R.id.recycler);
        LinearLayoutManager linearLayoutManagerInner = new LinearLayoutManager(getContext());
        verticalRecyclerView.setLayoutManager(linearLayoutManagerInner);
        CareRecommendVerticalAdapter careRecommendVerticalAdapter = new CareRecommendVerticalAdapter(verticalList);
        verticalRecyclerView.setAdapter(careRecommendVerticalAdapter);

        careRecommendHorizontalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, android.view.View view, int i) {
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else {
                    // horizontalList is the list captured for this bind, so positions match the
                    // horizontal adapter directly.
                    GameDetailActivity.start(getContext(), horizontalList.get(i).getId());
                }
            }
        });

        careRecommendVerticalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, android.view.View view, int i) {
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else {
                    // Vertical position i maps to dataBeanList index i + 2 because the vertical
                    // list starts at the third game, so tapping row 0 opens dataBeanList.get(2).
                    GameDetailActivity.start(getContext(), dataBeanList.get(i + 2).getId());
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The layout must contain both recycler and recycler_view along with the title views that
        // convert looks up.
        return R.layout.item_recent_provider_layout;
    }

    @Override
    public int getItemViewType() {
        // Entities whose item type resolves to RECENT are bound by this provider.
        return CareMultiEntity.RECENT;
    }
}
