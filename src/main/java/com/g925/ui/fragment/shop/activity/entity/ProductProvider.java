/*
 * Supplies the fourth row of the goods-detail list: a vertical nested list built once per created
 * holder from fifty identical placeholder strings, with item binding left empty.
 */
package com.g925.ui.fragment.shop.activity.entity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.adapter.ProductProviderAdapter;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProductProvider extends BaseItemProvider<GoodsDetailMultiEntity> {

    private ProductProviderAdapter mAdapter;
    private List<String> mList = new ArrayList<>();
    {
        // Fifty entries fix the nested list's length, since ProductProviderAdapter ignores each
        // string's value and shows the same picture.
        for (int i = 0; i < 50; i++) {
            mList.add("1111");
        }
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        // The layout manager must be in place for the RecyclerView to lay out any row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ProductProviderAdapter(mList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, GoodsDetailMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_product_parameter_provider_layout;
    }
}
