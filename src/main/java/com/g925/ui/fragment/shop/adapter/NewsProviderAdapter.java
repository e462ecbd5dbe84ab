/*
 * Shows string items as fixed-width cards. Each card shows the item as its name and the same
 * rounded, center-cropped drawable as its picture.
 */
package com.g925.ui.fragment.shop.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.ui.fragment.ranking.adapter.GlideRoundTransformCenterCrop;
import com.welralia.util.screen.PixUtils;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public class NewsProviderAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public NewsProviderAdapter(@Nullable List<String> data) {
        super(R.layout.item_item_news_provider_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(BaseViewHolder helper, int viewType) {
        super.onItemViewHolderCreated(helper, viewType);
        // Three items per screen width
        ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
        // Set once per holder: on a 1080 px screen at 3 px per dp, 45 dp is 135 px, so each card
        // is (1080 - 135) / 3 = 315 px, with integer division dropping any remainder.
        params.width = (PixUtils.getScreenWidth() - PixUtils.dp2px(45)) / 3;
        helper.itemView.setLayoutParams(params);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
        // Center-crop is applied before the rounding transform, which is given the value 5.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideRoundTransformCenterCrop(5));
        GlideApp.with(helper.itemView)
                .load(R.drawable.shop_banner_1)
                .apply(options)
                .into((ImageView) helper.getView(R.id.iv_photo));
    }
}
