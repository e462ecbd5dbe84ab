/*
 * Renders short label strings as tags, picking a text color and background by exact string match.
 */
package com.g925.ui.fragment.shop.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoodsLabelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GoodsLabelAdapter(@Nullable List<String> data) {
        super(R.layout.item_goods_label_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_label, item);
        // Matching uses equals, so it is exact and case-sensitive; a string that matches no branch
        // gets its text set but no color or background from this method.
        if ("新品".equals(item)) {
            helper.setTextColor(R.id.tv_label, getContext().getResources().getColor(R.color.white));
            helper.setBackgroundResource(R.id.tv_label, R.drawable.bg_goods_label_news);
        } else if ("正品保障".equals(item) || "15天退换".equals(item) || "7天退货".equals(item)) {
            helper.setTextColor(R.id.tv_label, getContext().getResources().getColor(R.color.FE3836));
            helper.setBackgroundResource(R.id.tv_label, R.drawable.bg_goods_label_quality);
        } else if ("推荐".equals(item)) {
            // The white-text labels differ only in their background drawable.
            helper.setTextColor(R.id.tv_label, getContext().getResources().getColor(R.color.white));
            helper.setBackgroundResource(R.id.tv_label, R.drawable.bg_goods_label_recommend);
        } else if ("热卖".equals(item)) {
            helper.setTextColor(R.id.tv_label, getContext().getResources().getColor(R.color.white));
            helper.setBackgroundResource(R.id.tv_label, R.drawable.bg_goods_label_hot);
        }
    }
}
