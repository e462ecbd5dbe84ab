/*
 * A RecyclerView adapter for a list of game and tool entries, each row with a name, icon, text
 * button and download progress bar. When a row is bound, the button's label is chosen from the
 * entry itself: web entries and installed apps get open, a finished APK on disk gets install, and
 * everything else gets download unless an unfinished Aria task with the same URL is found. Outside
 * callers push task changes through updateState and setProgress, which find the row through
 * mPositions, so that map must stay in step with mData whenever rows are added, cleared or
 * removed. Taps on the label act according to the text it currently shows, taps on the bar start,
 * resume or stop the Aria task, and taps on the row open the detail screen once the user is logged
 * in.
 */
package com.g925.ui.fragment.home.newcare.adapter;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 游戏列表
 */
public class SoftwareProviderAdapter extends AbsRVAdapter<ToolsModel.GameBean.DataBean, SoftwareProviderAdapter.ViewHolder> {

    /**
     * Log tag, used only when a completed task's bar is tapped.
     */
    private static final String TAG = "BestSellerFragAdapter";
    /**
     * 保存当前所有任务在列表中的位置
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();
    /**
     * Called only from a tap on a button labelled download; while it is null, that tap neither
     * starts anything nor swaps the button for the bar.
     */
    private OnItemClickListener mItemClickListener;

    public SoftwareProviderAdapter(Context context, List<ToolsModel.GameBean.DataBean> data) {
        super(context, data);

        // Seeds the key-to-index map in list order; if two entries share a key, the later index
        // overwrites the earlier one.
        int i = 0;
        for (ToolsModel.GameBean.DataBean bean : data) {
            mPositions.put(getKey(bean), i);
            i++;
        }
    }

    /**
     * Rows are identified by URL: web entries (type 3) by their web URL, all others by their
     * Android download URL, which is also what Aria task keys are compared against in
     * handleProgress.
     */
    private String getKey(ToolsModel.GameBean.DataBean bean) {
        if (3 == bean.getType()) {
            return bean.getWeb_url();
        }
        return bean.getAndroid_url();
    }

    public void addDownloadEntity(ToolsModel.GameBean.DataBean dataBean) {
        mData.add(dataBean);
        // The new row's index is the map size before the put, e.g. with three keys stored the new
        // entry gets index 3, matching its place at the end of mData.
        mPositions.put(getKey(dataBean), mPositions.size());
    }

    public void clear() {
        mData.clear();
        // Both collections are emptied together so that no stale key points past the end of the
        // list.
        mPositions.clear();
    }

    /**
     * 更新状态
     */
    public synchronized void updateState(ToolsModel.GameBean.DataBean gameBean) {
        // 7：任务已取消
        if (gameBean.getEntity().getState() == DownloadEntity.STATE_CANCEL) {
            // Removing a row shifts every later row up by one, so the whole key-to-index map is
            // rebuilt from mData and the full list is redrawn instead of a single item.
            mData.remove(gameBean);
            mPositions.clear();
            int i = 0;
            for (ToolsModel.GameBean.DataBean bean : mData) {
                mPositions.put(getKey(bean), i);
                i++;
            }
            notifyDataSetChanged();
        } else {
            // Any other state replaces the stored entry at its indexed row; unknown keys and
            // indexes beyond the list are ignored.
            int p = indexItem(getKey(gameBean));
            if (p == -1) return;
            if (p >= mData.size()) return;
            mData.set(p, gameBean);
            notifyItemChanged(p);
        }
    }

    /**
     * 更新下载进度
     */
    public synchronized void setProgress(ToolsModel.GameBean.DataBean gameBean) {
        // Same lookup as updateState, but the entry is also sent as the change payload so that
        // only the progress bar is redrawn.
        int p = indexItem(getKey(gameBean));
        if (p == -1) return;
        if (p >= mData.size()) return;

        mData.set(p, gameBean);
        notifyItemChanged(p, gameBean);
    }

    /**
     * 根据下载链接获取所在列表位置
     *
     * @param key 下载链接
     * @return >= 0 表示存在， -1表示不存在
     */
    private synchronized int indexItem(String key) {
        // Scans the keys with equals and returns the stored index of the first match.
        for (String k : mPositions.keySet()) {
            if (k.equals(key)) {
                return mPositions.get(k);
            }
        }
        return -1;
    }

