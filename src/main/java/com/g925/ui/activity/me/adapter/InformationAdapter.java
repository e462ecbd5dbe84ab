/*
 * Multi-type adapter whose item type picks the layout: types 0 and 1 share the text layout, 2 uses
 * the image layout and 3 the two-image layout. convert sets no views, so rows show their layouts
 * as inflated.
 */
package com.g925.ui.activity.me.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.activity.me.entity.InformationMultipleEntity;

import java.util.List;

public class InformationAdapter extends BaseMultiItemQuickAdapter<InformationMultipleEntity, BaseViewHolder> {

    public InformationAdapter(List<InformationMultipleEntity> data) {
        super(data);
        addItemType(0, R.layout.item_information_text_layout);
        addItemType(1, R.layout.item_information_text_layout);
        addItemType(2, R.layout.item_information_img_layout);
        addItemType(3, R.layout.item_information_img_img_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, InformationMultipleEntity item) {
        helper.getItemViewType();
    }

}
