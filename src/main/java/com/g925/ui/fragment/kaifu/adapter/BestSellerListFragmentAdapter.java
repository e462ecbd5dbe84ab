/*
 * Binds ranking rows into a RecyclerView list and drives each row's download button through the
 * Aria download manager. Each row is keyed by its web URL (type "3") or its Android download URL,
 * and mPositions maps that key to the row's index so that updateState and setProgress, called from
 * outside with a changed row, can find and redraw it. The full bind draws a row from the
 * installed-app map, an APK already in the downloads folder, or a matching unfinished Aria task,
 * while the payload bind only moves the progress bar. The label text set during bind is read back
 * by the tap handler to choose download, install, open or cancel, and the progress bar's own tap
 * pauses or resumes the attached task.
 */
package com.g925.ui.fragment.kaifu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.g925.R;
import com.g925.application.BaseApplication;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.hjq.toast.ToastUtils;
import com.welralia.net.model.RankingListModel;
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

public class BestSellerListFragmentAdapter extends AbsRVAdapter<RankingListModel.DataBean, BestSellerListFragmentAdapter.ViewHolder> {

    private static final String TAG = "BestSellerFragAdapter";
    private OnItemClickListener mItemClickListener;
    /**
     * Key to list index. Indices are stored, not looked up in mData, so the map has to be rebuilt
     * whenever rows shift, as the cancel branch of updateState does. ConcurrentHashMap rejects
     * null keys, so a row whose chosen URL is null makes put throw NullPointerException.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    /**
     * Indexes the initial list in order; when two rows share a key, the later index replaces the
     * earlier one.
     */
    public BestSellerListFragmentAdapter(Context context, List<RankingListModel.DataBean> data) {
        super(context, data);
        int count = 0;
        for (RankingListModel.DataBean entity : data) {
            mPositions.put(getKey(entity), count);
            count++;
        }
    }

    /**
     * Type "3" rows are keyed by their web URL, and all other rows by their Android URL, which is
     * also the value handleProgress compares with an Aria task's key.
     */
    private String getKey(RankingListModel.DataBean entity) {
        if (("3".equals(entity.getType()))) {
            return entity.getWeb_url();
        }
        return entity.getAndroid_url();
    }

    public void addDownloadEntity(RankingListModel.DataBean entity) {
        mData.add(entity);
        // The new row goes at the end, and its index is taken as the map size, which equals its
        // list index only while every key in the list is distinct.
        mPositions.put(getKey(entity), mPositions.size());
    }

    /**
     * List and map are cleared together so that no key is left pointing at an index of rows that
     * are gone.
     */
    public void clear() {
        mData.clear();
        mPositions.clear();
    }

    public synchronized void updateState(RankingListModel.DataBean entity) {
        Log.d("aaaa", "aaa : 7---" + entity.getEntity().getState());
        // A cancelled task removes its row, and every later row moves up by one, so the map is
        // rebuilt from the list and the whole list is redrawn. Example: removing B from A, B, C
        // leaves A→0 and C→1.
        if (entity.getEntity().getState() == IEntity.STATE_CANCEL) {
            mData.remove(entity);
            mPositions.clear();
            int count = 0;
            for (RankingListModel.DataBean e : mData) {
                mPositions.put(getKey(e), count);
                count++;
            }
            notifyDataSetChanged();
        } else {
            // Any other state replaces the row in place and rebinds only that item, through the
            // full bind.
            int position = indexItem(getKey(entity));
            if (position == -1) {
                //没有找到对应的key
                return;
            }
            // A stored index can lie past the end of the list; such an update is dropped instead
            // of reaching set, which would throw.
            if (position >= mData.size()) {
                return;
            }
            mData.set(position, entity);
            notifyItemChanged(position);
        }
    }

    /**
     * Same lookup as updateState, but the row is sent as a change payload, so the item is rebound
     * through the payload overload, which only moves the progress bar instead of rebuilding the
     * labels and reloading the icon.
     */
    public synchronized void setProgress(RankingListModel.DataBean entity) {
        int p = indexItem(getKey(entity));
        if (p == -1) {
            //没有找到对应的dEntity
            return;
        }
        if (p >= mData.size()) {
            return;
        }
        mData.set(p, entity);
        notifyItemChanged(p, entity);
    }

