/*
 * Feeds a RecyclerView list of game entries, drawing each row with its name, category, rounded
 * icon, a background that cycles every three rows, and either an action button or a download
 * progress bar. A map from each entry's key to its row index lets Aria download callbacks, passed
 * in through updateState and setProgress, find and refresh the right row. When a row is bound, the
 * button is chosen from the installed-apps map, an apk on disk or an unfinished Aria task. Taps
 * then start, resume, stop or cancel tasks, install the apk, or open the app or web page. mData
 * and mPositions must change together, so entries are added and removed only through this
 * adapter's methods.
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
import androidx.appcompat.widget.LinearLayoutCompat;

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
 * Rows are matched to download events by URL and not by object identity, so an entry passed in
 * later may be a fresh object with the same URL.
 */
public class TodayProviderAdapter extends AbsRVAdapter<ToolsModel.GameBean.DataBean, TodayProviderAdapter.ViewHolder> {
    private static final String TAG = "TodayProviderAdapter";

    /**
     * item key-value
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    /**
     * Receives taps on the download button. While it is null, tapping download does nothing, not
     * even showing the progress bar.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Indexes every entry by key in list order. If two entries share a key, the later index wins,
     * so [a, b, a2] with a and a2 on one URL maps that URL to 2. ConcurrentHashMap rejects null
     * keys, so an entry whose chosen URL is null throws NullPointerException here.
     */
    public TodayProviderAdapter(Context context, List<ToolsModel.GameBean.DataBean> list) {
        super(context, list);
        int i = 0;
        for (ToolsModel.GameBean.DataBean info : list) {
            mPositions.put(getKey(info), i);
            i++;
        }
    }

    /**
     * Type 3 entries are keyed by their web URL and all others by their Android URL.
     * handleProgress also compares that Android URL with the Aria task key, so the two identities
     * must stay the same string.
     */
    private String getKey(ToolsModel.GameBean.DataBean info) {
        if (3 == info.getType()) {
            return info.getWeb_url();
        }
        return info.getAndroid_url();
    }

    /**
     * The stored index is the map size before the put, which equals the new list index only while
     * every key is distinct. With two rows, the new entry gets 2. Nothing is notified here, so the
     * caller must refresh the view.
     */
    public void addDownloadEntity(ToolsModel.GameBean.DataBean info) {
        mData.add(info);
        mPositions.put(getKey(info), mPositions.size());
    }

    /**
     * Empties the list and the index together so no stale key can point past the end of the list.
     * The view is not notified here either.
     */
    public void clear() {
        mData.clear();
        mPositions.clear();
    }

    /**
     * Shares the adapter lock with setProgress and indexItem, so callbacks from several threads
     * apply one at a time.
     */
    public synchronized void updateState(ToolsModel.GameBean.DataBean info) {
        // state 7: task cancelled
        if (info.getEntity().getState() == DownloadEntity.STATE_CANCEL) {
            // Removal goes through equals on the entry. Every later row shifts up by one, so the
            // whole index is rebuilt and the full list redrawn. For example, removing row 1 of
            // three moves the old row 2 to index 1.
            mData.remove(info);
            mPositions.clear();
            int i = 0;
            for (ToolsModel.GameBean.DataBean data : mData) {
                mPositions.put(getKey(data), i);
                i++;
            }
            notifyDataSetChanged();
        } else {
            // An unknown key gives -1, and an index left past the end of a shorter list is ignored
            // rather than thrown.
            int p = indexItem(getKey(info));
            if (p == -1) return;
            if (p >= mData.size()) return;
            // Storing the new entry keeps its freshly attached task object for later binds and for
            // the bar's click listener. The change carries no payload, so the row is rebound in
            // full.
            mData.set(p, info);
            notifyItemChanged(p);
        }
    }

