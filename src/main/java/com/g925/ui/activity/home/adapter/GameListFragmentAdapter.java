/*
 * Binds rows of a game list: each AllGameModel.DataBean puts its name into a text view and loads
 * its icon through Glide into an image view with rounded corners.
 */
package com.g925.ui.activity.home.adapter;

import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.AllGameModel;

import java.util.List;

public class GameListFragmentAdapter extends BaseQuickAdapter<AllGameModel.DataBean, BaseViewHolder> {

    public GameListFragmentAdapter(List<AllGameModel.DataBean> data) {
        super(R.layout.item_game_list_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AllGameModel.DataBean item) {
        holder.setText(R.id.tv_name, item.getName());
        // The corner radius is 5dp converted to pixels for the current screen; at density 3.0 that
        // is 15 px, and the int cast drops any fraction.
        GlideApp.with(getContext()).load(item.getIcon())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics())))
                .into((AppCompatImageView) holder.getView(R.id.iv_photo));
    }
}
