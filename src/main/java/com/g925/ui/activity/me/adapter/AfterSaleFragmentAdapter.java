/*
 * Binds a list of strings to rows inflated from item_after_sale_layout; convert sets no views, so
 * each row shows the layout as inflated, whatever its string.
 */
package com.g925.ui.activity.me.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;

import java.util.List;

public class AfterSaleFragmentAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AfterSaleFragmentAdapter(List<String> data) {
        super(R.layout.item_after_sale_layout, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {

    }
}
