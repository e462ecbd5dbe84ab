/*
 * Supplies the banner pages of a game detail screen, each showing a user's avatar and a line made
 * of nickname then content. The banner library creates the holders from the item layout and binds
 * each GameBannerModel into them.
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

public class GameDetailBannerAdapter extends BannerAdapter<GameBannerModel,GameDetailBannerAdapter.ViewHolder> {

    /**
     * Context used for the Glide loads.
     */
    private Context mContext ;
    public GameDetailBannerAdapter(Context context, List<GameBannerModel> datas) {
        super(datas);
        mContext = context;
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(BannerUtils.getView(parent,R.layout.item_game_detail_banner_layout )) ;
    }

    @Override
    public void onBindView(ViewHolder holder, GameBannerModel data, int position, int size) {
        // The nickname and the content are joined with no separator.
        holder.tvContent.setText(data.getNickname()+data.getContent());
        final String headimgurl = data.getHeadimgurl();
        // The else branch sets the default avatar, so a reused page does not keep the previous
        // user's image.
        if (!TextUtils.isEmpty(headimgurl)) {
            GlideApp.with(mContext)
                    .load(headimgurl)
                    .into(holder.ivPhoto);
        }else {
            holder.ivPhoto.setImageResource(R.mipmap.icon_user_default_photo);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView ivPhoto;
        AppCompatTextView tvContent ;

        public ViewHolder(View itemView) {
            super(itemView);

            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvContent = itemView.findViewById(R.id.tv_content);
        }
    }
}