    /**
     * Same lookup as updateState, but the entry goes along as the payload, which the four-argument
     * bindData casts back to move only the bar.
     */
    public synchronized void setProgress(ToolsModel.GameBean.DataBean info) {
        int p = indexItem(getKey(info));
        if (p == -1) return;
        if (p >= mData.size()) return;
        mData.set(p, info);
        notifyItemChanged(p, info);
    }

    /**
     * 通过key 获取 position
     *
     * @param key 下载任务标识
     * @return 任务位置 position
     */
    private synchronized int indexItem(String key) {
        // Linear scan over the keys. A null key never matches and gives -1.
        for (String field : mPositions.keySet()) {
            if (field.equals(key)) {
                return mPositions.get(field);
            }
        }
        return -1;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView, int viewType) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item) {
        handleProgress(holder, position, item);
    }

    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item, List<Object> payloads) {
        // Only the first payload is read. If several are merged before a bind, the first one sets
        // the bar.
        updateSpeed(holder, (ToolsModel.GameBean.DataBean) payloads.get(0));
    }

    private void updateSpeed(ViewHolder holder, ToolsModel.GameBean.DataBean downloadInfo) {
        long len = downloadInfo.getEntity().getFileSize();
        long progress = downloadInfo.getEntity().getCurrentProgress();
        // The product is computed in long before the cast. For example, progress 50 of 200 bytes
        // gives 5000 / 200 = 25. A size of zero gives 0 instead of a division error.
        int p = len == 0 ? 0 : (int) (progress * 100 / len);
        holder.mProgressbar.setProgress(p);
    }

    /**
     * Chooses the button by priority: a web entry shows open; a name found in BaseApplication.sInstalledApps
     * shows open; an apk already in the downloads folder shows install; an unfinished Aria task
     * with the same URL shows the progress bar; anything else shows download.
     */
    private void handleProgress(ViewHolder holder, int position, ToolsModel.GameBean.DataBean entity) {
        if (entity.getType() == 3) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.open));
        } else if (BaseApplication.sInstalledApps.containsKey(entity.getName())) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.open));
        } else {
            // The same path is checked again when install is tapped, because the file may be
            // deleted between bind and tap.
            String path = PathUtils.getExtDownloadsPath() + "/" + entity.getName() + ".apk";
            if (FileUtils.isFileExists(path)) {
                holder.mProgressbar.setVisibility(View.GONE);
                holder.tvDownload.setVisibility(View.VISIBLE);
                holder.tvDownload.setText(getContext().getString(R.string.install));
            } else {
                // Each task that does not match writes the download label, and a match overwrites
                // it and breaks. So a match anywhere in the list wins. With tasks [x, y] and y
                // matching, x sets download, then y shows the bar. setEntity attaches the matched
                // task so the state switch below and the bar's listener can use it.
                List<DownloadEntity> downloadEntities = Aria.download(this).getAllNotCompleteTask();
                if (downloadEntities != null && !downloadEntities.isEmpty()) {
                    for (DownloadEntity downloadEntity : downloadEntities) {
                        if (downloadEntity.getKey().equals(entity.getAndroid_url())) {
                            entity.setEntity(downloadEntity);
                            holder.mProgressbar.setVisibility(View.VISIBLE);
                            holder.tvDownload.setVisibility(View.GONE);
                            break;
                        } else {
                            holder.mProgressbar.setVisibility(View.GONE);
                            holder.tvDownload.setVisibility(View.VISIBLE);
                            holder.tvDownload.setText(getContext().getString(R.string.download));
                        }
                    }
                } else {
                    holder.mProgressbar.setVisibility(View.GONE);
                    holder.tvDownload.setVisibility(View.VISIBLE);
                    holder.tvDownload.setText(getContext().getString(R.string.download));
                }

            }
        }
        holder.tvName.setText(entity.getName());
        holder.tvNav.setText(entity.getClass_name());
        // The 5 dp radius is converted to pixels for the screen. For example, density 3 gives 15
        // px.
        GlideApp.with(getContext())
                .load(entity.getIcon())
                .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics())))
                .into(holder.ivPhoto);

        // Rows 0, 3 and 6 get the first style, row 4 the second, and row 5 the third.
        int i = position % 3;
        if (i == 0) {
            holder.mTodayBg.setBackgroundResource(R.mipmap.top_bg_01);
            holder.tvDownload.setBackgroundResource(R.drawable.bg_today_but_1);
        } else if (i == 1) {
            holder.mTodayBg.setBackgroundResource(R.mipmap.top_bg_02);
            holder.tvDownload.setBackgroundResource(R.drawable.bg_today_but_2);
        } else {
            holder.mTodayBg.setBackgroundResource(R.mipmap.top_bg_03);
            holder.tvDownload.setBackgroundResource(R.drawable.bg_today_but_3);
        }
        // The percentage is always recomputed from the byte counts after the state switch, so the
        // bar's final value comes from the sizes in every state.
        if (entity.getEntity() != null) {
            int percent = 0;
            switch (entity.getEntity().getState()) {
                case DownloadEntity.STATE_COMPLETE:
                    percent = 100;
                    holder.mProgressbar.setProgress(percent);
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
            long progress = entity.getEntity().getCurrentProgress();
            percent = len == 0 ? 0 : (int) (progress * 100 / len);
            holder.mProgressbar.setProgress(percent);
        }

        // 设置按钮点击事件
        BtClickListener listener = new BtClickListener(entity, holder);
        holder.mProgressbar.setOnClickListener(listener);
        // The button's action is chosen by comparing its current text with the localized strings,
        // so the text set during binding is what carries the row's state.
        holder.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the bar right after the callback assumes the listener creates the task.
                // Its first state update then attaches the task and rebinds the row.
                if (getContext().getString(R.string.download).equals(holder.tvDownload.getText().toString())) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(entity);
                        holder.mProgressbar.setVisibility(View.VISIBLE);
                        holder.tvDownload.setVisibility(View.GONE);
                    }
                } else if (getContext().getString(R.string.install).equals(holder.tvDownload.getText().toString())) {
                    String path = PathUtils.getExtDownloadsPath() + "/" + entity.getName() + ".apk";
                    if (FileUtils.isFileExists(path)) {
                        _XUpdate.startInstallApk(getContext(), new File(path));
                    } else {
                        ToastUtils.show(getContext().getString(R.string.package_not_exist));
                    }
                } else if (getContext().getString(R.string.open).equals(holder.tvDownload.getText().toString())) {//打开
                    if (3 == entity.getType()) {
                        Uri uri = Uri.parse(entity.getWeb_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } else {
                        // sInstalledApps maps a game name to a package. A missing or empty package does
                        // nothing.
                        String pkg = BaseApplication.sInstalledApps.get(entity.getName());
                        if (!TextUtils.isEmpty(pkg)) {
                            AppGlobals.openApp(pkg);
                        }
                    }
                } else if (getContext().getString(R.string.waiting).equals(holder.tvDownload.getText().toString())) {
                    cancel(entity.getEntity());
                    holder.tvDownload.setText(getContext().getString(R.string.download));
                }
            }
        });
        // Opening the detail page requires a login. Otherwise a toast is shown, the login screen
        // is opened and the detail page is not.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Replaces any earlier listener. Rows already bound pick up the new one on their next click,
     * because the field is read at click time.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }


    /**
     * Called with the entry whose download button was tapped.
     */
    public interface OnItemClickListener {
        void onClick(ToolsModel.GameBean.DataBean entity);
    }


    /**
     * 启动一个任务
     */
    private void start(AbsEntity entity) {
        // Creates a fresh Aria task from the entry's key, its download URL. Groups use their list
        // of URLs instead. Task types with no case here do nothing.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
                Aria.download(getContext())
                        .load(entity.getKey())     //读取下载地址
                        .create();                //启动下载
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext())
                        .loadGroup(((DownloadGroupEntity) entity).getUrls())  //获取任务组的所有下载链接
                        .create();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext())
                        .loadFtp(entity.getKey())
                        .create();
                break;
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getKey())
                        .create();
                break;
        }
    }

    /**
     * 恢复一个任务
     */
    private void resume(AbsEntity entity) {
        // Resumes by the stored task id rather than the URL, so it is only reached when the id is
        // not negative.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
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
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getId())
                        .resume(true);
                break;
        }
    }


    /**
     * 停止一个任务
     */
    private void stop(AbsEntity entity) {
        // A null entity or id -1 means there is no stored task, so there is nothing to stop.
        if (!checkEntityValid(entity)) {
            return;
        }
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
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
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getId())
                        .stop();
                break;
        }
    }

    /**
     * An id of -1 marks a task with no stored record, the same case BtClickListener sends to
     * start.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        return entity != null && entity.getId() != -1;
    }

    /**
     * 取消一个任务
     */
    private void cancel(AbsEntity entity) {
        // Uses the same guard as stop, so a tap on waiting for an entry with no task only resets
        // the label.
        if (!checkEntityValid(entity)) {
            return;
        }
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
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
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(entity.getId())
                        .cancel(true);
                break;
        }
    }


    /**
     * Handles clicks on the progress bar for the entry and holder captured at bind time. It reads
     * the task attached to the entry by handleProgress or a state update.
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
            // A tap on download shows the bar before the task exists; until its first callback
            // attaches one, a tap on the bar does nothing.
            if (entity.getEntity() == null) {
                return;
            }
            // Aria task state: 1 complete, 4 running, the others can be started or resumed
            switch (entity.getEntity().getState()) {
                case DownloadEntity.STATE_OTHER:
                case DownloadEntity.STATE_FAIL:
                case DownloadEntity.STATE_STOP:
                case DownloadEntity.STATE_WAIT:
                case DownloadEntity.STATE_PRE:
                case DownloadEntity.STATE_POST_PRE:
                    // A task with no stored record (id -1) is created anew; any other task is
                    // resumed by its id and the bar shows it running.
                    if (entity.getEntity().getId() < 0) {
                        start(entity.getEntity());
                    } else {
                        resume(entity.getEntity());
                        holder.mProgressbar.setStop(false);
                    }
                    break;
                case DownloadEntity.STATE_RUNNING:
                    // The bar is marked stopped at once, without waiting for Aria's next state
                    // callback.
                    stop(entity.getEntity());
                    holder.mProgressbar.setStop(true);

                    break;
                // A finished task is only logged here. Installing goes through the button once
                // binding finds the apk on disk.
                case DownloadEntity.STATE_COMPLETE:
                    Log.d(TAG, "任务已完成");
                    break;
            }
        }
    }


    @Override
    protected int setLayoutId(int viewType) {
        // Every view type uses the same row layout, so getViewHolder can build one kind of holder.
        return R.layout.item_item_today_provider_layout2;
    }

    /**
     * Views of one row. The layout ids must have exactly these view types.
     */
    public class ViewHolder extends AbsHolder {
        /**
         * These fields are private but read directly by the adapter, which Java allows for an
         * inner class.
         */
        private DownloadProgressbar mProgressbar;
        private AppCompatTextView tvName;
        private AppCompatTextView tvNav;
        private AppCompatTextView tvDownload;
        private AppCompatImageView ivPhoto;
        private LinearLayoutCompat mTodayBg;

        /**
         * The views are looked up once per holder, so each bind reuses them instead of searching
         * the tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mProgressbar = itemView.findViewById(R.id.progress_bar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNav = itemView.findViewById(R.id.tv_nav);
            tvDownload = itemView.findViewById(R.id.tv_download);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            mTodayBg = itemView.findViewById(R.id.today_bg);
        }
    }
}
