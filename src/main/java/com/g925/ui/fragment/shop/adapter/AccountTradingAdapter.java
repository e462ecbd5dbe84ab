/*
 * Binds one row per string into a layout with a description text and a nested horizontal label
 * strip. Each created row holder gets its own GoodsLabelAdapter over the same six fixed labels. So
 * every row shows identical labels, and only the description text varies with the item.
 */
package com.g925.ui.fragment.shop.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AccountTradingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private List<String> mList = new ArrayList<>();

    {
        // Each of these six strings matches a GoodsLabelAdapter branch, so every label gets a text
        // color and a background.
        mList.add("新品");
        mList.add("正品保障");
        mList.add("15天退换");
        mList.add("推荐");
        mList.add("7天退货");
        mList.add("热卖");
    }

    /**
     * Overwritten with each new row holder, so it refers only to the latest row's label adapter.
     */
    private GoodsLabelAdapter mAdapter;

    public AccountTradingAdapter(@Nullable List<String> data) {
        super(R.layout.item_account_trading_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder helper, int viewType) {
        super.onItemViewHolderCreated(helper, viewType);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(5),0));
        mAdapter = new GoodsLabelAdapter(mList);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_desc, item);
    }
}
