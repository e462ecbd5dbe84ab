/*
 * Shows a list of game and tool entries as RecyclerView rows, each with a name, icon and one
 * action: open a web link, open an installed app, install a downloaded APK, start a download, or
 * pause and resume a running one through the Aria download manager. Each row's item is found by a
 * key, its web URL for type 3 and its Android URL otherwise, and mPositions maps that key to the
 * row index. Download callbacks reach rows through updateState and setProgress, which rely on that
 * map being in step with mData. Progress-only changes are sent as a payload, so bindData with a
 * payload redraws only the bar.
 */
package com.g925.ui.fragment.home.tools.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.g925.R;
import com.g925.application.BaseApplication;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.hjq.toast.ToastUtils;
import com.welralia.net.model.ToolsModel;
import com.welralia.ui.adapter.AbsHolder;
import com.welralia.ui.adapter.AbsRVAdapter;
import com.welralia.ui.progress.DownloadProgressbar;
import com.welralia.util.file.FileUtils;
import com.welralia.util.file.PathUtils;
import com.welralia.util.screen.AppGlobals;
import com.xuexiang.xupdate._XUpdate;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Items come from the base adapter's mData. mPositions must be rebuilt or extended whenever mData
 * is, or state and progress updates will hit the wrong row.
 */
public class TodayProviderAdapter extends AbsRVAdapter<ToolsModel.GameBean.DataBean, TodayProviderAdapter.ViewHolder> {
    private OnItemClickListener mItemClickListener;
    /**
     * Key-to-index lookup, filled in list order so each value is the item's index in mData.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();
    private static final String TAG = "TodayProviderAdapter";

    public TodayProviderAdapter(Context context, List<ToolsModel.GameBean.DataBean> data) {
        super(context, data);
        int i = 0;
        for (ToolsModel.GameBean.DataBean entity : data) {
            mPositions.put(getKey(entity), i);
            i++;
        }
    }

    /**
     * Type 3 items are links and have no Android download, so their web URL identifies them; all
     * other types use the Android URL, which is also what handleProgress compares against Aria
     * task keys.
     */
    private String getKey(ToolsModel.GameBean.DataBean entity) {
        if (3 == entity.getType()) {
            return entity.getWeb_url();
        } else {
            return entity.getAndroid_url();
        }
    }

    /**
     * 新增一条任务
     */
    public void addDownloadEntity(ToolsModel.GameBean.DataBean entity) {
        // Does not notify the view; the caller must refresh after adding.
        mData.add(entity);
        // The new index is the map's size before the put, which equals the item's list index only
        // while every key is distinct.
        mPositions.put(getKey(entity), mPositions.size());
    }


    /**
     * 清空所有数据
     */
    public void clear() {
        mData.clear();
        mPositions.clear();
    }

    /**
     * 更新下载状态
     */
    public synchronized void updateState(ToolsModel.GameBean.DataBean entity) {
        // A cancelled task leaves the list, so every later item shifts down by one and the whole
        // index map is rebuilt from mData in order, then the full list is redrawn.
        if (entity.getEntity().getState() == DownloadEntity.STATE_CANCEL) {
            // Removal uses the item's equals, not the key.
            mData.remove(entity);
            mPositions.clear();
            /**
             * 重新构建pos
             */
            int i = 0;
            for (ToolsModel.GameBean.DataBean datum : mData) {
                mPositions.put(getKey(datum), i);
                i++;
            }
            notifyDataSetChanged();
        } else {
            // Any other state replaces the stored item with the incoming one so the row rebinds
            // fully and handleProgress re-derives its button from the new task state.
            int pos = indexItem(getKey(entity));
            if (pos == -1) {
                return;
            }
            // Guards against an index left over from a key whose item is no longer in mData.
            if (pos >= mData.size()) {
                return;
            }
            mData.set(pos, entity);
            notifyItemChanged(pos);
        }

    }

    /**
     * 更新进度
     */
    public synchronized void setProgress(ToolsModel.GameBean.DataBean entity) {
        // Same lookup as updateState, but passes the item as a payload so only the bar is redrawn
        // by updateSpeed, not the whole row.
        int pos = indexItem(getKey(entity));
        if (pos == -1) {
            return;
        }
        if (pos >= mData.size()) {
            return;
        }
        mData.set(pos, entity);
        notifyItemChanged(pos, entity);
    }

