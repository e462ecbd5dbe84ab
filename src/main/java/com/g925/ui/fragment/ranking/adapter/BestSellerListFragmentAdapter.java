/*
 * Binds ranking rows, numbered from 4, to a list and ties each row's button and progress bar to
 * Aria download tasks. mData holds the rows, and mPositions maps each row's key to its row index:
 * the key is the web URL for type "3" and the Android URL otherwise. addDownloadEntity, clear and
 * updateState keep the two in step, and updateState and setProgress find a row through that map. A
 * tap on the bar starts, resumes or stops the row's task according to its state, and a tap on the
 * button acts on whatever label it shows.
 */
package com.g925.ui.fragment.ranking.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.welralia.ui.ratingbar.CustomRatingBar;
import com.welralia.util.file.FileUtils;
import com.welralia.util.file.PathUtils;
import com.welralia.util.screen.AppGlobals;
import com.xuexiang.xupdate._XUpdate;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BestSellerListFragmentAdapter extends AbsRVAdapter<RankingListModel.DataBean,BestSellerListFragmentAdapter.ViewHolder> {

    private static final String TAG = "BestSellerFragAdapter";
    //用于界面判断的集合
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();
    /**
     * Set by setOnItemClickListener and called with a row when a logged-in user taps its download
     * label; while null, such taps do nothing after the login check.
     */
    private OnItemClickListener mItemClickListener;

    public BestSellerListFragmentAdapter(Context context, List<RankingListModel.DataBean> list) {
        super(context, list);
        // Indexes each row by its key in list order; a later row with the same key overwrites the
        // earlier index, and a null key throws because ConcurrentHashMap rejects null keys.
        int i = 0;
        for (RankingListModel.DataBean data : list) {
            mPositions.put(getKey(data), i);
            i++;
        }
    }

    private String getKey(RankingListModel.DataBean info) {
        // Type "3" rows are opened by their web URL; every other row is keyed by its Android
        // download URL, which showButton also matches against Aria task keys.
        return "3".equals(info.getType())?info.getWeb_url():info.getAndroid_url();
    }

    /**
     * 创建一个下载实体
     *
     * @param data 创建下载实体需要的数据
     */
    public void addDownloadEntity(RankingListModel.DataBean data) {
        // No change notification is sent here, so the caller has to refresh the list after adding.
        mData.add(data);
        // The map's size is used as the new index, which equals the row's position in mData only
        // while every key so far is distinct; e.g. with rows at 0 and 1 the new row gets 2.
        mPositions.put(getKey(data), mPositions.size());
    }

    /** Empties the rows and their key-to-row map, before a refresh adds the new rows. */
    public void clear() {
        mData.clear();
        mPositions.clear();
    }

    /**
     * 更新下载状态
     */
    public synchronized void updateState(RankingListModel.DataBean data) {
        // A cancelled task removes its row (matched by the bean's equals), and every later row
        // shifts up by one, so the key map is rebuilt from the remaining order and the whole list
        // redrawn.
        if (data.getEntity().getState() == IEntity.STATE_CANCEL){  //删除任务
            mData.remove(data);
            mPositions.clear();
            int i = 0;
            for (RankingListModel.DataBean row : mData) {
                mPositions.put(getKey(row), i);
                i++;
            }
            notifyDataSetChanged();
        } else {
            // Any other state replaces the row in place; a key absent from the map (-1) or an
            // index past the end is ignored, so late events for rows no longer listed do nothing.
            int p = indexItem(getKey(data));
            if (p == -1 || p >= mData.size()) return;
            mData.set(p, data);
            notifyItemChanged(p);
        }
    }

    /**
     * 设置下载进度
     */
    public synchronized void setProgress(RankingListModel.DataBean data) {
        int p = indexItem(getKey(data));
        if (p == -1 || p >= mData.size()) return;
        mData.set(p, data);
        // The bean is passed as the payload so the payload bindData below redraws only the bar's
        // percentage instead of rebinding the whole row.
        notifyItemChanged(p, data);
    }

    /**
     * Walks the key set for an exact match and returns its stored index, or -1 when absent; a null
     * key never matches.
     */
    private synchronized int indexItem(String key) {
        int pos = -1;
        Iterator<String> keys = mPositions.keySet().iterator();
        while (keys.hasNext()) {
            String k = keys.next();
            if (k.equals(key)) {
                pos = mPositions.get(k);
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
    protected void bindData(final ViewHolder holder, final int position, final RankingListModel.DataBean item) {
        handleProgress(holder, item, position);
    }

    @Override
    protected void bindData(ViewHolder holder, int position, RankingListModel.DataBean item, List<Object> payloads) {
        // Assumes the first payload is a DataBean, as setProgress sends; the position and item
        // arguments are not used.
        updateSpeed(holder, (RankingListModel.DataBean) payloads.get(0));
    }

    /**
     * 更新速度
     */
    private void updateSpeed(ViewHolder holder, RankingListModel.DataBean bean) {
        long len = bean.getEntity().getFileSize();
        long current = bean.getEntity().getCurrentProgress();
        // Percent done by integer division, e.g. 50 of 200 bytes gives 5000 / 200 = 25; a file
        // size of 0 shows 0 instead of dividing by zero.
        int progress = len == 0 ? 0 : (int) (current * 100 / len);
        holder.mProgressbar.setProgress(progress);
    }

    private void handleProgress(ViewHolder holder, RankingListModel.DataBean entity, int position) {
        // Button state is set first because it may attach the matching Aria task to the bean,
        // which the bar's click listener below reads.
        showButton(entity, holder.mProgressbar, holder.tvDownload);
        holder.tvName.setText(entity.getName());
        holder.tvNum.setText(entity.getVirtual_num()+"次安装");
        holder.mRatingBar.setSelectedNumber(entity.getScore());
        holder.tvDesc.setText(entity.getSlogan());
        GlideApp.with(getContext()).load(entity.getIcon()).transform(new GlideRoundTransformCenterCrop(5)).into(holder.ivPhoto);
        // Rows are numbered from 4, so position 0 shows 4.
        holder.tvIndex.setText((position+4)+"");

        // A new listener on each bind holds this row's current bean and holder, so a reused view
        // acts on the game it now shows.
        BtClickListener clickListener = new BtClickListener(entity, holder);
        holder.mProgressbar.setOnClickListener(clickListener);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a game's detail requires login; otherwise the user is told and sent to
                // the login screen instead.
                if (!UserManager.getInstance().isLogin()){
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                GameDetailActivity.start(getContext(),entity.getId());
            }
        });
    }

    /**
     * Shows the game's button and bar, and sets what a tap on the button does: for a list row,
     * and for a ranking podium slot, so both follow the game's state alike.
     */
    public void showButton(RankingListModel.DataBean entity, DownloadProgressbar progressbar, AppCompatTextView tvDownload) {
        // The button label is chosen in this order: type "3" shows open; a name in sInstalledApps
        // (installed) shows open; an apk in the downloads folder shows install; a matching
        // unfinished Aria task shows the progress bar; anything else shows download.
        if (entity.getType().equals("3")){
            tvDownload.setText(getContext().getString(R.string.open));
        }else {
            // sInstalledApps is keyed by game name, and its value is used later as the package name to open.
            if(BaseApplication.sInstalledApps.containsKey(entity.getName())){
                progressbar.setVisibility(View.GONE);
                tvDownload.setVisibility(View.VISIBLE);
                tvDownload.setText(getContext().getString(R.string.open));
            }else {
                String extDownloadsPath = PathUtils.getExtDownloadsPath();
                String filePath = extDownloadsPath + "/" + entity.getName() + ".apk";
                if (FileUtils.isFileExists(filePath)) {
                    progressbar.setVisibility(View.GONE);
                    tvDownload.setVisibility(View.VISIBLE);
                    tvDownload.setText(getContext().getString(R.string.install));
                } else {
                    // Only unfinished tasks are checked, matched by key against the Android URL; a
                    // match stores the task on the bean so its state and percentage can be shown
                    // below.
                    List<DownloadEntity> allNotCompleteTask = Aria.download(this).getAllNotCompleteTask();
                    if (allNotCompleteTask!=null){
                        // Each non-matching task sets the download look, but a later match
                        // overrides it and ends the loop, so the result depends on whether any
                        // task matched.
                        for (DownloadEntity task: allNotCompleteTask){
                            if (task.getKey().equals(entity.getAndroid_url())){
                                entity.setEntity(task);
                                progressbar.setVisibility(View.VISIBLE);
                                tvDownload.setVisibility(View.GONE);
                                break;
                            }else {
                                progressbar.setVisibility(View.GONE);
                                tvDownload.setVisibility(View.VISIBLE);
                                tvDownload.setText(getContext().getString(R.string.download));
                            }
                        }
                    }else {
                        progressbar.setVisibility(View.GONE);
                        tvDownload.setVisibility(View.VISIBLE);
                        tvDownload.setText(getContext().getString(R.string.download));
                    }
                }
            }
        }
        // Only a bean with an attached task gets bar state and a percentage; the percentage uses
        // the same zero-size-safe formula as updateSpeed.
        if (entity.getEntity()!=null){
            // 1:完成 2:停止 4/5/6:运行中或准备中
            switch (entity.getEntity().getState()) {
                case IEntity.STATE_COMPLETE:
                    progressbar.setProgress(100.0F);
                    break;
                case IEntity.STATE_STOP:
                    progressbar.setStop(true);
                    break;
                case IEntity.STATE_RUNNING:
                case IEntity.STATE_PRE:
                case IEntity.STATE_POST_PRE:
                    progressbar.setStop(false);
                    break;
            }
            long len = entity.getEntity().getFileSize();
            long current = entity.getEntity().getCurrentProgress();
            int progress = len == 0 ? 0 : (int) (current * 100 / len);
            progressbar.setProgress(progress);
        }
        // The action is picked by comparing the label text with the localized strings, so it
        // follows whatever label is showing at tap time.
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download needs login; the bean is then handed to the item click listener, and
                // this adapter does not start the download itself.
                if (getContext().getString(R.string.download).equals(tvDownload.getText().toString())){
                    if (!UserManager.getInstance().isLogin()){
                        ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                        return;
                    }
                    if (mItemClickListener != null){
                        mItemClickListener.onClick(entity);
                    }
                }else if (getContext().getString(R.string.install).equals(tvDownload.getText().toString())){
                    //安装
                    String extDownloadsPath = PathUtils.getExtDownloadsPath();
                    String apkPath = extDownloadsPath + "/" + entity.getName() + ".apk";
                    // The file is checked again at tap time because it may be gone since the row
                    // was bound.
                    if (FileUtils.isFileExists(apkPath)) {
                        _XUpdate.startInstallApk(getContext(),new File(apkPath));
                    }else {
                        ToastUtils.show(getContext().getString(R.string.package_not_exist));
                    }
                }else if (getContext().getString(R.string.open).equals(tvDownload.getText().toString())){
                    // Type "3" opens its URL through ACTION_VIEW; other games open by the package
                    // name stored for their game name, and nothing happens if none is stored.
                    if ("3".equals(entity.getType())){
                        Uri uri = Uri.parse(entity.getWeb_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }else {
                        String packageName = BaseApplication.sInstalledApps.get(entity.getName());
                        if (!TextUtils.isEmpty(packageName)){
                            AppGlobals.openApp(packageName);
                        }
                    }
                }else if (getContext().getString(R.string.waiting).equals(tvDownload.getText().toString())) {
                    // A waiting task is cancelled and the label set back to download; cancel
                    // ignores a null task or one with id -1.
                    cancel(entity.getEntity());
                    tvDownload.setText(getContext().getString(R.string.download));
                }
            }
        });

    }

    /**
     * Replaces any earlier listener; null makes download taps do nothing after the login check.
     */
    public void setOnItemClickListener(OnItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * 取消下载
     */
    private void cancel(AbsEntity entity) {
        // Only a task already stored with Aria can be cancelled, since each branch addresses the
        // task by its id.
        if (!checkEntityValid(entity)) return;
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
                // Plain HTTP and M3U8 tasks both go through load(id).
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
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).cancel(true);
                break;
        }
    }

    /**
     * Creates a task from its key (the URL), or from the URL list for a group. D_FTP_DIR does nothing
     * here. Resume, stop and cancel address an existing task by id instead.
     */
    private void start(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
                Aria.download(getContext()).load(entity.getKey()).create();
                break;
            case ITaskWrapper.DG_HTTP:
                // The cast reaches the group's URL list; a DG_HTTP entity that is not a
                // DownloadGroupEntity would throw ClassCastException.
                DownloadGroupEntity groupEntity = (DownloadGroupEntity) entity;
                Aria.download(getContext()).loadGroup(groupEntity.getUrls()).create();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getKey()).create();
                break;
            case ITaskWrapper.D_FTP_DIR:
                break;
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getKey()).create();
                break;

        }
    }

    /**
     * 恢复任务
     */
    private void resume(AbsEntity entity) {
        // Resumes by id without the validity check that cancel and stop make; the bar listener
        // calls it only for ids of 0 or more.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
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
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).resume(true);
                break;
        }
    }

    private static boolean checkEntityValid(AbsEntity entity) {
        // Used by cancel and stop; a null entity or id -1 gives false.
        return entity != null && entity.getId() != -1;
    }

    /**
     * 停止任务
     */
    private void stop(AbsEntity entity) {
        // D_FTP_DIR has no stop action here.
        if (!checkEntityValid(entity)) return;
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
                Aria.download(getContext()).load(entity.getId()).stop();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP_DIR:
                break;
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).stop();
                break;
        }
    }

    @Override
    protected int setLayoutId(int type) {
        // Every view type uses the same row layout.
        return R.layout.item_best_seller_list_layout;
    }

    /**
     * Handles taps on a row's progress bar by the attached task's state: idle, waiting or failed
     * tasks are started or resumed, running ones stopped, and completed ones only logged.
     */
    private class BtClickListener implements View.OnClickListener {
        private RankingListModel.DataBean entity;
        private ViewHolder holder;

        BtClickListener(RankingListModel.DataBean entity, ViewHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A bar can show on a row without a task (showButton leaves a web game's row with the
            // bar its view showed for another game), and such a tap has nothing to act on.
            if (entity.getEntity() == null) {
                return;
            }
            switch (entity.getEntity().getState()) {
                case IEntity.STATE_OTHER:
                case IEntity.STATE_FAIL:
                case IEntity.STATE_STOP:
                case IEntity.STATE_WAIT:
                case IEntity.STATE_PRE:
                case IEntity.STATE_POST_PRE:
                    // A task not stored yet (id -1) is created from its key. Any other id
                    // resumes the existing one.
                    if (entity.getEntity().getId() < 0) {
                        start(entity.getEntity());
                    } else {
                        resume(entity.getEntity());
                        // The bar shows running again at once instead of waiting for a later state
                        // update.
                        holder.mProgressbar.setStop(false);
                    }
                    break;
                case IEntity.STATE_RUNNING:
                    stop(entity.getEntity());
                    // Likewise the bar shows stopped at once.
                    holder.mProgressbar.setStop(true);
                    break;
                case IEntity.STATE_COMPLETE:
                    Log.d(TAG, "任务已完成");
                    break;
            }
        }
    }

    /**
     * Looks up each row view once when the holder is made, so each bind only sets values.
     */
    public class ViewHolder extends AbsHolder {
        private DownloadProgressbar mProgressbar;
        private AppCompatImageView ivPhoto;
        private AppCompatTextView tvDownload;
        private AppCompatTextView tvIndex;
        private AppCompatTextView tvName;
        private AppCompatTextView tvNum;
        private AppCompatTextView tvDesc;
        private CustomRatingBar mRatingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            tvIndex = itemView.findViewById(R.id.tv_index);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvDownload = itemView.findViewById(R.id.tv_download);
            mRatingBar = itemView.findViewById(R.id.rating_bar);
            mProgressbar = itemView.findViewById(R.id.progress_bar);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }

    /**
     * Called with the row's bean when a logged-in user taps a download label.
     */
    public interface OnItemClickListener {
        void onClick(RankingListModel.DataBean entity);
    }
}
