/*
 * Shows string items as fixed-width cards, each with its string as the description.
 */
package com.g925.ui.fragment.shop.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.welralia.util.screen.PixUtils;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ShopRecommendAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ShopRecommendAdapter(@Nullable List<String> data) {
        super(R.layout.item_item_shop_recommend_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder helper, int viewType) {
        super.onItemViewHolderCreated(helper, viewType);
        // Two items per screen width
        ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
        // On a 1080 px screen at 3 px per dp, 40 dp is 120 px, so each card is (1080 - 120) / 2 =
        // 480 px. The width is set once per created holder, not on each bind.
        params.width = (PixUtils.getScreenWidth() - PixUtils.dp2px(40)) / 2;
        helper.itemView.setLayoutParams(params);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_desc, item);
    }
}
