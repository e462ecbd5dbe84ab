/*
 * Shows one string per row in tv_label of item_gift_label_layout; GiftCenterAdapter uses it as the
 * nested label list inside each gift row.
 */
package com.g925.ui.activity.me.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;

import java.util.List;

public class GiftLabelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public GiftLabelAdapter(List<String> data) {
        super(R.layout.item_gift_label_layout, data);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_label, item);
    }
}