    /**
     * Linear scan over the keys; returns -1 when the key is absent, which callers treat as "not
     * shown here".
     */
    private synchronized int indexItem(String key) {
        int pos = -1;
        Iterator<String> keys = mPositions.keySet().iterator();
        while (keys.hasNext()) {
            String str = keys.next();
            if (str.equals(key)) {
                pos = mPositions.get(str);
                break;
            }
        }
        return pos;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView, int viewType) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item) {
        handleProgress(holder, item);
    }

    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item, List<Object> payload) {
        // Assumes the first payload is the item sent by setProgress.
        updateSpeed(holder, (ToolsModel.GameBean.DataBean) payload.get(0));
    }

    /**
     * 更新下载进度条
     */
    private void updateSpeed(ViewHolder holder, ToolsModel.GameBean.DataBean entity) {
        long len = entity.getEntity().getFileSize();
        long current = entity.getEntity().getCurrentProgress();
        // Integer percent, floored; a file of 200 bytes with 50 done gives 50*100/200 = 25. The
        // multiply is done in long, and a zero size gives 0 instead of dividing by zero.
        int progress = len == 0 ? 0 : (int) (current * 100 / len);
        holder.mProgressbar.setProgress(progress);
    }


    /**
     * Picks the row's action in a fixed order: a link (type 3) shows "open"; an app whose name is
     * in the installed-app table shows "open"; an APK named after the item in the downloads folder
     * shows "install"; an unfinished Aria task whose key is the Android URL shows the progress
     * bar; anything else shows "download".
     */
    private void handleProgress(ViewHolder holder, ToolsModel.GameBean.DataBean entity) {
        if (entity.getType() == 3) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.open));
        } else {
            // The installed-app table is keyed by display name, not package, so a renamed entry no
            // longer matches.
            if (BaseApplication.sInstalledApps.containsKey(entity.getName())) {
                holder.mProgressbar.setVisibility(View.GONE);
                holder.tvDownload.setVisibility(View.VISIBLE);
                holder.tvDownload.setText(getContext().getString(R.string.open));
            } else {
                if (FileUtils.isFileExists(PathUtils.getExtDownloadsPath() + "/" + entity.getName() + ".apk")) {
                    holder.mProgressbar.setVisibility(View.GONE);
                    holder.tvDownload.setVisibility(View.VISIBLE);
                    holder.tvDownload.setText(getContext().getString(R.string.install));
                } else {
                    List<DownloadEntity> download = Aria.download(this).getAllNotCompleteTask();
                    if (download != null && !download.isEmpty()) {
                        for (DownloadEntity downloadEntity : download) {
                            if (downloadEntity.getKey().equals(entity.getAndroid_url())) {
                                // Attaches the live task so the state switch below and
                                // BtClickListener can read its state and progress.
                                entity.setEntity(downloadEntity);
                                holder.mProgressbar.setVisibility(View.VISIBLE);
                                holder.tvDownload.setVisibility(View.GONE);
                                break;
                            }
                            // Runs for each non-matching task before a match is found. An empty
                            // task list takes the branch below instead.
                            holder.mProgressbar.setVisibility(View.GONE);
                            holder.tvDownload.setVisibility(View.VISIBLE);
                            holder.tvDownload.setText(getContext().getString(R.string.download));
                        }
                    } else {
                        holder.mProgressbar.setVisibility(View.GONE);
                        holder.tvDownload.setVisibility(View.VISIBLE);
                        holder.tvDownload.setText(getContext().getString(R.string.download));
                    }
                }
            }
        }
        holder.tvName.setText(entity.getName());
        // Icon corners are 5dp converted to pixels for the current screen density.
        GlideApp.with(getContext())
                .load(entity.getIcon())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        getContext().getResources().getDisplayMetrics()))).into(holder.ivPhoto);
        // Only items with an attached task reach this; the switch sets the bar's paused look, and
        // the percent below is computed the same way as in updateSpeed.
        if (entity.getEntity() != null) {
            switch (entity.getEntity().getState()) {
                case DownloadEntity.STATE_COMPLETE:
                    // The complete state also falls through to the percent below, which overwrites
                    // this 100 with the computed value.
                    holder.mProgressbar.setProgress(100);
                    break;
                case DownloadEntity.STATE_STOP:
                    holder.mProgressbar.setStop(true);
                    break;
                case DownloadEntity.STATE_RUNNING:
                case DownloadEntity.STATE_PRE:
                case DownloadEntity.STATE_POST_PRE:
                    holder.mProgressbar.setStop(false);
                    break;
            }
            long len = entity.getEntity().getFileSize();
            long current = entity.getEntity().getCurrentProgress();
            int progress = len == 0 ? 0 : (int) (current * 100 / len);
            holder.mProgressbar.setProgress(progress);
        }
        // The bar's listener handles pause and resume; the text button's listener handles every
        // other action.
        BtClickListener listener = new BtClickListener(entity, holder);
        holder.mProgressbar.setOnClickListener(listener);
        holder.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by comparing the button's current label with the string
                // resources, so the labels set in handleProgress are the source of truth.
                if (getContext().getString(R.string.download).equals(holder.tvDownload.getText().toString())) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(entity);
                    }
                } else if (getContext().getString(R.string.install).equals(holder.tvDownload.getText().toString())) {
                    String downloadPath = PathUtils.getExtDownloadsPath() + "/" + entity.getName() + ".apk";
                    // The file is checked again at click time because it may have been deleted
                    // since the row was bound.
                    if (FileUtils.isFileExists(downloadPath)) {
                        _XUpdate.startInstallApk(getContext(), new File(downloadPath));
                    } else {
                        ToastUtils.show(getContext().getString(R.string.package_not_exist));
                    }

                } else if (getContext().getString(R.string.open).equals(holder.tvDownload.getText().toString())) {
                    if (3 == entity.getType()) {
                        Uri uri = Uri.parse(entity.getWeb_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } else {
                        String pkgName = BaseApplication.sInstalledApps.get(entity.getName());
                        // The package comes from the same name-keyed table used when binding; an
                        // empty or missing name does nothing.
                        if (!TextUtils.isEmpty(pkgName)) {
                            AppGlobals.openApp(pkgName);
                        }
                    }
                } else if (getContext().getString(R.string.waiting).equals(holder.tvDownload.getText().toString())) {
                    // Cancels the attached task and resets the label; the row itself changes only
                    // when the cancel state arrives through updateState.
                    cancel(entity.getEntity());
                    holder.tvDownload.setText(getContext().getString(R.string.download));
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details needs a logged-in user; otherwise the login screen is opened
                // with a prompt.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                } else {
                    GameDetailActivity.start(getContext(), entity.getId());
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Task types D_HTTP and M3U8_VOD share the plain download path. D_FTP_DIR is handled here and in resume but
     * not in start or stop.
     */
    private void cancel(AbsEntity entity) {
        // Skips null tasks and tasks with id -1.
        if (!checkEntityValid(entity)) return;
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).cancel(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).cancel(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).cancel(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext()).loadFtpDir(entity.getId()).cancel(true);
                break;
        }
    }

    /**
     * Creates a new task from the URL key (or the group's URL list), since a task without a stored
     * record has no id to load by.
     */
    private void start(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getKey())
                        .create();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext())
                        .loadGroup(((DownloadGroupEntity) entity).getUrls())
                        .create();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext())
                        .loadFtp(entity.getKey())
                        .create();
                break;
        }
    }

    /**
     * Reloads the existing task by its stored id and resumes it.
     */
    private void resume(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).resume(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext()).loadFtpDir(entity.getId()).resume(true);
                break;
        }
    }

    /**
     * An id of -1 marks a task with no stored record.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        return entity != null && entity.getId() != -1;
    }

    private void stop(AbsEntity entity) {
        // Like cancel, ignores tasks that are null or have no id; D_FTP_DIR tasks fall through
        // with no action.
        if (!checkEntityValid(entity)) return;
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).stop();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).stop();
                break;
        }
    }

    @Override
    protected int setLayoutId(int viewType) {
        // Every view type uses the same row layout.
        return R.layout.item_item_today_provider_layout;
    }

    public interface OnItemClickListener {
        void onClick(ToolsModel.GameBean.DataBean entity);
    }

    /**
     * Holds the item and holder bound at bind time, so a click acts on the task attached then.
     * getEntity must be non-null here; handleProgress makes the bar visible only on the branch
     * that attaches a task.
     */
    private class BtClickListener implements View.OnClickListener {
        private ToolsModel.GameBean.DataBean entity;
        private ViewHolder holder;

        BtClickListener(ToolsModel.GameBean.DataBean entity, ViewHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (entity.getEntity().getState()) {
                // Every non-running, non-complete state is treated as resumable.
                case DownloadEntity.STATE_OTHER:
                case DownloadEntity.STATE_FAIL:
                case DownloadEntity.STATE_STOP:
                case DownloadEntity.STATE_WAIT:
                case DownloadEntity.STATE_PRE:
                case DownloadEntity.STATE_POST_PRE:
                    // Tests the task id: -1 (no stored record) creates a new task, otherwise the
                    // existing one resumes.
                    if (entity.getEntity().getId() < 0) {
                        start(entity.getEntity());
                    } else {
                        resume(entity.getEntity());
                        // The paused look is cleared only on resume; a freshly started task keeps
                        // its current look until a state update rebinds the row.
                        holder.mProgressbar.setStop(false);
                    }
                    break;
                case DownloadEntity.STATE_RUNNING:
                    // Pauses the task and shows the paused look at once, without waiting for the
                    // stop callback.
                    stop(entity.getEntity());
                    holder.mProgressbar.setStop(true);
                    break;
                case DownloadEntity.STATE_COMPLETE:
                    // A finished task ignores bar clicks.
                    Log.d(TAG, "任务已完成");
                    break;
            }
        }
    }

    /**
     * Looks up the four row views once per holder so binds reuse them.
     */
    public class ViewHolder extends AbsHolder {
        private DownloadProgressbar mProgressbar;
        private AppCompatTextView tvName;
        private AppCompatTextView tvDownload;
        private AppCompatImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            mProgressbar = itemView.findViewById(R.id.progress_bar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDownload = itemView.findViewById(R.id.tv_download);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }
}
