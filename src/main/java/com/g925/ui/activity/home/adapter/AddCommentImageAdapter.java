/*
 * Shows a grid of picked image paths for a comment, followed by an add cell while there are fewer
 * than mSelectMax images. The add cell sits at position mList.size() and calls back through
 * onAddPicClickListener. Each image cell has a delete button that removes its entry from the
 * caller's list, and tapping the cell opens a full-size view.
 */
package com.g925.ui.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.ui.activity.photo.ImageActivity;

import java.util.List;

public class AddCommentImageAdapter extends RecyclerView.Adapter<AddCommentImageAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's list itself, not a copy, so deletions here change it.
     */
    private List<String> mList  ;
    private onAddPicClickListener onAddPicClickListener;
    private int mSelectMax;

    /**
     * View type of the trailing add cell; TYPE_PICTURE marks image cells, and both use the same
     * layout.
     */
    public final static int TYPE_CAMERA = 1;
    public final static int TYPE_PICTURE = 2;

    public void setOnAddPicClickListener(AddCommentImageAdapter.onAddPicClickListener onAddPicClickListener) {
        this.onAddPicClickListener = onAddPicClickListener;
    }

    public AddCommentImageAdapter(Context mContext, List<String> mList, int selectMax) {
        this.mContext = mContext;
        this.mList = mList;
        this.mSelectMax = selectMax;
    }

    /**
     * True only for the one slot past the last image; for example, with 2 images it is position 2.
     */
    private boolean isShowAddItem(int position) {
        return position == mList.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_comment_image_layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_CAMERA) {
            // The listener must be set before this cell can be tapped.
            holder.image.setImageResource(R.mipmap.icon_selected_photo);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddPicClickListener.onAddPicClick();
                }
            });
            // INVISIBLE rather than GONE, so the hidden button still takes up its space in the add
            // cell.
            holder.ivDelete.setVisibility(View.INVISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(v -> {
                // The position is read at click time because the bound position goes stale after
                // earlier removals.
                int index = holder.getAdapterPosition();
                // 这里有时会返回-1造成数据下标越界
                if (index != RecyclerView.NO_POSITION && index < mList.size()) {
                    mList.remove(index);
                    notifyItemRemoved(index);
                    // A full list had no add cell: it comes back at the end.
                    if (mList.size() == mSelectMax - 1) {
                        notifyItemInserted(mList.size());
                    }
                    // Rebinds the cells after the removed one so that each click listener captures
                    // its new position.
                    notifyItemRangeChanged(index, mList.size());
                }
            });
            GlideApp.with(mContext).load(mList.get(position) ).into(holder.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the position captured at bind time; the rebinding after deletions
                    // keeps it current.
                    ImageActivity.start(mContext,mList.get(position));
                }
            });
        }

    }


    @Override
    public int getItemCount() {
 // For example, with mSelectMax 9, 4 images give 5 items including the add cell, and 9 images give
 // 9 items with no add cell.
 return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView  ivDelete;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            ivDelete = view.findViewById(R.id.iv_delete);

        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }
}
