/*
 * Provides the shop's recommended-goods row. Ten sample names from an instance initializer fill a
 * two-column grid, which is set up once per created holder. A tap opens the goods detail with an
 * id derived from the item's position.
 */
package com.g925.ui.fragment.shop.entity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.activity.GoodsDetailActivity;
import com.g925.ui.fragment.shop.adapter.ShopRecommendAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop row of view type 4: recommended goods, two per row; a tap opens the goods' detail.
 */
public class RecommendProvider extends BaseItemProvider<ShopMultiEntity> {

    private List<String> mList = new ArrayList<>();

    {
        // Ten sample entries, which the two-column grid shows as five rows.
        for (int i = 1; i <= 10; i++) {
            mList.add("王者荣耀70级账号" + i);
        }
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Keeps the inner grid out of nested scrolling with the outer page list.
        recyclerView.setNestedScrollingEnabled(false);
        ShopRecommendAdapter adapter = new ShopRecommendAdapter(mList);
        adapter.setOnItemClickListener((a, view, position) ->
                GoodsDetailActivity.start(getContext(), String.valueOf(position + 1)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, ShopMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_recommend_provider;
    }
}
