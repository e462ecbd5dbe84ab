/*
 * Assembles the goods-detail list from four providers and maps each adapter position straight to a
 * view type. The row kind therefore depends only on position, not on the entity's content.
 */
package com.g925.ui.fragment.shop.adapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.g925.ui.fragment.shop.activity.entity.BannerProvider;
import com.g925.ui.fragment.shop.activity.entity.GoodsDetailMultiEntity;
import com.g925.ui.fragment.shop.activity.entity.ParameterProvider;
import com.g925.ui.fragment.shop.activity.entity.ProductProvider;
import com.g925.ui.fragment.shop.activity.entity.TitleProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class GoodsDetailAdapter extends BaseProviderMultiAdapter<GoodsDetailMultiEntity> {

    public GoodsDetailAdapter(@Nullable List<GoodsDetailMultiEntity> data) {
        super(data);
        addItemProvider(new BannerProvider());
        addItemProvider(new TitleProvider());
        addItemProvider(new ParameterProvider());
        addItemProvider(new ProductProvider());
    }

    @Override
    protected int getItemType(@NotNull List<? extends GoodsDetailMultiEntity> data, int position) {
        // Positions 0 to 3 map to types 1 to 4, the values returned by BannerProvider,
        // TitleProvider, ParameterProvider and ProductProvider; any later position yields -1,
        // which none of them declares.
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
