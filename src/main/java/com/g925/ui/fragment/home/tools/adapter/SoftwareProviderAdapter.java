/*
 * Shows a list of tool and software items, each with an icon, text, and one download control that
 * reads as download, install or open, or as a progress bar. mPositions maps each item's key (its
 * web URL for type 3, otherwise its Android URL) to its index in mData. updateState and
 * setProgress use that map to find the row to replace and refresh. A full bind runs
 * handleProgress, which picks the control's look, attaches any matching unfinished Aria task and
 * wires the click handlers; a payload bind only moves the progress bar. Tapping the bar starts,
 * resumes or stops the Aria task, while tapping a download label passes the item to the
 * OnItemClickListener.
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

public class SoftwareProviderAdapter extends AbsRVAdapter<ToolsModel.GameBean.DataBean,SoftwareProviderAdapter.ViewHolder> {




    /**
     * Log tag, used only when a completed task's progress bar is tapped.
     */
    private static final String TAG = "BestSellerFragAdapter";

    /**
     * Key to index in mData, filled in the constructor and by addDownloadEntity and rebuilt on
     * cancel; two items with the same key share one entry, and the later index wins.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    /**
     * Receives items whose download label is tapped; while null those taps do nothing.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Indexes each item by its list position, e.g. items keyed a, b, c give a→0, b→1, c→2.
     */
    public SoftwareProviderAdapter(Context context, List<ToolsModel.GameBean.DataBean> data) {
        super(context, data);

        int count = 0;
        for (ToolsModel.GameBean.DataBean datum : data) {
            mPositions.put(getKey(datum),count);
            count++;
        }

    }

    /**
     * Type 3 items are web links and are keyed by web URL; all others use the Android URL, which
     * handleProgress also matches against Aria task keys. A null URL fails on put, since
     * ConcurrentHashMap rejects null keys.
     */
    private String getKey(ToolsModel.GameBean.DataBean datum) {

        if (3 == datum.getType()) {
            return datum.getWeb_url();
        }else {
            return datum.getAndroid_url();
        }
    }


    /**
     * The new index is the map size before the put, e.g. three entries give the new item index 3;
     * this matches its list position only while keys stay unique.
     */
    public void addDownloadEntity(ToolsModel.GameBean.DataBean entity) {
        mData.add(entity);
        mPositions.put(getKey(entity), mPositions.size());
    }


    /**
     * Empties the list and the index together so no stale index outlives its row; no notify is
     * made here, so the caller must refresh the view.
     */
    public void clear() {
        mData.clear();
        mPositions.clear();
    }


    /**
     * A cancelled item is removed, which shifts every later item down by one, so the whole index
     * is rebuilt and the full list refreshed. Any other state replaces the row found by key and
     * rebinds it without a payload, so handleProgress recomputes its label.
     */
    public synchronized void updateState(ToolsModel.GameBean.DataBean entity) {
        if (entity.getEntity().getState() == DownloadEntity.STATE_CANCEL) {
            mData.remove(entity);
            mPositions.clear();
            int count = 0;
            for (ToolsModel.GameBean.DataBean datum : mData) {
                mPositions.put(getKey(datum),count);
                count++;
            }
            notifyDataSetChanged();
        } else {
            int position = indexItem(getKey(entity));
            // An unknown key gives -1, and an index past the list end is stale; both are ignored.
            if (position == -1 || position >= mData.size()) {
                return;
            }
            mData.set(position, entity);
            notifyItemChanged(position);
        }
    }


    /**
     * Passing the item as payload routes the rebind to the payload bindData, which only moves the
     * bar and leaves labels and listeners as they are.
     */
    public synchronized void setProgress(ToolsModel.GameBean.DataBean entity) {
        int position = indexItem(getKey(entity));
        if (position == -1 || position >= mData.size()) {
            return;
        }
        mData.set(position, entity);
        notifyItemChanged(position, entity);
    }

    /**
     * Scans the keys for one equal to the given key and returns its index, or -1 when none
     * matches, including when the key is null.
     */
    private synchronized int indexItem(String key) {
        int position = -1;
        Iterator<String> iterator = mPositions.keySet().iterator();
        while (iterator.hasNext()) {
            String k = iterator.next();
            if (k.equals(key)) {
                position = mPositions.get(k);
                return position;
            }
        }
        return position;
    }



    @Override
    protected ViewHolder getViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    /**
     * A bind without payloads redraws the whole row.
     */
    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item) {
        handleProgress(holder, item, position);
    }



    @Override
    protected void bindData(ViewHolder holder, int position, ToolsModel.GameBean.DataBean item, List<Object> payloads) {
        // Uses only the first payload, which setProgress supplies as the updated item.
        ToolsModel.GameBean.DataBean entity = (ToolsModel.GameBean.DataBean) payloads.get(0);
        updateSpeed(holder, entity);
    }

    /**
     * Percent is progress*100/fileSize in long arithmetic before the int cast, e.g. 512 of 2048
     * bytes gives 51200/2048 = 25; a zero size gives 0 and avoids dividing by zero.
     */
    private void updateSpeed(ViewHolder holder, ToolsModel.GameBean.DataBean entity) {
        int p;
        long fileSize = entity.getEntity().getFileSize();
        long progress = entity.getEntity().getCurrentProgress();
        if (fileSize == 0) {
            p = 0;
        } else {
            p = (int) (progress * 100 / fileSize);
        }
        holder.mProgressbar.setProgress(p);
    }


    /**
     * The label is decided in priority order: a web link, then an app already registered in
     * BaseApplication.sInstalledApps, then an APK in the downloads folder, and last an unfinished Aria task.
     * The label text then decides what tapping it does.
     */
    private void handleProgress(ViewHolder holder, ToolsModel.GameBean.DataBean entity, int position) {

        // Web items show open whatever their download state.
        if (3 == entity.getType()) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.open));

        }else if (BaseApplication.sInstalledApps.containsKey(entity.getName())) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.open));

        }else if (FileUtils.isFileExists(PathUtils.getExtDownloadsPath() + "/" +entity.getName()+".apk")) {
            holder.mProgressbar.setVisibility(View.GONE);
            holder.tvDownload.setVisibility(View.VISIBLE);
            holder.tvDownload.setText(getContext().getString(R.string.install));

        }else {
            // A task matches when its key equals the item's Android URL; the match is attached to
            // the item so the state switch and later progress updates read it. Tasks checked
            // before a match set the download label, but a match then shows the bar and stops the
            // loop.
            List<DownloadEntity> allNotCompleteTask = Aria.download(this).getAllNotCompleteTask();
            if (allNotCompleteTask !=null && !allNotCompleteTask.isEmpty()){
                for (DownloadEntity bean : allNotCompleteTask) {
                    if (bean.getKey().equals(entity.getAndroid_url())){
                        entity.setEntity(bean);
                        holder.mProgressbar.setVisibility(View.VISIBLE);
                        holder.tvDownload.setVisibility(View.GONE);
                        break;
                    }else {
                        holder.mProgressbar.setVisibility(View.GONE);
                        holder.tvDownload.setVisibility(View.VISIBLE);
                        holder.tvDownload.setText(getContext().getString(R.string.download));
                    }
                }


            }else{
                holder.mProgressbar.setVisibility(View.GONE);
                holder.tvDownload.setVisibility(View.VISIBLE);
                holder.tvDownload.setText(getContext().getString(R.string.download));
            }
        }

        holder.tvName.setText(entity.getName());
        // Shows the install count with a fixed suffix.
        holder.tvNum.setText(entity.getVirtual_num()+"次安装");
        holder.tvDesc.setText(entity.getSlogan());

        // The 5 dp corner radius is converted to pixels for the screen density, e.g. 15 px at
        // density 3.0.
        GlideApp.with(getContext()).load(entity.getIcon()).transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()))).into(holder.ivPhoto);



        // Items with no attached Aria task skip this, so their bar is left as it is.
        if (entity.getEntity() != null) {
        switch (entity.getEntity().getState()) {
            // The percentage computed below is set after this switch for every state, so it
            // replaces the 100 set here.
            case DownloadEntity.STATE_COMPLETE:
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
            default:
                break;
        }
            long fileSize = entity.getEntity().getFileSize();
            long progress = entity.getEntity().getCurrentProgress();
            int p;
            if (fileSize == 0) {
                p = 0;
            } else {
                p = (int) (progress * 100 / fileSize);
            }
            holder.mProgressbar.setProgress(p);
        }


        // A new listener is made on each bind so it holds this row's current item and holder.
        BtClickListener listener = new BtClickListener(entity, holder);
        holder.mProgressbar.setOnClickListener(listener);

        // The label's current text is the only state this handler reads, so each branch depends on
        // the exact string set during binding.
        holder.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No download starts here; the listener's owner decides what to do.
                if (getContext().getString(R.string.download).equals(holder.tvDownload.getText().toString())){
                    if (mItemClickListener !=null){
                        mItemClickListener.onClick(entity);

                    }
                }else if (getContext().getString(R.string.install).equals(holder.tvDownload.getText().toString())){

                    String path = PathUtils.getExtDownloadsPath() +"/"+ entity.getName()+".apk";
                    // The file is checked again because it may have been removed since the row was
                    // bound.
                    if (FileUtils.isFileExists(path))
                        _XUpdate.startInstallApk(getContext(), new File(path));
                    else
                        ToastUtils.show(getContext().getString(R.string.package_not_exist));

                }else if (getContext().getString(R.string.open).equals(holder.tvDownload.getText().toString())){

                    if (3 == entity.getType()) {
                        Uri uri = Uri.parse(entity.getWeb_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }else {
                        // Missing or empty package names are ignored, so the tap does nothing.
                        String packageName = BaseApplication.sInstalledApps.get(entity.getName());
                        if (!TextUtils.isEmpty(packageName)) {
                            AppGlobals.openApp(packageName);
                        }
                    }
                }else if (getContext().getString(R.string.waiting).equals(holder.tvDownload.getText().toString())){
                    // Cancels the attached Aria task and resets the label at once, before any
                    // state callback arrives.
                    cancel(entity.getEntity());
                    holder.tvDownload.setText(getContext().getString(R.string.download));
                }


            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in are sent to the login screen instead of the details
                // page.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent =new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                GameDetailActivity.start(getContext(),entity.getId());
            }
        });


    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }


    // task types: 1 = http, 2 = group, 3 = ftp, 4 = ftp dir, 7 = hls
    private void cancel(AbsEntity entity) {
        // Entities that are null or have id -1 are skipped; task types not listed below also do
        // nothing.
        if (!checkEntityValid(entity)) return;
        switch (entity.getTaskType()) {
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).cancel(true);
                break;
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).cancel(true);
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
     * 开始任务
     */
    private void start(AbsEntity entity) {
        // A task with no stored record is created from its key (its URL); a group is created from
        // its list of URLs, and an FTP folder creates nothing. No validity check is made, so
        // callers pass a non-null entity.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getKey()).create();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getKey()).create();
                break;
            case ITaskWrapper.D_FTP_DIR:
                break;
            case ITaskWrapper.DG_HTTP:
                DownloadGroupEntity group = (DownloadGroupEntity) entity;
                Aria.download(getContext()).loadGroup(group.getUrls()).create();
                break;
        }
    }

    /**
     * An existing task is resumed by its stored id.
     */
    private void resume(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(getContext()).loadFtpDir(entity.getId()).resume(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).resume(true);
                break;
        }
    }




    /**
     * Id -1 marks an entity with no stored task record.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        return entity != null && entity.getId() != -1;
    }


    private void stop(AbsEntity entity) {
        if (!checkEntityValid(entity)) return;
        // FTP folder tasks are not stopped by this method.
        switch (entity.getTaskType()) {
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(entity.getId()).stop();
                break;
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP_DIR:
                break;
        }
    }


    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public class ViewHolder extends AbsHolder {

        private AppCompatTextView tvName;
        private AppCompatTextView tvNum;
        private AppCompatTextView tvDesc;
        private AppCompatTextView tvDownload;
        /**
         * 改变状态
         */
        private DownloadProgressbar mProgressbar;
        private AppCompatImageView ivPhoto;
        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvDownload = itemView.findViewById(R.id.tv_download);
            mProgressbar = itemView.findViewById(R.id.progress_bar);
            ivPhoto = itemView.findViewById(R.id.iv_photo);





        }
    }

    /**
     * Every view type uses the same row layout.
     */
    @Override
    protected int setLayoutId(int viewType) {
        return R.layout.item_sofaware_provider_layout;
    }







    /**
     * Handles progress bar taps for the item and holder captured at bind time.
     */
    private class BtClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private ToolsModel.GameBean.DataBean entity;

        BtClickListener(ToolsModel.GameBean.DataBean entity, ViewHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The item must already have an Aria entity attached, as handleProgress does for
            // matching unfinished tasks.
            switch (entity.getEntity().getState()) {
                case DownloadEntity.STATE_WAIT:
                case DownloadEntity.STATE_STOP:
                case DownloadEntity.STATE_OTHER:
                case DownloadEntity.STATE_PRE:
                case DownloadEntity.STATE_POST_PRE:
                case DownloadEntity.STATE_FAIL:
                    // A task with no stored record (id -1) is created anew from its key. Otherwise
                    // the existing task is resumed by its id.
                    if (entity.getEntity().getId()<0){
                        start(entity.getEntity());
                        break;
                    }else {
                        resume(entity.getEntity());
                        // The bar is shown as running right away, before Aria reports a new state.
                        holder.mProgressbar.setStop(false);
                    }

                    break;
                case DownloadEntity.STATE_RUNNING:
                    stop(entity.getEntity());
                    // The bar is shown as stopped right away, before Aria confirms the stop.
                    holder.mProgressbar.setStop(true);
                    break;
                case DownloadEntity.STATE_COMPLETE:
                    Log.d(TAG, "任务已完成");
                    break;
            }

        }
    }

    /**
     * Called with the item whose download label was tapped; this adapter starts no download itself
     * on that tap.
     */
    public interface OnItemClickListener{
        void onClick(ToolsModel.GameBean.DataBean entity);
    }


}
