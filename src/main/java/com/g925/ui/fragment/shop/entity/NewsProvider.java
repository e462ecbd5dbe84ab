/*
 * Provides the shop's new-goods row. An instance initializer builds six sample names, and
 * onViewHolderCreated sets a horizontal list over them once per created holder, so convert has
 * nothing to bind.
 */
package com.g925.ui.fragment.shop.entity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.activity.GoodsDetailActivity;
import com.g925.ui.fragment.shop.adapter.NewsProviderAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop row of view type 3: a horizontal strip of new goods; a tap opens the goods' detail.
 */
public class NewsProvider extends BaseItemProvider<ShopMultiEntity> {

    /**
     * Shared by every holder this provider creates.
     */
    private List<String> mList = new ArrayList<>();

    {
        // Six sample names, numbered 1 to 6.
        for (int i = 1; i <= 6; i++) {
            mList.add("新品账号" + i);
        }
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        NewsProviderAdapter adapter = new NewsProviderAdapter(mList);
        adapter.setOnItemClickListener((a, view, position) ->
                GoodsDetailActivity.start(getContext(), String.valueOf(position + 1)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, ShopMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_news_provider;
    }
}
