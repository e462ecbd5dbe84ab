/*
 * Shows each recent game record as one row of item_recent_play_layout. Only the record's icon is
 * bound: Glide loads it into the row's circular image, and nothing else from the record is shown.
 */
package com.g925.ui.fragment.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.GameRecordModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RecentPlayAdapter extends BaseQuickAdapter<GameRecordModel,BaseViewHolder>{

    public RecentPlayAdapter(List<GameRecordModel> data) {
        super(R.layout.item_recent_play_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameRecordModel item) {
        CircleImageView ivPhoto = helper.getView(R.id.iv_photo);
        GlideApp.with(getContext()).load(item.getIcon()).into(ivPhoto);
    }
}