    /**
     * 根据key获取对应
     *
     * @return 返回RankingListModel.DataBean在列表当中的位置 -1：表示没有RankingListModel.DataBean
     */
    private synchronized int indexItem(String key) {
        // Walks every stored key, returns the index of the first one equal to the given key, and
        // returns -1 when none matches.
        for (String dKey : mPositions.keySet()) {
            if (dKey.equals(key)) {
                return mPositions.get(dKey);
            }
        }
        return -1;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView, int viewType) {
        return new ViewHolder(convertView);
    }

    @Override
    protected int setLayoutId(int viewType) {
        return R.layout.item_best_seller_list_layout2;
    }

    @Override
    protected void bindData(ViewHolder holder, int position, RankingListModel.DataBean item) {
        handleProgress(holder, item, position);
    }

    @Override
    protected void bindData(ViewHolder holder, int position, RankingListModel.DataBean item, List<Object> payloads) {
        // setProgress passes the row itself as the payload, so the first payload carries the
        // latest task progress.
        updateSpeed(holder, (RankingListModel.DataBean) payloads.get(0));
    }

    private void updateSpeed(ViewHolder holder, RankingListModel.DataBean entity) {

        long fileSize = entity.getEntity().getFileSize();
        long progress = entity.getEntity().getCurrentProgress();

        // Long arithmetic keeps progress * 100 from overflowing before the division; an unknown
        // size of 0 shows 0. Example: 500 of 2,000 bytes gives 500 * 100 / 2000 = 25.
        int p = fileSize == 0 ? 0 : (int) (progress * 100 / fileSize);
        holder.mProgressbar.setProgress(p);
    }

