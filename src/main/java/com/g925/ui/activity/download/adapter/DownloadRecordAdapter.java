/*
 * Binds finished download records to list rows. It also keeps a map from each task's key (its URL,
 * or a group hash) to its row index, so status callbacks can find and replace a row without
 * searching the list. The constructor and addDownloadEntity fill that map. After a cancel,
 * updateState rebuilds it; otherwise updateState, like setProgress, swaps the row's entity in
 * place. Each bind reads the entity's extra JSON string for the icon, selection flag and game id.
 * It picks the action button's label from the installed apps and whether the file exists. Row
 * clicks either open game details or notify the edit listener, depending on the edit mode.
 */
package com.g925.ui.activity.download.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.g925.R;
import com.g925.application.BaseApplication;
import com.g925.other.GlideApp;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.hjq.toast.ToastUtils;
import com.welralia.ui.adapter.AbsHolder;
import com.welralia.ui.adapter.AbsRVAdapter;
import com.welralia.util.file.FileUtils;
import com.welralia.util.screen.AppGlobals;
import com.xuexiang.xupdate._XUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载记录数据适配器
 */
public class DownloadRecordAdapter extends AbsRVAdapter<DownloadEntity, DownloadRecordAdapter.MyHolder> {

    /**
     * Holds the list given to the constructor; add, set and remove calls act on it directly.
     */
    private List<DownloadEntity> mData;
    private OnItemClickListener mItemClickListener;
    /**
     * 默认模式
     */
    public static final int DOWNLOAD_ENTITY_MODE_CHECK = 0;
    /**
     * DOWNLOAD_ENTITY_MODE_CHECK hides the check icons and makes a row click open game details.
     * Any other value shows the icons and sends row clicks to mItemClickListener.
     */
    int mEditMode = DOWNLOAD_ENTITY_MODE_CHECK;
    /**
     * Maps each key to its row index for indexItem. It must be rebuilt whenever rows shift, as
     * updateState does after removing one.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    /**
     * Indexes the initial rows in list order, so the first entity maps to 0. A later entity with
     * the same key overwrites the earlier index.
     */
    public DownloadRecordAdapter(Context context, List<DownloadEntity> list) {
        super(context, list);
        mData = list;
        int i = 0;
        for (DownloadEntity entity : list) {
            mPositions.put(getKey(entity), i);
            i++;
        }
    }

    /**
     * Returns the backing list, creating an empty one first if it is null.
     */
    public List<DownloadEntity> getDownloadEntity() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    /**
     * Builds the lookup key: the URL for a single download, the group hash for a group, and an
     * empty string for any other entity type.
     */
    private String getKey(AbsEntity entity) {
        String str = "";
        if (entity instanceof DownloadEntity) {
            str = ((DownloadEntity) entity).getUrl();
        } else if (entity instanceof DownloadGroupEntity) {
            str = ((DownloadGroupEntity) entity).getGroupHash();
        }
        return str;
    }

    public void addDownloadEntity(DownloadEntity entity) {
        mData.add(entity);
        // The new row is appended, so its index is the last one of the list. For example, three
        // rows before it give index 3.
        mPositions.put(entity.getUrl(), mData.size() - 1);
    }

    @Override
    protected MyHolder getViewHolder(View convertView, int viewType) {
        return new MyHolder(convertView);
    }

    /**
     * STATE_CANCEL removes the row and renumbers every key. Any other state replaces the row found by
     * key in place. An unknown key, or an index past the list end, is ignored.
     */
    public synchronized void updateState(DownloadEntity entity) {
        // mData.remove finds the row through the entity's equals. Renumbering afterwards shifts
        // every later row down by one: removing row 1 of 3 maps the old row 2 to 1.
        if (entity.getState() == IEntity.STATE_CANCEL) {
            mData.remove(entity);
            mPositions.clear();
            int i = 0;
            for (DownloadEntity data : mData) {
                mPositions.put(getKey(data), i);
                i++;
            }
            // A full refresh is needed because every row after the removed one has moved.
            notifyDataSetChanged();
        } else {
            int position = indexItem(getKey(entity));
            if (position == -1 || position >= mData.size()) {
                return;
            }
            mData.set(position, entity);
            notifyItemChanged(position);
        }
    }

    public synchronized void setProgress(DownloadEntity entity) {
        // Looks the row up by entity.getKey() and passes the entity as the change payload for that
        // row.
        int position = indexItem(entity.getKey());
        if (position == -1 || position >= mData.size()) {
            return;
        }
        mData.set(position, entity);
        notifyItemChanged(position, entity);
    }

