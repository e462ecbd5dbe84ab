/*
 * Feeds a banner with short comment snippets for a game detail page. Each item is one inflated row
 * that shows the commenter's nickname joined to the comment text, next to a round avatar.
 * onCreateHolder builds a ViewHolder that looks up both views once. onBindView then fills them
 * from each GameBannerModel as the banner pages through its list.
 */
package com.g925.ui.activity.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.net.model.GameBannerModel;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GameDetailTopBannerAdapter extends BannerAdapter<GameBannerModel, GameDetailTopBannerAdapter.ViewHolder> {

    private Context mContext;

    public GameDetailTopBannerAdapter(Context context, List<GameBannerModel> mDatas) {
        super(mDatas);
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = BannerUtils.getView(parent, R.layout.item_game_detail_top_banner_layout);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, GameBannerModel data, int position, int size) {
        // Nickname and content are joined with no separator, so any spacing between them has to
        // come from the data itself.
        holder.tvContent.setText(data.getNickname() + data.getContent());
        String headImgUrl = data.getHeadimgurl();
        // An empty or null URL falls back to the default avatar. Setting it explicitly also
        // replaces any image left on a reused holder.
        if (!TextUtils.isEmpty(headImgUrl)) {
            GlideApp.with(mContext).load(headImgUrl).into(holder.ivPhoto);
        } else {
            holder.ivPhoto.setImageResource(R.mipmap.icon_user_default_photo);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tvContent;
        CircleImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }
}
