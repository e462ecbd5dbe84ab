/*
 * Shows the picked image paths as cells, followed by one trailing add cell while fewer than
 * mSelectMax images are held. getItemCount reserves the extra position, isShowAddItem marks the
 * position equal to the list size as that cell, and getItemViewType tags it TYPE_CAMERA.
 * onBindViewHolder turns the add cell into a button that calls the listener. It turns every other
 * cell into a Glide-loaded image with a delete icon that opens ImageActivity when tapped. The list
 * passed to the constructor is removed from in place when a cell is deleted, so the caller sees
 * the change.
 */
package com.g925.ui.activity.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.g925.R;
import com.g925.other.GlideApp;
import com.g925.ui.activity.photo.ImageActivity;

import java.util.List;

public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.ViewHolder> {

    public final static int TYPE_CAMERA = 1;
    public final static int TYPE_PICTURE = 2;
    private List<String> mList;
    private Context mContext;
    private onAddPicClickListener onAddPicClickListener;
    private int selectMax = 6;//最大照片张数
    /**
     * Cap on images; at this size the add cell disappears. With a cap of 6, five paths give six
     * cells with the add cell at position 5, and six paths give six image cells.
     */
    private int mSelectMax;

    public AddImageAdapter(Context context, List<String> mList, int maxSize) {
        this.mContext = context;
        this.mList = mList;
        mSelectMax = maxSize;
    }

    public void setOnAddPicClickListener(AddImageAdapter.onAddPicClickListener onAddPicClickListener) {

        this.onAddPicClickListener = onAddPicClickListener;
    }

    /**
     * 当前位置是否为添加图片的条目
     */
    private boolean isShowAddItem(int position) {
        int size = mList.size() == 0 ? 0 : mList.size();
        // The position one past the last image is the add cell; getItemCount only includes that
        // position while the list is below the cap.
        return position == size;
    }

    @Override
    public int getItemViewType(int position) {

        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        }
        return TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types share one layout; they are told apart only when binding.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_image_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == TYPE_CAMERA) {
            holder.image.setImageResource(R.mipmap.icon_selected_photo);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is called without a null check, so setOnAddPicClickListener has
                    // to run before the add cell can be tapped.
                    onAddPicClickListener.onAddPicClick();
                }
            });
            // A recycled image holder may arrive here with its delete icon showing, so it is
            // hidden again; INVISIBLE still keeps its layout space.
            holder.ivDelete.setVisibility(View.INVISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(v -> {
                // The position is read at click time, not taken from the bound i, because earlier
                // deletions may have shifted this cell.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;

                }
                // Guards against a stale position; the add cell's position equals the list size,
                // so it can never be removed here.
                if (mList.size() > adapterPosition) {
                    mList.remove(adapterPosition);
                    notifyItemRemoved(adapterPosition);
                    // A full list had no add cell: it comes back at the end.
                    if (mList.size() == mSelectMax - 1) {
                        notifyItemInserted(mList.size());
                    }
                    // Rebinds every cell from the removed position on, so each cell's bound i is
                    // refreshed. Deleting index 1 of 4 leaves 3 paths and refreshes positions 1 to
                    // 3, the add cell included.
                    notifyItemRangeChanged(adapterPosition, mList.size());

                }
            });
            GlideApp.with(mContext).load(mList.get(i)).into(holder.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the i captured at bind time; the range rebind after each deletion keeps
                    // it matched to the cell.
                    ImageActivity.start(mContext,mList.get(i));
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Below the cap, one extra position is counted for the add cell.
        if (mList.size() < mSelectMax) {
            return mList.size() + 1;
        }
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView ivDelete;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            ivDelete = itemView.findViewById(R.id.iv_delete);

        }
    }


    /**
     * Callback fired when the add cell is tapped.
     */
    public interface onAddPicClickListener {

        void onAddPicClick();
    }
}
