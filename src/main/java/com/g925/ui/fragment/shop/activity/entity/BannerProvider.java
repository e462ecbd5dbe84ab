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
 * Detail-page item for view type 1. It shows an image banner fed from a fixed list of three image
 * URLs.
 */
public class BannerProvider extends BaseItemProvider<GoodsDetailMultiEntity> {

    private GoodsDetailBannerAdapter mBannerAdapter;
    private List<String> mList = new ArrayList<>();

    {
        mList.add("https://pic.downk.cc/item/5f05285114195aa594dd46e8.png");
        mList.add("https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=3238317745,514710292&fm=26&gp=0.jpg");
        mList.add("https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=1035415831,1465727770&fm=26&gp=0.jpg");
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder helper, int viewType) {
        super.onViewHolderCreated(helper, viewType);
        Banner banner = helper.getView(R.id.banner);
        // A new banner adapter is built for each created holder, and all of them share mList.
        // convert leaves the banner untouched.
        mBannerAdapter = new GoodsDetailBannerAdapter(mList);
        // With looping off, pages run in list order from the first to the last.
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
