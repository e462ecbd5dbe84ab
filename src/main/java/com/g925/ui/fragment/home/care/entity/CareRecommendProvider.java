/*
 * Draws a recommendation group: a titled section with one featured game at the top and the other
 * games of the group in a nested vertical list. convert splits the group's list into the featured
 * entry at index 0 and the rest. It shows the featured game as a video player or a static cover,
 * sets the section title and icon from the group's nav, and opens a game detail screen when a
 * logged-in user taps a listed game.
 */
package com.g925.ui.fragment.home.care.entity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.home.care.adapter.CareRecommendVerticalAdapter;
import com.hjq.toast.ToastUtils;
import com.welralia.net.model.CareModel;
import com.welralia.ui.view.JzvdStdVolume;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class CareRecommendProvider extends BaseItemProvider<CareMultiEntity> {
    @Override
    public int getItemViewType() {
        return CareMultiEntity.CARE_RECOMMEND;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_care_recommend_layout;
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder viewHolder, int viewType) {
        super.onViewHolderCreated(viewHolder, viewType);

    }

    @Override
    public void convert(BaseViewHolder holder, CareMultiEntity item) {
        // The list may be null. Both the loop below and the featured-game check guard against
        // that.
        final List<CareModel.Data.GameBean.DataBean> data = item.getGameBean().getData();
        List<CareModel.Data.GameBean.DataBean> remainingGames = new ArrayList<>();
        // Index 0 is skipped because the featured game is drawn above the list. Example: 4 entries
        // give 3 list rows; a group sent without a data list gives none.
        for (int i = 1; data != null && i < data.size(); i++) {
            remainingGames.add(data.get(i));
        }

        RecyclerView recyclerView = holder.getView(R.id.recycler);
        // A new layout manager and a new adapter are created on every bind, so a recycled row
        // never keeps the previous group's games.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        CareRecommendVerticalAdapter careRecommendVerticalAdapter = new CareRecommendVerticalAdapter(remainingGames);
        recyclerView.setAdapter(careRecommendVerticalAdapter);

        // With an empty or missing list the method returns here, and the title, the video, the
        // cover and the click listener are left unset for this row.
        CareModel.Data.GameBean.DataBean featuredGame = null;
        if (item.getGameBean().getData() != null && !item.getGameBean().getData().isEmpty()) {
            featuredGame = item.getGameBean().getData().get(0);
        }
        if (featuredGame == null) {
            return;
        }

        String video_url = featuredGame.getVideo_url();
        JzvdStdVolume videoView = holder.getView(R.id.video_view);
        // A non-empty video URL shows the player and hides the cover. Otherwise the cover is shown
        // and the player is removed from the layout.
        if(!TextUtils.isEmpty(video_url)){
            videoView.setVisibility(View.VISIBLE);
            // 设置数据
            videoView.setTvNumber(featuredGame.getVirtual_num());
            videoView.setTvScore(featuredGame.getScore() + "");
            // Unlike the banner row, the score is shown in the video overlay here.
            videoView.setTvScoreVisibility(true);
            videoView.setTvChatVisibility("1".equals(featuredGame.getChat_switch()));
            holder.setGone(R.id.iv_game_cover, true);
            videoView.setUp(featuredGame.getVideo_url(), "", 0);

            // 设置封面
            GlideApp.with(getContext())
                    .load(featuredGame.getVideo_banner())
                    .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                            getContext().getResources().getDisplayMetrics())))
                    .into(videoView.posterImageView);
        }else{
            videoView.setVisibility(View.GONE);
            holder.setVisible(R.id.iv_game_cover, true);
            GlideApp.with(getContext())
                    .load(featuredGame.getBanner())
                    .into((AppCompatImageView) holder.getView(R.id.iv_game_cover));
        }

        // The section title and its icon come from the group's nav object, not from any game.
        holder.setText(R.id.tv_title, item.getGameBean().getNav().getNav_name());
        ((AppCompatTextView) holder.getView(R.id.tv_title)).getPaint().setFakeBoldText(true);
        holder.setText(R.id.tv_name, featuredGame.getName());
        GlideApp.with(getContext())
                .load(item.getGameBean().getNav().getNav_icon())
                .into((AppCompatImageView) holder.getView(R.id.iv_tv_title_icon));

        // The listener gets i as a position in the nested list, which starts one entry later than
        // data. Tapping row 0 therefore opens data[1].
        careRecommendVerticalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // When no user is logged in, the tap shows a message and opens the login screen,
                // and no detail screen is started.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));

                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                GameDetailActivity.start(getContext(), data.get(i + 1).getId());
            }
        });
    }
}
