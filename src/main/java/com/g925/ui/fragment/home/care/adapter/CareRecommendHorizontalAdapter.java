/*
 * Binds game entries to cards in a horizontal list, each card sized to half of the usable screen
 * width. The card width is set once when a holder is created. convert then fills in the name, the
 * server time, the slogan, the virtual count and a cover image with rounded corners.
 */
package com.g925.ui.fragment.home.care.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.welralia.net.model.CareModel;
import com.welralia.util.screen.PixUtils;

import java.util.List;

public class CareRecommendHorizontalAdapter extends BaseQuickAdapter<CareModel.Data.GameBean.DataBean, BaseViewHolder> {
    public CareRecommendHorizontalAdapter(List<CareModel.Data.GameBean.DataBean> data) {
        super(R.layout.item_care_recommend_horizontal_layout, data);
    }

    @Override
    protected void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
        super.onItemViewHolderCreated(viewHolder, viewType);
        ViewGroup.LayoutParams layoutParams = viewHolder.getView(R.id.cl_root).getLayoutParams();
        // The 40 dp taken off the screen width is left as margin. Example: on a 1080 px screen
        // where 40 dp is 120 px, 960 px remains and each card is 480 px wide, so two cards fit
        // side by side.
        int width = PixUtils.getScreenWidth() - PixUtils.dp2px(40);
        layoutParams.width = width / 2;
        viewHolder.getView(R.id.cl_root).setLayoutParams(layoutParams);
    }

    @Override
    protected void convert(BaseViewHolder holder, CareModel.Data.GameBean.DataBean item) {
        holder.setText(R.id.tv_name, item.getName());
        // The time icon and the time text both depend on the server time. When it is empty the
        // icon is hidden and the text is not set.
        holder.setVisible(R.id.iv_time, !TextUtils.isEmpty(item.getServer_time()));
        if(!TextUtils.isEmpty(item.getServer_time())){
            holder.setText(R.id.tv_time, getContext().getString(R.string.server_time) + item.getServer_time());
        }
        holder.setText(R.id.tv_desc, item.getSlogan());
        holder.setText(R.id.tv_number, String.valueOf(item.getVirtual_num()));

        // Five dp is turned into pixels for the current screen, so the corner radius looks the
        // same on every screen density.
        Glide.with(getContext())
                .load(item.getBanner())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getContext().getResources().getDisplayMetrics())))
                .into((ImageView) holder.getView(R.id.iv_cover));
    }
}
