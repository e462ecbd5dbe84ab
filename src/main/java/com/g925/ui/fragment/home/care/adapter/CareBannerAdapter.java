/*
 * Shows each top game from a list in a banner slide, with its banner image, its virtual count and
 * its name. The banner library calls onCreateHolder to inflate the slide layout and onBindView to
 * fill one ImageHolder with the game at that position.
 */
package com.g925.ui.fragment.home.care.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.g925.R;
import com.welralia.net.model.CareModel;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class CareBannerAdapter extends BannerAdapter<CareModel.Data.TopGamesBean, CareBannerAdapter.ImageHolder> {
    public CareBannerAdapter(List<CareModel.Data.TopGamesBean> list) {
        super(list);

    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Each slide is inflated from the same layout, so every slide holds one image view and two
        // text views.
        View view = BannerUtils.getView(parent,R.layout.care_banner_layout);
        return new ImageHolder(view);
    }

    @Override
    public void onBindView(CareBannerAdapter.ImageHolder holder, CareModel.Data.TopGamesBean data, int position, int size) {
        Glide.with(holder.itemView)
                .load(data.getBanner())
                .into(holder.iv_image);
        // The virtual count is turned into text with String.valueOf, so a value of 0 still shows
        // as "0".
        holder.tv_num.setText(String.valueOf(data.getVirtual_num()));
        holder.tv_name.setText(data.getName());
    }

    /**
     * Looks up the three child views once, when the holder is built, so binding does not search
     * the view tree again.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_num;
        private TextView tv_name;
        ImageHolder(@NonNull View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
            tv_num = view.findViewById(R.id.tv_num);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
