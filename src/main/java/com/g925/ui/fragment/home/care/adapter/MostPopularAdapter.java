/*
 * Binds popular games to cards in a horizontal list, each card half of the usable screen width.
 * The width is set on the item root once, when a holder is created. convert fills in the name, the
 * optional server time, a join-chat tag, the count, the slogan and a cover image with rounded
 * corners.
 */
package com.g925.ui.fragment.home.care.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.CareModel;
import com.welralia.util.screen.PixUtils;

import java.util.List;

public class MostPopularAdapter extends BaseQuickAdapter<CareModel.Data.GameBean.DataBean, BaseViewHolder> {
    public MostPopularAdapter(List<CareModel.Data.GameBean.DataBean> data) {
        super(R.layout.item_item_most_popular_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        // Unlike the horizontal recommend adapter, the width goes on the item view itself.
        // Example: a 1080 px screen less 40 dp (120 px) gives 960 px, so each card is 480 px wide.
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        int width = PixUtils.getScreenWidth() - PixUtils.dp2px(40);
        layoutParams.width = width / 2;
        viewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    protected void convert(BaseViewHolder holder, CareModel.Data.GameBean.DataBean item) {
        holder.setText(R.id.tv_name, item.getName());
        // The time icon is hidden when the server time is empty. The time text is filled in only
        // when the server time is present.
        holder.setVisible(R.id.iv_time, !TextUtils.isEmpty(item.getServer_time()));
        if(!TextUtils.isEmpty(item.getServer_time())){
            holder.setText(R.id.tv_time, getContext().getString(R.string.server_time) + item.getServer_time());
        }
        // The join-chat tag is visible only when chat_switch is exactly "1". Any other value, or
        // none, hides it.
        holder.setVisible(R.id.tv_join_chat, "1".equals(item.getChat_switch()));
        holder.setText(R.id.tv_number, String.valueOf(item.getVirtual_num()));
        holder.setText(R.id.tv_desc, item.getSlogan());

        // The cover comes from the banner image, with corners rounded by 5 dp converted to pixels
        // for the current screen.
        GlideApp.with(getContext())
                .load(item.getBanner())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getContext().getResources().getDisplayMetrics())))
                .into((ImageView) holder.getView(R.id.iv_cover));
    }
}