    /**
     * 任务在adapter中的位置
     */
    private synchronized int indexItem(String key) {
        // Scans the keys one by one. A null or unknown key returns -1.
        for (String pKey : mPositions.keySet()) {
            if (pKey.equals(key)) {
                return mPositions.get(key);
            }
        }
        return -1;
    }

    @Override
    protected int setLayoutId(int viewType) {
        return R.layout.item_download_record_layout;
    }

    @Override
    protected void bindData(MyHolder holder, int position, DownloadEntity item) {
        handleProgress(holder, item);
    }

    class MyHolder extends AbsHolder {

        private AppCompatImageView ivPhoto;
        private AppCompatTextView tvName;
        private AppCompatTextView tvOpen;
        private AppCompatTextView tvSize;
        private AppCompatImageView ivCheck;

        public MyHolder(View convertView) {
            super(convertView);
            ivPhoto = convertView.findViewById(R.id.iv_photo);
            tvName = convertView.findViewById(R.id.tv_name);
            tvOpen = convertView.findViewById(R.id.tv_open);
            tvSize = convertView.findViewById(R.id.tv_size);
            ivCheck = convertView.findViewById(R.id.iv_check);
        }
    }

    /**
     * Runs on every bind. Both click listeners are set again each time, so they capture this row's
     * entity and parsed JSON.
     */
    private void handleProgress(MyHolder holder, DownloadEntity entity) {
        JSONObject json = JSON.parseObject(entity.getStr());
        boolean isSelect = json.getBooleanValue("isSelect");
        GlideApp.with(getContext())
                .load(json.getString("icon"))
                .into(holder.ivPhoto);
        holder.tvName.setText(entity.getFileName());
        holder.tvSize.setText(entity.getConvertFileSize());
        // Drops the last four characters of the file name to get the game's name, the key of the
        // installed apps: the file is the game's name plus ".apk". This assumes a four-character extension.
        String gameName = entity.getFileName().substring(0, entity.getFileName().length() - 4);
        // Installed apps are checked before the file, so an installed game shows start even if its
        // APK is gone.
        if (BaseApplication.sInstalledApps.containsKey(gameName)) {
            //有该包名
            holder.tvOpen.setText(getContext().getString(R.string.start));
        } else if (FileUtils.isFileExists(entity.getFilePath())) {
            //文件存在
            holder.tvOpen.setText(getContext().getString(R.string.install));
        } else {
            //已删除
            holder.tvOpen.setText(getContext().getString(R.string.already_delete));
        }
        // 选择模式
        if (mEditMode == DOWNLOAD_ENTITY_MODE_CHECK) {
            holder.ivCheck.setVisibility(View.GONE);
        } else {
            holder.ivCheck.setVisibility(View.VISIBLE);
        }
        // 选中图片
        if (isSelect) {
            holder.ivCheck.setImageResource(R.mipmap.icon_selected_delete);
        } else {
            holder.ivCheck.setImageResource(R.mipmap.icon_selected_delete_normal);
        }
        holder.tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label decides the action, so the label chosen during
                // binding acts as the row's state. The already-deleted label does nothing on
                // click.
                if (getContext().getString(R.string.install).equals(holder.tvOpen.getText().toString())) {
                    //文件存在
                    if (FileUtils.isFileExists(entity.getFilePath())) {
                        _XUpdate.startInstallApk(getContext(), new File(entity.getFilePath()));
                    } else {
                        ToastUtils.show(getContext().getString(R.string.package_not_exist));
                    }
                } else if (getContext().getString(R.string.start).equals(holder.tvOpen.getText().toString())) {
                    String packageName = BaseApplication.sInstalledApps.get(gameName);
                    // An empty or missing package name opens nothing.
                    if (!TextUtils.isEmpty(packageName)) {
                        AppGlobals.openApp(packageName);
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditMode == DOWNLOAD_ENTITY_MODE_CHECK) {
                    // getIntValue gives 0 when games_id is missing, so such rows open nothing.
                    int gamesId = json.getIntValue("games_id");
                    if (gamesId > 0) {
                        GameDetailActivity.start(getContext(), gamesId);
                    }
                } else {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(entity);
                    }
                }
            }
        });
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Any value other than DOWNLOAD_ENTITY_MODE_CHECK turns on edit mode. All rows rebind so their
     * check icons appear or hide.
     */
    public void setEditMode(int modelCheck) {
        this.mEditMode = modelCheck;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {

        void onClick(DownloadEntity entity);
    }

}
