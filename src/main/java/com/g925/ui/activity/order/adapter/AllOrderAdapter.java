/*
 * Binds each string in the list to the tv_label text of one row; AllOrderFragment supplies the
 * list and handles the row clicks.
 */
package com.g925.ui.activity.order.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;

import java.util.List;

public class AllOrderAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public AllOrderAdapter(List<String> data) {
        super(R.layout.item_all_order_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_label, item);
    }
}
