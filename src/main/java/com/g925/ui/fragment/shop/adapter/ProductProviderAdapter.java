/*
 * Binds each item to a row showing one fixed drawable. The item string is never read, so only the
 * list's length matters.
 */
package com.g925.ui.fragment.shop.adapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ProductProviderAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ProductProviderAdapter(@Nullable List<String> data) {
        super(R.layout.item_item_product_provider_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Passing the item view to Glide ties the request to that view's lifecycle.
        GlideApp.with(helper.itemView)
                .load(R.drawable.shop_banner_2)
                .into((AppCompatImageView) helper.getView(R.id.iv_photo));
    }

}
