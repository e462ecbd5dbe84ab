/*
 * Draws a banner row for one top game, held by a CareMultiEntity. When the game has a video URL,
 * the row shows a video player with a poster image and overlay fields. Without one, it hides the
 * player and shows a plain cover image. In both cases it then fills in the icon, the score, the
 * name, the gift tag and the slogan. The provider answers for the BANNER view type and inflates
 * its own layout.
 */
package com.g925.ui.fragment.home.care.entity;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.CareModel;
import com.welralia.ui.view.JzvdStdVolume;

import org.jetbrains.annotations.NotNull;

public class BannerProvider extends BaseItemProvider<CareMultiEntity> {

    private JzvdStdVolume mJzvdStdVideo;
    @Override
    public int getItemViewType() {
        return CareMultiEntity.BANNER;
    }

    @Override
    public int getLayoutId() {
        return R.layout.care_banner_provider_layout;
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder viewHolder, int viewType) {
        super.onViewHolderCreated(viewHolder, viewType);
        // The video view is kept in a field when the holder is created. One provider serves every
        // row, so convert sets the field again to the video view of the holder it binds.
        mJzvdStdVideo = viewHolder.getView(R.id.video_view);
    }

    @Override
    public void convert(BaseViewHolder holder, CareMultiEntity item) {
        // The field is pointed at this holder's player before it is used, so a recycled or
        // different holder never gets another row's player.
        mJzvdStdVideo = holder.getView(R.id.video_view);
        CareModel.Data.TopGamesBean bannerInfo = item.getBannerInfo();
        String video_url = bannerInfo.getVideo_url();
        // A non-empty video URL selects the player. An empty or missing URL falls through to the
        // static cover.
        if(!TextUtils.isEmpty(video_url)){
            mJzvdStdVideo.setVisibility(View.VISIBLE);
            // 设置数据
            mJzvdStdVideo.setTvNumber(bannerInfo.getVirtual_num());
            mJzvdStdVideo.setTvScore(bannerInfo.getScore() + "");
            // The score is turned off in the video overlay. It is still shown in the row's own
            // grade text further down.
            mJzvdStdVideo.setTvScoreVisibility(false);
            mJzvdStdVideo.setTvChatVisibility("1".equals(bannerInfo.getChat_switch()));
            // The static cover is hidden in this branch and made visible in the other, so a
            // recycled row always shows only the view that matches its data.
            holder.setGone(R.id.iv_game_cover, true);
            mJzvdStdVideo.setUp(bannerInfo.getVideo_url(), "", 0);

            // 设置封面
            GlideApp.with(getContext())
                    .load(bannerInfo.getVideo_banner())
                    .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                            getContext().getResources().getDisplayMetrics())))
                    .into(mJzvdStdVideo.posterImageView);
        }else{
            // The player is set to GONE rather than INVISIBLE, so it takes up no space and the
            // cover can fill the area.
            mJzvdStdVideo.setVisibility(View.GONE);
            holder.setVisible(R.id.iv_game_cover, true);
            GlideApp.with(getContext())
                    .load(bannerInfo.getBanner())
                    .into((AppCompatImageView) holder.getView(R.id.iv_game_cover));
        }

        // The icon, the grade, the name, the gift tag and the slogan are set in both branches.
        GlideApp.with(getContext())
                .load(bannerInfo.getIcon())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getContext().getResources().getDisplayMetrics())))
                .into((AppCompatImageView)holder.getView(R.id.iv_photo));

        holder.setText(R.id.tv_grade, bannerInfo.getScore() + "");
        holder.setText(R.id.tv_name, bannerInfo.getName());
        // The gift tag shows only when gift_switch is exactly "1".
        holder.setGone(R.id.tv_gift, !"1".equals(bannerInfo.getGift_switch()));
        holder.setText(R.id.tv_desc, bannerInfo.getSlogan());
    }
}
