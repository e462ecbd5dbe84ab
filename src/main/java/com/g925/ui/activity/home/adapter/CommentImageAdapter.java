/*
 * Shows each picture URL as a center-cropped thumbnail loaded by Glide; a tap hands a copy of the
 * whole list and the tapped index to ImageActivity.start.
 */
package com.g925.ui.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.g925.R;
import com.g925.ui.activity.photo.ImageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one comment; a tap opens the full-screen viewer on all of them at that picture.
 */
public class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Kept as the caller's own list, not copied, so the caller's changes show after a notify.
     */
    private final List<String> mList;

    public CommentImageAdapter(Context context, List<String> images) {
        mContext = context;
        mList = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(mContext).load(mList.get(position)).centerCrop().into(holder.image);
        // Set again on every bind, so a recycled holder opens its current picture.
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than captured at bind, so it stays right if rows moved
            // since; NO_POSITION, a row being removed, opens nothing.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                // A new ArrayList, so the viewer gets a snapshot that later changes to mList don't
                // touch.
                ImageActivity.start(mContext, new ArrayList<>(mList), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_comment_image);
        }
    }
}
