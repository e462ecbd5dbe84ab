/*
 * Shows each string in the list as one label, binding it to tv_label in the label item layout.
 */
package com.g925.ui.activity.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;

import java.util.List;

public class GameDetailLabelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GameDetailLabelAdapter(List<String> data) {
        super(R.layout.item_game_detail_label_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_label, item);
    }
}