    /**
     * The label is chosen in a fixed order: type "3" gets open, an installed game gets open, an
     * APK already in the downloads folder gets install, and otherwise the unfinished Aria tasks
     * are searched.
     */
    private void handleProgress(ViewHolder holder, RankingListModel.DataBean entity, int position) {
        if (entity.getType().equals("3")) {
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
            // Failed or cancelled tasks are cancelled as the scan meets them. The task whose key
            // equals this row's Android URL is attached to the row and shows the bar. Each
            // non-matching task before it resets the row to the download label, so a row with no
            // match ends on download.
            List<DownloadEntity> tasks = Aria.download(this)
                    .getAllNotCompleteTask();
            if (tasks != null) {
                for (DownloadEntity task : tasks) {
                    int state = task.getState();
                    if (state == IEntity.STATE_FAIL || state == IEntity.STATE_CANCEL) {
                        Aria.download(getContext()).load(task.getId()).cancel(true);
                    }
                    if (task.getKey().equals(entity.getAndroid_url())) {
                        entity.setEntity(task);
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
        // Text fields are filled on every bind, whichever label branch was taken above.
        holder.tvName.setText(entity.getName());
        holder.tvKaifuTime.setText("开服时间:");
        holder.tvNum.setText(entity.getServer_time());
        holder.tvDesc.setText("版本介绍：" + entity.getSlogan());

        holder.tvDownload.setCompoundDrawablePadding(10);

        // The first six positions get the highlighted time dot; all later rows get the plain one.
        if (position < 6) {
            holder.ivTimeIcon.setImageResource(R.mipmap.time_dian_select);
        } else {
            holder.ivTimeIcon.setImageResource(R.mipmap.time_dian);
        }

        // Only the top row has a white top line; the others use the eeee color resource.
        if (position == 0) {
            holder.tvTopLine.setBackgroundColor(Color.WHITE);
        } else {
            holder.tvTopLine.setBackgroundColor(getContext().getResources().getColor(R.color.eeee));
        }

        // The icon is center-cropped and then given 5 dp rounded corners by
        // GlideRoundTransformCenterCrop.
        GlideApp.with(getContext())
                .load(entity.getIcon())
                .transform(new GlideRoundTransformCenterCrop(5))
                .into(holder.ivPhoto);

        // These steps run only when a task is attached: the task state sets the bar's stopped
        // look, and the percent is computed the same way as in updateSpeed.
        if (entity.getEntity() != null) {
            switch (entity.getEntity().getState()) {
                //执行完成的任务
                case IEntity.STATE_COMPLETE:
                    holder.mProgressbar.setProgress(100.0F);
                    break;
                case IEntity.STATE_STOP:
                    holder.mProgressbar.setStop(true);
                    break;
                //正在执行、预加载中及预加载完成的任务
                case IEntity.STATE_RUNNING:
                case IEntity.STATE_PRE:
                case IEntity.STATE_POST_PRE:
                    holder.mProgressbar.setStop(false);
                    break;
                default:
                    break;
            }

            long fileSize = entity.getEntity().getFileSize();
            long progress = entity.getEntity().getCurrentProgress();

            int p = fileSize == 0 ? 0 : (int) (progress * 100 / fileSize);
            holder.mProgressbar.setProgress(p);
        }
        // A fresh listener is set on every bind, so a recycled holder's bar acts on the row it
        // currently shows.
        BtClickListener btClickListener = new BtClickListener(entity, holder);
        holder.mProgressbar.setOnClickListener(btClickListener);

        // A row tap requires login first and then opens the game detail screen by the row's id.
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

        // The handler reads back the label text set during bind to choose its action, comparing it
        // with the same string resources, so labels and comparisons must come from the same
        // resources.
        holder.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (getContext().getString(R.string.download).equals(holder.tvDownload.getText().toString())) {
                     if (!UserManager.getInstance().isLogin()) {
                         ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                         Intent intent = new Intent(getContext(), LoginActivity.class);
                         getContext().startActivity(intent);
                         return;
                     }
                    // Without a listener, the download tap does nothing beyond the login check.
                    // With one, failed and cancelled tasks are cleared first, the listener is told
                    // which row to download, and the bar replaces the label at once, before any
                    // task is attached to the row.
                    if (mItemClickListener != null) {
                        List<DownloadEntity> tasks = Aria.download(this)
                                .getAllNotCompleteTask();
                        if (tasks != null) {
                            for (DownloadEntity task : tasks) {
                                int state = task.getState();
                                if (state == IEntity.STATE_FAIL || state == IEntity.STATE_CANCEL) {
                                    Aria.download(getContext()).load(task.getId()).cancel(true);
                                }
                            }
                        }
                        mItemClickListener.onClick(entity);
                        holder.mProgressbar.setVisibility(View.VISIBLE);
                        holder.tvDownload.setVisibility(View.GONE);
                    }
                    return;
                }
                if (getContext().getString(R.string.install).equals(holder.tvDownload.getText().toString())) {
                    // The path is built the same way as the check in handleProgress; the file may
                    // have been removed since the bind, which is why it is checked again here.
                    String path = PathUtils.getExtDownloadsPath() + "/" + entity.getName() + ".apk";
                    if (FileUtils.isFileExists(path)) {
                        _XUpdate.startInstallApk(getContext(), new File(path));
                    }else{
                        ToastUtils.show(getContext().getString(R.string.package_not_exist));
                    }
                    return;
                }
                if (getContext().getString(R.string.open).equals(holder.tvDownload.getText().toString())) {
                    if ("3".equals(entity.getType())) {
                        // Type "3" rows open their web URL with an ACTION_VIEW intent.
                        Uri uri = Uri.parse(entity.getWeb_url());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(it);
                    } else {
                        // sInstalledApps maps the displayed game name to a package name; a missing or empty
                        // entry does nothing.
                        String pkgName = BaseApplication.sInstalledApps.get(entity.getName());
                        if (!TextUtils.isEmpty(pkgName)) {
                            AppGlobals.openApp(pkgName);
                        }
                    }
                    return;
                }
                // A waiting label cancels the attached task through cancel, which skips a missing
                // task or one with id -1, and then resets the label to download.
                if (getContext().getString(R.string.waiting).equals(holder.tvDownload.getText().toString())) {
                    BestSellerListFragmentAdapter.this.cancel(entity.getEntity());
                    holder.tvDownload.setText(getContext().getString(R.string.download));
                }
            }
        });
    }

    /**
     * Receives the row whose download label was tapped, after the login check and the clearing of
     * failed or cancelled tasks.
     */
    public interface OnItemClickListener {
        void onClick(RankingListModel.DataBean ent);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Looks up the views of item_best_seller_list_layout2 once per holder, so binds only set their
     * values.
     */
    public class ViewHolder extends AbsHolder {
        private AppCompatTextView tvName, tvNum, tvDesc, tvDownload, tvKaifuTime, tvTopLine;
        private DownloadProgressbar mProgressbar;
        private AppCompatImageView ivPhoto,ivTimeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvDownload = itemView.findViewById(R.id.tv_download);
            tvKaifuTime = itemView.findViewById(R.id.tv_kaifu_time);
            mProgressbar = itemView.findViewById(R.id.progress_bar);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvTopLine = itemView.findViewById(R.id.tv_top_line);
            ivTimeIcon = itemView.findViewById(R.id.iv_time_icon);
        }
    }

    /**
     * Keeps the row and holder from the bind in which it was created, and the stopped look it sets
     * on the bar follows the action it requests.
     */
    private class BtClickListener implements View.OnClickListener {
        RankingListModel.DataBean entity;
        ViewHolder holder;

        BtClickListener(RankingListModel.DataBean entity, ViewHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the task's state; state 4 pauses, and the states listed next start or
            // resume. A row shows its bar before its task comes (the download tap shows it at
            // once), and such a tap has nothing to act on.
            if (entity.getEntity() == null) {
                return;
            }
            switch (entity.getEntity().getState()) {
                //正在执行的任务
                case IEntity.STATE_RUNNING:
                    stop(entity.getEntity());
                    holder.mProgressbar.setStop(true);
                    break;
                case IEntity.STATE_OTHER:
                case IEntity.STATE_FAIL:
                case IEntity.STATE_STOP:
                case IEntity.STATE_WAIT:
                case IEntity.STATE_PRE:
                case IEntity.STATE_POST_PRE:
                    // A task not stored yet (id -1) is created from its key; otherwise the
                    // existing task is resumed by its id.
                    if (entity.getEntity().getId() < 0) {
                        start(entity.getEntity());
                    } else {
                        resume(entity.getEntity());
                        holder.mProgressbar.setStop(false);
                    }
                    break;
                //执行完成的任务
                case IEntity.STATE_COMPLETE:
                    Log.d(TAG, "任务已完成");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Task type selects the loader.
     */
    private void cancel(AbsEntity absEntity) {
        if (!checkEntityValid(absEntity)) return;
        switch (absEntity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(absEntity.getId()).cancel(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(absEntity.getId()).cancel(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(absEntity.getId()).cancel(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext()).loadFtpDir(absEntity.getId()).cancel(true);
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new task from the entity's key, or from its URL list for a group. Unlike the other
     * task methods, it does not go through checkEntityValid, since its only caller reaches it when
     * the id is below zero. Types not listed here, such as D_FTP_DIR, do nothing.
     */
    private void start(AbsEntity absEntity) {
        Log.d(TAG, "aaaa  -- start");
        switch (absEntity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(absEntity.getKey())
                        .create();
                break;
            case ITaskWrapper.DG_HTTP:
                // DG_HTTP entities must be DownloadGroupEntity for this cast to hold.
                Aria.download(getContext())
                        .loadGroup(((DownloadGroupEntity) absEntity).getUrls())
                        .create();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(absEntity.getKey())
                        .create();
                break;
            default:
                break;
        }
    }

    /**
     * Resumes an existing task by id; its only caller reaches it when the id is zero or above.
     */
    private void resume(AbsEntity absEntity) {
        switch (absEntity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext())
                        .load(absEntity.getId())
                        .resume(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext())
                        .loadGroup(absEntity.getId())
                        .resume(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext())
                        .loadFtp(absEntity.getId())
                        .resume(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext())
                        .loadFtpDir(absEntity.getId())
                        .resume(true);
                break;
            default:
                break;
        }
    }

    /**
     * Id -1 marks a task that is not stored yet and so cannot be loaded by id; cancel and stop
     * return early for it.
     */
    private static boolean checkEntityValid(AbsEntity absEntity) {
        if (absEntity == null || absEntity.getId() == -1) {
            return false;
        }
        return true;
    }

    /**
     * Pauses the task through the loader that matches its type. Only HTTP, M3U8, group and FTP
     * tasks are covered; other types fall to default and are left as they are.
     */
    private void stop(AbsEntity absEntity) {
        if (!checkEntityValid(absEntity)) {
            return;
        }
        switch (absEntity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(absEntity.getId()).stop();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(absEntity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(absEntity.getId()).stop();
                break;
            default:
                break;
        }
    }
}
