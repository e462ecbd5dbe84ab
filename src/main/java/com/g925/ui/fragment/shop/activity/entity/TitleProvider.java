/*
 * Supplies the second row of the goods-detail list: one horizontal line of three fixed service
 * labels, styled by GoodsLabelAdapter. The line is built when the holder is created, and nothing
 * is bound per item.
 */
package com.g925.ui.fragment.shop.activity.entity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.adapter.GoodsLabelAdapter;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TitleProvider extends BaseItemProvider<GoodsDetailMultiEntity> {

    private List<String> mList = new ArrayList<>();
    {
        // These strings must equal the texts GoodsLabelAdapter compares against, or a label gets
        // no color or background from it.
        mList.add("正品保障");
        mList.add("15天退换");
        mList.add("游戏公司直发");
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        // Horizontal scrolling is disabled, so the labels stay fixed inside the vertically
        // scrolling detail list and cannot be swiped sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Passes 13 dp, converted to pixels, as the third spacing argument; the other three are 0.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(13),0));
        recyclerView.setAdapter(new GoodsLabelAdapter(mList));
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, GoodsDetailMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_detail_title_provider_layout;
    }
}
