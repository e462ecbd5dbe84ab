/*
 * Supplies the first row of the goods-detail list. When its holder is created, it builds a banner
 * adapter over three resource URIs and attaches it to the row's Banner view. Per-item binding is
 * left empty, so the banner never depends on the entity passed in.
 */
package com.g925.ui.fragment.shop.activity.entity;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.ui.fragment.shop.adapter.GoodsDetailBannerAdapter;
import com.youth.banner.Banner;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail-page item for view type 1. It shows an image banner fed from a fixed list of three of
 * the shop's sample pictures.
 */
public class BannerProvider extends BaseItemProvider<GoodsDetailMultiEntity> {

    private GoodsDetailBannerAdapter mBannerAdapter;
    private List<String> mList = new ArrayList<>();

    {
        // Each entry joins the package name and a drawable id into an android.resource URI, so
        // Glide can load it like any other image address.
        mList.add("android.resource://com.g925/" + R.drawable.shop_banner_1);
        mList.add("android.resource://com.g925/" + R.drawable.shop_banner_2);
        mList.add("android.resource://com.g925/" + R.drawable.shop_banner_3);
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        Banner banner = helper.getView(R.id.banner);
        mBannerAdapter = new GoodsDetailBannerAdapter(mList);
        // Auto-looping is off and position 0 is chosen before the adapter is set, so the banner
        // opens on the first picture.
        banner.isAutoLoop(false);
        banner.setCurrentItem(0);
        banner.setAdapter(mBannerAdapter);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, GoodsDetailMultiEntity data) {

    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_detail_banner_provider_layout;
    }
}
