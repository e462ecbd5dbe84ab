/*
 * Binds a list of strings to rows inflated from item_after_sale_record_layout; convert sets no
 * views, so each row shows that layout unchanged, whatever its string.
 */
package com.g925.ui.activity.me.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;

import java.util.List;

public class AfterSaleRecordFragmentAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AfterSaleRecordFragmentAdapter(List<String> data) {
        super(R.layout.item_after_sale_record_layout, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {

    }
}
