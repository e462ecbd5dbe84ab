/*
 * Binds in-progress download tasks to list rows. Each row has a progress bar that also acts as a
 * start, resume and pause button. Removing a row can also cancel its task through the Aria
 * download manager. As in the record list, a map from task key to row index lets updateState,
 * setProgress and remove find a row, and updateState and remove rebuild it after a row goes away.
 * setProgress notifies with the entity as payload, so the payload bind path refreshes only the
 * icon, name, size and percent. A full bind also applies the state, selection and click handlers.
 * The private cancel, resume, start and stop methods choose an Aria loader by task type.
 */
package com.g925.ui.activity.download.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.g925.R;
import com.g925.other.GlideApp;
import com.welralia.ui.adapter.AbsHolder;
import com.welralia.ui.adapter.AbsRVAdapter;
import com.welralia.ui.progress.DownloadProgressbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载中数据适配器
 */
public class DownloadRunningAdapter extends AbsRVAdapter<DownloadEntity, DownloadRunningAdapter.MyHolder> {

    private static final String TAG = "DownloadRunningAdapter";
    private List<DownloadEntity> mData;
    private OnItemClickListener mItemClickListener;
    /**
     * 默认模式
     */
    public static final int DOWNLOAD_ENTITY_MODE_CHECK = 0;
    /**
     * DOWNLOAD_ENTITY_MODE_CHECK hides the check icons; any other value shows them. Row clicks go
     * to the listener in either mode.
     */
    int mEditMode = DOWNLOAD_ENTITY_MODE_CHECK;
    /**
     * Maps each key to its row index for indexItem. updateState and remove rebuild it after a row
     * is taken out.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    /**
     * Indexes the initial rows in list order, starting at 0. A duplicate key keeps the later
     * index.
     */
    public DownloadRunningAdapter(Context context, List<DownloadEntity> list) {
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
     * Builds the key as the URL for a single download, the group hash for a group, or an empty
     * string for anything else.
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

    @Override
    protected MyHolder getViewHolder(View convertView, int viewType) {
        return new MyHolder(convertView);
    }

    public void addDownloadEntity(DownloadEntity entity) {
        mData.add(entity);
        // The new row is appended, so its index is the last one of the list.
        mPositions.put(entity.getUrl(), mData.size() - 1);
    }

    /**
     * STATE_CANCEL removes the row and renumbers every key. Any other state replaces the row found by
     * key in place. An unknown key, or an index past the list end, is ignored.
     */
    public synchronized void updateState(DownloadEntity entity) {
        // mData.remove matches the row through equals. The renumbering then moves each later row
        // down by one.
        if (entity.getState() == IEntity.STATE_CANCEL) {
            mData.remove(entity);
            mPositions.clear();
            int i = 0;
            for (DownloadEntity data : mData) {
                mPositions.put(getKey(data), i);
                i++;
            }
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
        // Progress ticks arrive here. Passing the entity as payload sends the row through the
        // payload bindData rather than a full rebind.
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
    protected void bindData(MyHolder holder, int position, DownloadEntity item) {
        handleProgress(holder, item);
    }

    @Override
    protected void bindData(MyHolder holder, int position, DownloadEntity item, List<Object> payloads) {
        // Reads only the first payload and casts it to DownloadEntity, which is what setProgress
        // sends.
        updateSpeed(holder, (DownloadEntity) payloads.get(0));
    }

    /**
     * Partial refresh. Bar visibility, the stop look, the check icon and the listeners stay as the
     * last full bind set them.
     */
    private void updateSpeed(MyHolder holder, DownloadEntity entity) {
        // Percent is downloaded * 100 / total; for example, 500 of 2000 gives 25. Multiplying
        // first keeps integer precision, and a zero total shows 0 instead of dividing by zero.
        long total = entity.getFileSize();
        long downloaded = entity.getCurrentProgress();
        // Casting to int after the division keeps the result within 0 to 100 while downloaded does
        // not exceed total.
        int progress = total == 0 ? 0 : (int) (downloaded * 100 / total);
        JSONObject json = JSON.parseObject(entity.getStr());
        GlideApp.with(getContext())
                .load(json.getString("icon"))
                .into(holder.ivPhoto);
        holder.tvName.setText(entity.getFileName());
        holder.tvSize.setText(entity.getConvertFileSize());
        holder.mProgressBar.setProgress(progress);
    }

    private void handleProgress(MyHolder holder, DownloadEntity entity) {
        // The state sets the bar's look before progress is applied. A recycled holder may have
        // shown another task, so each bind starts from a shown, running bar; completed then hides
        // the bar and shows install, stopped turns on the stop look.
        holder.mProgressBar.setVisibility(View.VISIBLE);
        holder.tvInstall.setVisibility(View.GONE);
        holder.mProgressBar.setStop(false);
        // Only complete and stop change the look set above. Every other state, including running
        // and the pre states, keeps the running bar.
        switch (entity.getState()) {
            case IEntity.STATE_COMPLETE:
                // 已完成
                holder.mProgressBar.setProgress(100.0F);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.tvInstall.setVisibility(View.VISIBLE);
                break;
            case IEntity.STATE_STOP:
                // 已停止
                holder.mProgressBar.setStop(true);
                break;
            case IEntity.STATE_RUNNING:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE:
                // 运行中、预处理、预处理完成
                holder.mProgressBar.setStop(false);
                break;
            default:
                break;
        }
        long total = entity.getFileSize();
        long downloaded = entity.getCurrentProgress();
        int progress = total == 0 ? 0 : (int) (downloaded * 100 / total);
        JSONObject json = JSON.parseObject(entity.getStr());
        // getBooleanValue gives false when isSelect is missing, so such rows show the unselected
        // icon.
        boolean isSelect = json.getBooleanValue("isSelect");
        GlideApp.with(getContext())
                .load(json.getString("icon"))
                .into(holder.ivPhoto);
        holder.tvName.setText(entity.getFileName());
        holder.tvSize.setText(entity.getConvertFileSize());
        holder.mProgressBar.setProgress(progress);
        // A new listener per bind holds this row's entity. The entity's state at bind time decides
        // what the next bar click does.
        BtClickListener listener = new BtClickListener(entity, holder);
        holder.mProgressBar.setOnClickListener(listener);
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
        // Row clicks go only to the listener; with no listener set, a click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(entity);
                }
            }
        });
    }

    @Override
    protected int setLayoutId(int viewType) {
        return R.layout.item_download_running_layout;
    }

    class MyHolder extends AbsHolder {

        private AppCompatImageView ivPhoto;
        private AppCompatTextView tvName;
        private AppCompatTextView tvInstall;
        private AppCompatTextView tvSize;
        private DownloadProgressbar mProgressBar;
        private AppCompatImageView ivCheck;

        MyHolder(View convertView) {
            super(convertView);
            ivPhoto = convertView.findViewById(R.id.iv_photo);
            tvName = convertView.findViewById(R.id.tv_name);
            tvInstall = convertView.findViewById(R.id.tv_install);
            tvSize = convertView.findViewById(R.id.tv_size);
            mProgressBar = convertView.findViewById(R.id.progress_bar);
            ivCheck = convertView.findViewById(R.id.iv_check);
        }
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

        void onClick(DownloadEntity entity);
    }

    /**
     * An id of -1 marks an entity with no stored task. A null entity is also rejected, and cancel
     * and stop skip both.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        return entity != null && entity.getId() != -1;
    }

    /**
     * 移除任务
     *
     * @param removeFile {@code true} 同时取消下载任务并删除已下载的文件
     */
    public void remove(AbsEntity entity, boolean removeFile) {
        // Looks the row up by entity.getKey(). An entity not in the map returns before anything is
        // removed or canceled.
        int position = indexItem(entity.getKey());
        if (position == -1 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        // 重建位置索引，避免后续更新错位
        mPositions.clear();
        int i = 0;
        for (DownloadEntity data : mData) {
            mPositions.put(getKey(data), i);
            i++;
        }
        notifyDataSetChanged();
        // The row is already gone from the list when the task is canceled, so the cancel does not
        // depend on the list.
        if (removeFile) {
            cancel(entity);
        }
    }

    /**
     * 取消下载
     */
    private void cancel(AbsEntity entity) {
        // Returns without canceling when checkEntityValid rejects the entity.
        if (!checkEntityValid(entity)) return;
        // The loader follows the task type. Other types are ignored.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getId())
                        .cancel(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext())
                        .loadGroup(entity.getId())
                        .cancel(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext())
                        .loadFtp(entity.getId())
                        .cancel(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext())
                        .loadFtpDir(entity.getId())
                        .cancel(true);
                break;
            default:
                break;
        }
    }

    /**
     * 恢复
     */
    private void resume(AbsEntity entity) {
        // There is no id check here. The bar listener calls this only when the id is zero or more.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getId())
                        .resume(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext())
                        .loadGroup(entity.getId())
                        .resume(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext())
                        .loadFtp(entity.getId())
                        .resume(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext())
                        .loadFtpDir(entity.getId())
                        .resume(true);
                break;
            default:
                break;
        }
    }

    /**
     * 开始
     */
    private void start(DownloadEntity entity) {
        // Creates the task from the entity key because no id exists yet. Only types D_HTTP, M3U8_VOD
        // and D_FTP can be started this way; others do nothing.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getKey())      //读取下载地址
                        .create();          //创建并启动下载
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext())
                        .loadFtp(entity.getKey())      //读取ftp下载地址
                        .create();          //创建并启动下载
                break;
        }
    }

    /**
     * 暂停
     */
    private void stop(DownloadEntity entity) {
        // Pausing needs an existing task id, so entities rejected by checkEntityValid are ignored.
        if (!checkEntityValid(entity)) return;
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getId())
                        .stop();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext())
                        .loadGroup(entity.getId())
                        .stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext())
                        .loadFtp(entity.getId())
                        .stop();
                break;
            case ITaskWrapper.D_FTP_DIR:
                // ftp文件夹任务不处理
                break;
            default:
                break;
        }
    }

    /**
     * Stores the mode and rebinds every row so the check icons follow it.
     */
    public void setEditMode(int modelCheck) {
        this.mEditMode = modelCheck;
        notifyDataSetChanged();
    }

    /**
     * Handles clicks on the progress bar. It acts on the entity captured at bind time and updates
     * the bar's look at once, without waiting for the next state callback.
     */
    private class BtClickListener implements View.OnClickListener {

        private DownloadEntity entity;
        private MyHolder holder;

        BtClickListener(DownloadEntity entity, MyHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (entity.getState()) {
                case IEntity.STATE_OTHER://其他、任务失败、已停止、等待中、预处理、预处理完成都可以执行开始操作
                case IEntity.STATE_FAIL:
                case IEntity.STATE_STOP:
                case IEntity.STATE_WAIT:
                case IEntity.STATE_PRE:
                case IEntity.STATE_POST_PRE:
                    // A negative id means no task exists yet, so a new one is created from the
                    // key. Otherwise the existing task is resumed by id and the bar leaves its
                    // stop look.
                    if (entity.getId() < 0) {
                        start(entity);
                    } else {
                        resume(entity);
                        holder.mProgressBar.setStop(false);
                    }
                    break;
                case IEntity.STATE_COMPLETE:
                    //任务完成后进行不允许进行操作
                    Log.d(TAG, "任务已完成");
                    // Shows the install label directly, the same swap a full bind makes for a
                    // complete task.
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.tvInstall.setVisibility(View.VISIBLE);
                    break;
                case IEntity.STATE_RUNNING:
                    //运行中则暂停
                    stop(entity);
                    holder.mProgressBar.setStop(true);
                    break;
                default:
                    break;
            }
        }
    }
}
