/*
 * Banner adapter for the shop page. It builds each page in code as a full-size, center-cropped
 * ImageView and loads the page's string address into it through Glide.
 */
package com.g925.ui.fragment.shop.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.other.GlideApp;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class ShopBannerAdapter extends BannerAdapter<String, ShopBannerAdapter.ImageHolder> {

    public ShopBannerAdapter(List<String> mDatas) {
        super(mDatas);
    }


    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Center-crop fills the page and trims any overflow, rather than leaving bars when an
        // image's ratio differs.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, String data, int position, int size) {
        GlideApp.with(holder.itemView).load(data).into(holder.imageView);

    }

    /**
     * The holder's root view is the image itself, so no view lookup is needed at bind time.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageHolder(@NonNull ImageView view) {
            super(view);
            this.imageView = view;
        }

    }
}