    @Override
    protected int setLayoutId(int type) {
        return R.layout.item_sofaware_provider_layout2;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView, int viewType) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item) {
        // A full bind recomputes the button label, texts, icon, bar state and click listeners from
        // the entry.
        handleProgress(holder, item, position);
    }

    /**
     * 局部更新下载进度
     */
    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item, List<Object> payloads) {
        // The first payload is cast back to DataBean, which is the object setProgress passes to
        // notifyItemChanged; any other payload type would fail here.
        ToolsModel.GameBean.DataBean gameBean = (ToolsModel.GameBean.DataBean) payloads.get(0);
        updateSpeed(holder, gameBean);
    }

    private void updateSpeed(ViewHolder holder, ToolsModel.GameBean.DataBean gameBean) {
        long len = gameBean.getEntity().getFileSize();
        long current = gameBean.getEntity().getCurrentProgress();
        // Integer percentage of bytes done, computed in long before the cast, e.g. 250 of 1000
        // bytes gives 25; a zero file size gives 0 so there is no division by zero.
        int p = len == 0 ? 0 : (int) (current * 100 / len);
        holder.mProgressbar.setProgress(p);
    }

    private void handleProgress(ViewHolder holder, ToolsModel.GameBean.DataBean entity, int position) {
        // The checks run in priority order, and the chosen label decides later what a tap on
        // tvDownload does.
        if (3 == entity.getType()) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.open));
        } else if (BaseApplication.sInstalledApps.containsKey(entity.getName())) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.open));
        } else if (FileUtils.isFileExists(PathUtils.getExtDownloadsPath() + "/" + entity.getName() + ".apk")) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.install));
        } else {
            //查询一下该条目是否真的在下载
            List<DownloadEntity> allNotCompleteTask = Aria.download(this)
                    .getAllNotCompleteTask();
            // Only an unfinished Aria task whose key equals this entry's Android URL shows the
            // bar; the matching task is attached to the entry so that the state and progress code
            // below and the bar's tap handler can use it.
            if (null != allNotCompleteTask && !allNotCompleteTask.isEmpty()) {
                for (DownloadEntity downloadEntity : allNotCompleteTask) {
                    if (downloadEntity.getKey().equals(entity.getAndroid_url())) {
                        entity.setEntity(downloadEntity);
                        holder.mProgressbar.setVisibility(View.VISIBLE);
                        holder.tvDownload.setVisibility(View.GONE);
                        break;
                    }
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
        holder.tvName.setText(entity.getName());
        holder.tvNum.setText(entity.getClass_name());
        holder.tvSize.setText(entity.getSize());
        holder.tvDesc.setText(entity.getSlogan());
        holder.tvDownload.setCompoundDrawablePadding(10);

        // The icon gets rounded corners of 5dp converted to pixels, e.g. 15px on a screen with
        // density 3.
        GlideApp.with(getContext()).load(entity.getIcon())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics())))
                .into(holder.ivPhoto);

        // Only rows with an attached task get bar state; the percentage computed below is applied
        // in every state after the state-specific call.
        if (entity.getEntity() != null) {
            // 1：完成，2：停止，4：下载中，5：预处理，6：预处理完成
            switch (entity.getEntity().getState()) {
                case DownloadEntity.STATE_COMPLETE:
                    holder.mProgressbar.setProgress(100.0F);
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
            long fileSize = entity.getEntity().getFileSize();
            long progress = entity.getEntity().getCurrentProgress();
            int p = fileSize == 0 ? 0 : (int) (progress * 100 / fileSize);
            holder.mProgressbar.setProgress(p);
        }

        // New listeners are made on each bind because holders are reused and must act on the entry
        // now bound to them.
        BtClickListener listener = new BtClickListener(entity, holder);
        holder.mProgressbar.setOnClickListener(listener);
        holder.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current text acts as the row's state, so these comparisons must use
                // the same string resources that handleProgress sets.
                if (getContext().getString(R.string.download).equals(holder.tvDownload.getText().toString())) {//下载
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(entity);
                        holder.mProgressbar.setVisibility(View.VISIBLE);
                        holder.tvDownload.setVisibility(View.GONE);
                    }
                } else if (getContext().getString(R.string.install).equals(holder.tvDownload.getText().toString())) {//安装
                    // The file is checked again on tap, since it may have been removed after the
                    // row was bound.
                    String path = PathUtils.getExtDownloadsPath() + "/" + entity.getName() + ".apk";
                    if (FileUtils.isFileExists(path)) {
                        _XUpdate.startInstallApk(getContext(), new File(path));
                    } else {
                        ToastUtils.show(getContext().getString(R.string.package_not_exist));
                    }
                } else if (getContext().getString(R.string.open).equals(holder.tvDownload.getText().toString())) {//打开
                    // Web entries open their URL with an ACTION_VIEW intent; app entries are
                    // launched by the package name stored under their display name, and nothing
                    // happens if none is found.
                    if (3 == entity.getType()) {//网页
                        Uri uri = Uri.parse(entity.getWeb_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } else {
                        String packageName = BaseApplication.sInstalledApps.get(entity.getName());
                        if (!TextUtils.isEmpty(packageName)) {
                            AppGlobals.openApp(packageName);
                        }
                    }
                } else if (getContext().getString(R.string.waiting).equals(holder.tvDownload.getText().toString())) {//等待
                    // Cancels the attached task, which cancel ignores when it is null or has id
                    // -1, and then resets the label to download.
                    cancel(entity.getEntity());
                    holder.tvDownload.setText(getContext().getString(R.string.download));
                }

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the detail screen is not opened; a toast is shown and the login
                // screen is started instead.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                GameDetailActivity.start(getContext(), entity.getId());
            }
        });
    }

    /**
     * 设置ItemClick
     *
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 取消任务
     */
    private void cancel(AbsEntity entity) {
        // Returns at once for a null task or one with id -1; task types not listed below are left
        // untouched.
        if (!checkEntityValid(entity)) {
            return;
        }
        // Task types D_HTTP and M3U8_VOD share the single-download path. The other types go through the group,
        // FTP and FTP directory loaders.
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
        }
    }

    /**
     * Creates a new task from its URL rather than its id; it has no validity check because the bar
     * listener calls it only when the id is negative, which checkEntityValid would reject.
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
                // Group tasks are created from their list of URLs, so the entity must be a
                // DownloadGroupEntity for this type.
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
     * Resumes an existing task by its stored id; the bar listener calls it only when the id is
     * zero or more.
     */
    private void resume(AbsEntity entity) {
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
        }
    }

    /**
     * A task is usable only when present and its id is not -1.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        return !(entity == null || entity.getId() == -1);
    }

    /**
     * Stops a task by id after the same validity check as cancel; FTP directory tasks are not
     * stopped here.
     */
    private void stop(AbsEntity entity) {
        if (!checkEntityValid(entity)) {
            return;
        }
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
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created, so that binds do not
     * search the layout again.
     */
    public class ViewHolder extends AbsHolder {
        private AppCompatTextView tvName;
        private AppCompatTextView tvNum;
        private AppCompatTextView tvSize;
        private AppCompatTextView tvDesc;
        private AppCompatTextView tvDownload;
        private DownloadProgressbar mProgressbar;
        private AppCompatImageView ivPhoto;


        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvNum = view.findViewById(R.id.tv_num);
            tvSize = view.findViewById(R.id.tv_size);
            tvDesc = view.findViewById(R.id.tv_desc);
            tvDownload = view.findViewById(R.id.tv_download);
            mProgressbar = view.findViewById(R.id.progress_bar);
            ivPhoto = view.findViewById(R.id.iv_photo);
        }
    }

    /**
     * 按钮点击事件
     */
    private class BtClickListener implements View.OnClickListener {
        /**
         * The entry and holder of the bind that made this listener, read on each tap to get the
         * currently attached task.
         */
        private ToolsModel.GameBean.DataBean entity;
        private ViewHolder holder;

        BtClickListener(ToolsModel.GameBean.DataBean entity, ViewHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A tap on download shows the bar before the task exists; until its first callback
            // attaches one, a tap on the bar does nothing.
            if (entity.getEntity() == null) {
                return;
            }
            // States -1, 0, 2, 3, 5 and 6 start or resume the task, state 4 stops it, and state 1
            // only logs.
            switch (entity.getEntity().getState()) {
                case DownloadEntity.STATE_OTHER:
                case DownloadEntity.STATE_FAIL:
                case DownloadEntity.STATE_STOP:
                case DownloadEntity.STATE_WAIT:
                case DownloadEntity.STATE_PRE:
                case DownloadEntity.STATE_POST_PRE:
                    // The choice between creating and resuming goes by the download entity's id:
                    // -1 means the task has no stored record.
                    if (entity.getEntity().getId() < 0) {
                        start(entity.getEntity());
                    } else {
                        resume(entity.getEntity());
                        // The bar is switched out of its stopped look at once rather than waiting
                        // for the task's next callback.
                        holder.mProgressbar.setStop(false);
                    }
                    break;
                case DownloadEntity.STATE_COMPLETE:
                    Log.d(TAG, "任务已完成");
                    break;
                case DownloadEntity.STATE_RUNNING:
                    stop(entity.getEntity());
                    // The bar shows its stopped look as soon as stop is requested.
                    holder.mProgressbar.setStop(true);
                    break;
            }
        }
    }

    /**
     * Receives the entry when its download button is tapped; starting the download is left to the
     * implementer.
     */
    public interface OnItemClickListener {
        void onClick(ToolsModel.GameBean.DataBean entity);
    }
}
