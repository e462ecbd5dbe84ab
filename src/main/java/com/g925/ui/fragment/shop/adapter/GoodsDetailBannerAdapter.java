/*
 * Banner adapter for the detail page. It inflates one page layout per holder, loads each string
 * address into that page's image through Glide and shows a one-based page counter.
 */
package com.g925.ui.fragment.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.other.GlideApp;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class GoodsDetailBannerAdapter extends BannerAdapter<String, GoodsDetailBannerAdapter.ViewHolder> {

    public GoodsDetailBannerAdapter(List<String> mData) {
        super(mData);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goods_detail_banner_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, String data, int position, int size) {
        GlideApp.with(holder.itemView)
                .load(data)
                .into(holder.image);
        // With three pictures, position 0 reads 1/3 and position 2 reads 3/3.
        holder.index.setText((position + 1) + "/" + size);
    }

    /**
     * Finds the image and counter views once at creation, so binding a page needs no lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView index;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            index = itemView.findViewById(R.id.index);
        }
    }
}
