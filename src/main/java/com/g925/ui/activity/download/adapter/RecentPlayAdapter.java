/*
 * Binds a RecyclerView list of recently played game records, each row showing icon, name, size and
 * the day it was played. mPositions maps each record's games_id string to its list index. The
 * constructor and addDownloadEntity fill it, and updateState and setProgress use it to find one
 * row, replace its record and redraw only that row. A row tap opens the game's detail page in
 * check mode and goes to the registered listener in other modes. The open button launches the
 * installed app when its package is known.
 */
package com.g925.ui.activity.download.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.g925.R;
import com.g925.application.BaseApplication;
import com.g925.other.GlideApp;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.welralia.net.model.GameRecordModel;
import com.welralia.ui.adapter.AbsHolder;
import com.welralia.ui.adapter.AbsRVAdapter;
import com.welralia.util.date.DateUtils;
import com.welralia.util.screen.AppGlobals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RecentPlayAdapter extends AbsRVAdapter<GameRecordModel, RecentPlayAdapter.MyHolder> {

    /**
     * Mode value for normal browsing, where check icons are hidden and row taps open the detail
     * page; any other value makes rows selectable.
     */
    public static final int DOWNLOAD_ENTITY_MODE_CHECK = 0;

    private List<GameRecordModel> mData;

    /**
     * Key is games_id as a string and value is the row's index in mData; a repeated id keeps the
     * last index put.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    private OnItemClickListener mItemClickListener;

    int mEditMode = DOWNLOAD_ENTITY_MODE_CHECK;

    public RecentPlayAdapter(Context context, List<GameRecordModel> data) {
        super(context, data);
        mData = data;
        // Indexes rows in list order, so ids 5, 9, 5 leave the map as {"5"=2, "9"=1}.
        int i = 0;
        for (GameRecordModel entity : data) {
            mPositions.put(getKey(entity), i);
            i++;
        }
    }

    public List<GameRecordModel> getDownloadEntity() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    private String getKey(GameRecordModel entity) {
        return entity.getGames_id() + "";
    }

    public void addDownloadEntity(GameRecordModel downloadEntity) {
        mData.add(downloadEntity);
        // The new row is appended, so its index is the last one of the list; a repeated id
        // overwrites its entry with this later row.
        mPositions.put(downloadEntity.getGames_id() + "", mData.size() - 1);
    }

    @Override
    protected RecentPlayAdapter.MyHolder getViewHolder(View convertView, int viewType) {
        return new RecentPlayAdapter.MyHolder(convertView);
    }

    /**
     * Replaces the row holding the same games_id and redraws it; ids not in the map, or indices
     * past the list end, are ignored.
     */
    public synchronized void updateState(GameRecordModel downloadEntity) {
        int pos = indexItem(getKey(downloadEntity));
        if (pos != -1 && pos < mData.size()) {
            mData.set(pos, downloadEntity);
            notifyItemChanged(pos);
        }
    }

    /**
     * Same lookup as updateState, but it passes the entity to notifyItemChanged as a payload, so
     * RecyclerView treats it as a partial change of that row.
     */
    public synchronized void setProgress(GameRecordModel downloadEntity) {
        int pos = indexItem(downloadEntity.getGames_id() + "");
        if (pos != -1 && pos < mData.size()) {
            mData.set(pos, downloadEntity);
            notifyItemChanged(pos, downloadEntity);
        }
    }

    /**
     * Scans the keys for an equal string and returns its stored index, or -1 when absent.
     */
    private synchronized int indexItem(String key) {
        Set<String> keys = mPositions.keySet();
        for (String k : keys) {
            if (k.equals(key)) {
                return mPositions.get(k);
            }
        }
        return -1;
    }

    @Override
    protected void bindData(RecentPlayAdapter.MyHolder holder, int position, GameRecordModel item) {
        handleProgress(holder, item);
    }

    private void handleProgress(RecentPlayAdapter.MyHolder holder, final GameRecordModel entity) {

        // Rounds the icon's corners by 5 dp converted to pixels for the screen density, e.g. 10 px
        // at density 2.
        GlideApp.with(getContext()).load(entity.getIcon()).transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()))).into(holder.ivPhoto);

        holder.tvName.setText(entity.getName());
        holder.tvSize.setText(entity.getSize());
        holder.tvOpen.setText(getContext().getString(R.string.go_to));
        // createtime is in seconds, and the long literal makes the multiply into milliseconds run
        // in long arithmetic, so 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        holder.tvTime.setText(DateUtils.DAY_FORMAT.format(new Date(entity.getCreatetime()*1000L)) + "在玩");

        // The check icon shows only outside check mode, and its image follows the record's
        // isSelect flag.
        if (mEditMode == DOWNLOAD_ENTITY_MODE_CHECK) {
            holder.ivCheck.setVisibility(View.GONE);
        } else {
            holder.ivCheck.setVisibility(View.VISIBLE);
        }

        if (entity.isSelect) {
            holder.ivCheck.setImageResource(R.mipmap.icon_selected_delete);
        } else {
            holder.ivCheck.setImageResource(R.mipmap.icon_selected_delete_normal);
        }
        holder.tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installed-app map is keyed by game name. A found package opens that app;
                // otherwise a positive games_id opens the detail page, and other ids do nothing.
                String packageName = BaseApplication.sInstalledApps.get(entity.getName());
                if (!TextUtils.isEmpty(packageName)) {
                    AppGlobals.openApp(packageName);
                } else {
                    if (entity.getGames_id() > 0) {
                        GameDetailActivity.start(getContext(), entity.getGames_id());
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside check mode a tap goes to the listener, if one is set, and does nothing
                // when none is set.
                if (mEditMode == DOWNLOAD_ENTITY_MODE_CHECK) {
                    if (entity.getGames_id() > 0) {
                        GameDetailActivity.start(getContext(), entity.getGames_id());
                    }
                } else {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(entity);
                    }
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Full refresh, so every bound row re-evaluates check-icon visibility for the new mode.
     */
    public void setEditMode(int editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    protected int setLayoutId(int viewType) {
        return R.layout.item_download_recent_play_layout;
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the layout again.
     */
    class MyHolder extends AbsHolder {

        private AppCompatImageView ivPhoto, ivCheck;
        private AppCompatTextView tvName, tvOpen, tvSize, tvTime;

        public MyHolder(View itemView) {
            super(itemView);

            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvOpen = itemView.findViewById(R.id.tv_open);
            tvSize = itemView.findViewById(R.id.tv_size);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivCheck = itemView.findViewById(R.id.iv_check);

        }
    }

    public interface OnItemClickListener {

        void onClick(GameRecordModel downloadEntity);

    }
}
