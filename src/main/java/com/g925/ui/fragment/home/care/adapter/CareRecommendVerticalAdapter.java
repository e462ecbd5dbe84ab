/*
 * Binds game entries to rows in a vertical list, showing the name, the count, the slogan, the
 * score, the gift and chat tags, and an icon with rounded corners. The adapter keeps the list it
 * was given, so convert can tell when it is binding the last row and hide that row's divider.
 */
package com.g925.ui.fragment.home.care.adapter;

import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.CareModel;

import java.util.List;

public class CareRecommendVerticalAdapter extends BaseQuickAdapter<CareModel.Data.GameBean.DataBean, BaseViewHolder> {
    /**
     * This is the same list that is passed to the base adapter. Its size decides which row counts
     * as the last one.
     */
    private List<CareModel.Data.GameBean.DataBean> mDatas;
    public CareRecommendVerticalAdapter(List<CareModel.Data.GameBean.DataBean> data) {
        super(R.layout.item_care_recommend_vertical_layout, data);
        this.mDatas = data;
    }

    @Override
    protected void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
    }

    @Override
    protected void convert(BaseViewHolder holder, CareModel.Data.GameBean.DataBean item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_number, item.getVirtual_num());
        holder.setText(R.id.tv_desc, item.getSlogan());
        // The score is joined to an empty string, so any value becomes text and a numeric 0 shows
        // as "0".
        holder.setText(R.id.tv_score, "" + item.getScore());
        // The gift tag shows only when gift_switch is exactly "1"; a missing one hides it.
        holder.setGone(R.id.tv_gift, !"1".equals(item.getGift_switch()));
        // The chat tag is hidden only for "2". Any other value, or none, shows it.
        holder.setGone(R.id.tv_chat, "2".equals(item.getChat_switch()));

        // The icon is loaded through the app's generated Glide entry point, with corners rounded
        // by 5 dp converted to pixels.
        GlideApp.with(getContext())
                .load(item.getIcon())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getContext().getResources().getDisplayMetrics())))
                .into((AppCompatImageView) holder.getView(R.id.iv_photo));
        // The divider under the last row is hidden. With 3 items, the row at position 2 matches 3
        // - 1.
        if (holder.getAdapterPosition() == mDatas.size() - 1) {
            holder.setGone(R.id.divider, true);
        }
    }
}
