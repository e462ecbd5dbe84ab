/*
 * Draws the top recommendation row: one featured game shown as a video or a cover image, with the
 * rest of the group in a nested vertical list. It follows the same split as the regular recommend
 * provider but sets no section title or icon. A tap on a listed game opens its detail screen once
 * the user is logged in.
 */
package com.g925.ui.fragment.home.care.entity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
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

public class CareTopRecommendProvider extends BaseItemProvider<CareMultiEntity> {

    @Override
    public int getItemViewType() {
        return CareMultiEntity.CARE_TOP_RECOMMEND;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_care_top_recommend_layout;
    }

    @Override
    public void onViewHolderCreated(@NotNull BaseViewHolder viewHolder, int viewType) {
        super.onViewHolderCreated(viewHolder, viewType);

    }

    @Override
    public void convert(BaseViewHolder holder, CareMultiEntity item) {
        final List<CareModel.Data.GameBean.DataBean> data = item.getGameBean().getData();
        List<CareModel.Data.GameBean.DataBean> remainingGames = new ArrayList<>();
        // The list must not be null here, because size() is called without a check. Index 0 is
        // left out because it is the featured game. Example: 5 entries give 4 list rows.
        for (int i = 1; i < data.size(); i++) {
            remainingGames.add(data.get(i));
        }

        RecyclerView recyclerView = holder.getView(R.id.recycler);
        // A fresh layout manager and adapter are set on each bind, so recycled rows show only the
        // current group.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        CareRecommendVerticalAdapter careRecommendVerticalAdapter = new CareRecommendVerticalAdapter(remainingGames);
        recyclerView.setAdapter(careRecommendVerticalAdapter);

        // Requires at least one entry. Index 0 is read directly, with no check for an empty list.
        CareModel.Data.GameBean.DataBean featuredGame = item.getGameBean().getData().get(0);
        String video_url = featuredGame.getVideo_url();
        JzvdStdVolume videoView = holder.getView(R.id.video_view);
        // A video URL selects the player with its poster image. Without one, the player is gone
        // and the banner image is shown as the cover.
        if(!TextUtils.isEmpty(video_url)){
            videoView.setVisibility(View.VISIBLE);
            // 设置数据
            videoView.setTvNumber(featuredGame.getVirtual_num());
            videoView.setTvScore(featuredGame.getScore() + "");
            // The score stays visible in the video overlay, as in the regular recommend row.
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

        // Only the featured game's name is set. This row has no nav title or icon.
        holder.setText(R.id.tv_name, featuredGame.getName());

        careRecommendVerticalAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {

                // A user who is not logged in is sent to the login screen with a message instead
                // of to the detail screen.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));

                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                // Adding 1 maps the nested list position back to data, whose index 0 is the
                // featured game. Row 2 opens data[3].
                GameDetailActivity.start(getContext(), data.get(i + 1).getId());
            }
        });
    }
}
