/*
 * Provides the shop's banner row. onViewHolderCreated turns the drawable ids into resource strings
 * and hands them to the banner once per created holder. convert does nothing, since the row has no
 * per-item data.
 */
package com.g925.ui.fragment.shop.entity;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.adapter.ShopBannerAdapter;
import com.youth.banner.Banner;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop row of view type 1: a looping banner over the shop's own sample pictures.
 */
public class BannerProvider extends BaseItemProvider<ShopMultiEntity> {

    private static final int[] PICTURES = {R.drawable.shop_banner_1, R.drawable.shop_banner_2, R.drawable.shop_banner_3};

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        List<String> list = new ArrayList<>();
        for (int id : PICTURES) {
            list.add("android.resource://" + getContext().getPackageName() + "/" + id);
        }
        Banner banner = helper.getView(R.id.banner);
        banner.setAdapter(new ShopBannerAdapter(list));
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, ShopMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        // The multi-type adapter routes rows of item type 1 to this provider.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_banner_provider;
    }
}
