/*
 * Assembles the shop page list from the banner, header, news and recommend providers of the shop
 * entity package. Each row's type is chosen from its position alone.
 */
package com.g925.ui.fragment.shop.adapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.g925.ui.fragment.shop.entity.BannerProvider;
import com.g925.ui.fragment.shop.entity.HeaderProvider;
import com.g925.ui.fragment.shop.entity.NewsProvider;
import com.g925.ui.fragment.shop.entity.RecommendProvider;
import com.g925.ui.fragment.shop.entity.ShopMultiEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ShopFragmentAdapter extends BaseProviderMultiAdapter<ShopMultiEntity> {

    public ShopFragmentAdapter(@Nullable List<ShopMultiEntity> data) {
        super(data);
        addItemProvider(new BannerProvider());
        addItemProvider(new HeaderProvider());
        addItemProvider(new NewsProvider());
        addItemProvider(new RecommendProvider());
    }

    @Override
    protected int getItemType(@NotNull List<? extends ShopMultiEntity> data, int position) {
        // Positions 0 to 3 give types 1 to 4, and any later position gives -1. The providers' own
        // getItemViewType values decide which provider serves each type.
        if (position == 0) {
            return 1;
        } else if (1 == position) {
            return 2;
        } else if (2 == position) {
            return 3;
        } else if (3 == position) {
            return 4;
        }
        return -1;
    }
}
