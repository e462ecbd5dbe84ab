/*
 * Fills a media strip on a game detail screen that mixes images and videos. Each entity's item
 * type picks the layout, and convert fills it using Glide for images or a JzvdStd player for
 * videos.
 */
package com.g925.ui.activity.home.adapter;

import androidx.appcompat.widget.AppCompatImageView;

import cn.jzvd.JzvdStd;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.ui.activity.home.adapter.entity.GameDetailMultipleEntity;

import java.util.List;

public class GameDetailPhotoAdapter extends BaseMultiItemQuickAdapter<GameDetailMultipleEntity, BaseViewHolder> {


    public GameDetailPhotoAdapter(List<GameDetailMultipleEntity> data) {
        super(data);

        // 1: image, 2: video
        addItemType(1, R.layout.item_game_detail_photo_layout);
        addItemType(2, R.layout.item_game_detail_video_layout);

    }

    @Override
    protected void convert(BaseViewHolder helper, GameDetailMultipleEntity item) {
        // The holder's view type is the item type registered with its layout in the constructor.
        switch (helper.getItemViewType()) {
            case 1:
                GlideApp.with(getContext()).load(item.getImageUrl()).into((AppCompatImageView) helper.getView(R.id.iv_photo));
                break;
            case 2:
                JzvdStd jzvdStd = helper.getView(R.id.video_view);
                // The player gets the video URL, an empty title and normal (not full) screen mode;
                // its poster view shows the cover image.
                jzvdStd.setUp(item.getVideoUrl(), "", JzvdStd.SCREEN_NORMAL);
                GlideApp.with(getContext()).load(item.getVideoCover()).into(jzvdStd.posterImageView);
                break;
        }
    }

}
