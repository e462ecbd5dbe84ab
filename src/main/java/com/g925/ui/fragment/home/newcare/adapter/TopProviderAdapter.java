/*
 * Shows a list of game entries as rows with name, slogan, class name, score and a rounded icon;
 * tapping a row opens the game's detail screen, or sends the user to log in first. Each entry is
 * also filed in a key-to-index map, so that updateState and setProgress can find its row from an
 * updated entry and redraw either the whole row or just its progress bar. The download controls
 * (start, resume, stop, cancel) pick an Aria loader by the task's type. BtClickListener chooses
 * among them from the entry's current download state.
 */
package com.g925.ui.fragment.home.newcare.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.hjq.toast.ToastUtils;
import com.welralia.net.model.ToolsModel;
import com.welralia.ui.adapter.AbsHolder;
import com.welralia.ui.adapter.AbsRVAdapter;
import com.welralia.ui.progress.DownloadProgressbar;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TopProviderAdapter extends AbsRVAdapter<ToolsModel.GameBean.DataBean, TopProviderAdapter.ViewHolder> {
    private static final String TAG = "BestSellerFragAdapter";

    /**
     * Maps each entry's key to its index in mData. updateState and setProgress find rows only
     * through this map, so it must be rebuilt whenever the list order changes. ConcurrentHashMap
     * rejects null keys, so an entry whose URL for its type is null throws on insert.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onClick(ToolsModel.GameBean.DataBean entity);
    }

    /**
     * Seeds the map in list order, so three entries keyed a, b and c map to 0, 1 and 2. If two
     * entries share a key, the later index overwrites the earlier one.
     */
    public TopProviderAdapter(Context context, List<ToolsModel.GameBean.DataBean> data) {
        super(context, data);
        int i = 0;
        for (ToolsModel.GameBean.DataBean datum : data) {
            mPositions.put(getKey(datum), i);
            i++;
        }
    }

    /**
     * Type 3 entries are keyed by web URL and all other types by Android URL. Two entries with the
     * same URL therefore share one map slot.
     */
    private String getKey(ToolsModel.GameBean.DataBean datum) {
        if (3 == datum.getType()) {
            return datum.getWeb_url();
        } else {
            return datum.getAndroid_url();
        }

    }

    /**
     * The new index is taken from the map's size. This equals the new entry's list index only
     * while every earlier entry has its own key. After three distinct entries, a fourth gets 3. No
     * notify call is made here, so the caller must refresh the view.
     */
    public void addDownloadEntity(ToolsModel.GameBean.DataBean entity) {
        mData.add(entity);
        String key = getKey(entity);
        mPositions.put(key, mPositions.size());
    }

    /**
     * A cancelled entry is removed and the whole list is redrawn. Any other state replaces the
     * entry at its mapped index, and notifyItemChanged without a payload triggers a full rebind of
     * that row.
     */
    public synchronized void updateState(ToolsModel.GameBean.DataBean entity) {
        switch (entity.getEntity().getState()) {
            case DownloadEntity.STATE_CANCEL:
                // the item leaves the list, so every position is rebuilt
                mData.remove(entity);
                // Positions are rebuilt rather than patched because every entry after the removed
                // one shifts down by one: removing b from a, b, c leaves a→0 and c→1.
                mPositions.clear();
                int i = 0;
                for (ToolsModel.GameBean.DataBean datum : mData) {
                    mPositions.put(getKey(datum), i);
                    i++;
                }
                notifyDataSetChanged();
                break;
            default:
                String key = getKey(entity);
                int indexOf = indexItem(key);
                // -1 means the key is unknown. The size check skips map entries that point past
                // the end of the list, such as after clear or a removal.
                if (indexOf != -1) {
                    if (indexOf < mData.size()) {
                        mData.set(indexOf, entity);
                        notifyItemChanged(indexOf);
                    }
                }
                break;
        }
    }

    /**
     * Passes the entry as the change payload, so the payload form of bindData runs and only the
     * progress bar is redrawn, not the text and icon.
     */
    public synchronized void setProgress(ToolsModel.GameBean.DataBean entity) {
        String key = getKey(entity);
        int indexOf = indexItem(key);
        if (indexOf != -1) {
            if (indexOf < mData.size()) {
                mData.set(indexOf, entity);
                notifyItemChanged(indexOf, entity);
            }
        }
    }

    /**
     * Empties the list and the map together, which keeps them in step; no redraw is requested
     * here.
     */
    public void clear() {
        mData.clear();
        mPositions.clear();
    }

    /**
     * Scans the keys linearly and returns the mapped index of the first equal key, or -1 when none
     * matches, the same result as a lookup with a -1 default.
     */
    private synchronized int indexItem(String key) {
        int index = -1;
        Set<String> ids = mPositions.keySet();
        for (String id : ids) {
            if (id.equals(key)) {
                index = mPositions.get(id);
                break;
            }
        }
        return index;
    }

    @Override
    protected TopProviderAdapter.ViewHolder getViewHolder(View v, int viewType) {
        return new TopProviderAdapter.ViewHolder(v);
    }

    /**
     * A full bind refills every view of the row from the entry.
     */
    @Override
    protected void bindData(ViewHolder holder, int position,
                            ToolsModel.GameBean.DataBean item) {
        handleProgress(holder, item, position);
    }

    /**
     * Takes the first payload and casts it to an entry, which is what setProgress sends; a payload
     * of any other type would fail the cast.
     */
    @Override
    protected void bindData(final TopProviderAdapter.ViewHolder holder, final int position,
                            final ToolsModel.GameBean.DataBean item, List<Object> payloads) {
        updateSpeed(holder, (ToolsModel.GameBean.DataBean) payloads.get(0));
    }

    private void updateSpeed(final TopProviderAdapter.ViewHolder holder, final ToolsModel.GameBean.DataBean item) {
        final long fileSize = item.getEntity().getFileSize();
        long currentProgress = item.getEntity().getCurrentProgress();
        // Multiplying before dividing keeps precision in long arithmetic: 50 of 200 bytes gives
        // 50*100/200 = 25. A zero file size yields 0 instead of dividing by zero.
        int progress = fileSize == 0 ? 0 : (int) (currentProgress * 100 / fileSize);
        holder.mProgressbar.setProgress(progress);
    }

    private void handleProgress(final TopProviderAdapter.ViewHolder holder, ToolsModel.GameBean.DataBean entity,
                                int position) {
        // Converts 5 dp to pixels for the icon's corner radius, e.g. 10 px on a screen of density
        // 2.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext()
                .getResources().getDisplayMetrics());
        holder.tvName.setText(entity.getName());
        holder.tvDesc.setText(entity.getSlogan());
        holder.tvNav.setText(entity.getClass_name());
        holder.tvScore.setText(entity.getScore());
        GlideApp.with(getContext())
                .load(entity.getIcon())
                .transform(new RoundedCorners(radius))
                .into(holder.ivPhoto);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in: shows a toast and opens the login screen, and the detail screen
                // is not opened.
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent=new Intent(getContext(),LoginActivity.class);
                    getContext().startActivity(intent);
                }else{
                    GameDetailActivity.start(getContext(),entity.getId());
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Looks up the row's views once by id, so binding only sets their contents.
     */
    public class ViewHolder extends AbsHolder {
        private AppCompatTextView tvName;
        private AppCompatTextView tvDownload;
        private DownloadProgressbar mProgressbar;
        private AppCompatTextView tvDesc;
        private AppCompatTextView tvNav;
        private AppCompatTextView tvScore;
        private AppCompatImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNav = itemView.findViewById(R.id.tv_nav);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvScore = itemView.findViewById(R.id.tv_score);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }

    /**
     * Toggles the download behind one row based on the entry's download state, and mirrors the
     * result on the row's progress bar.
     */
    private class BtClickListener implements View.OnClickListener {
        private ToolsModel.GameBean.DataBean entity;
        private TopProviderAdapter.ViewHolder holder;

        BtClickListener(ToolsModel.GameBean.DataBean entity, ViewHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (entity.getEntity().getState()) {
                case DownloadEntity.STATE_OTHER:
                case DownloadEntity.STATE_FAIL:
                case DownloadEntity.STATE_STOP:
                case DownloadEntity.STATE_WAIT:
                case DownloadEntity.STATE_PRE:
                case DownloadEntity.STATE_POST_PRE:
                    // A task with no stored record (id -1) is created anew. Otherwise the existing
                    // task is resumed.
                    if (entity.getEntity().getId() < 0) {
                        start(entity.getEntity());
                    } else {
                        resume(entity.getEntity());
                        holder.mProgressbar.setStop(false);
                    }
                    break;
                // A running task is stopped and the bar is switched to its stopped look.
                case DownloadEntity.STATE_RUNNING:
                    stop(entity.getEntity());
                    holder.mProgressbar.setStop(true);
                    break;
                // A finished task is only logged; nothing is restarted.
                case DownloadEntity.STATE_COMPLETE:
                    Log.d(TAG, "任务已完成");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Task types D_HTTP and M3U8_VOD both go through the plain load() request. Ids of -1 are ignored.
     */
    private void cancel(AbsEntity entity) {
        // Null entries and entries with id -1 send nothing to Aria.
        if (!checkEntityValid(entity)) {
            return;
        }
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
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
            default:
                break;
        }
    }

    /**
     * Tasks are created from the entity key, or from the URL list for groups, which must then be a
     * DownloadGroupEntity. D_FTP_DIR creates nothing.
     */
    private void start(AbsEntity entity) {
        // Unlike cancel and stop there is no validity check here, since this path is taken for
        // entries whose id is below zero.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
                Aria.download(getContext()).load(entity.getKey()).create();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(getContext()).loadGroup(((DownloadGroupEntity) entity).getUrls()).create();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(getContext()).loadFtp(entity.getKey()).create();
                break;
            case ITaskWrapper.D_FTP_DIR:
                break;
            case ITaskWrapper.M3U8_VOD:
                Aria.download(getContext()).load(entity.getKey()).create();
                break;
            default:
                break;
        }
    }

    /**
     * Resumes an existing task by its id through the loader that matches its task type; no
     * validity check is made here.
     */
    private void resume(AbsEntity entity) {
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
            default:
                break;
        }
    }

    /**
     * An entry is usable for id-based calls only when it is non-null and its id is not -1.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        if (entity == null || entity.getId() == -1) {
            return false;
        }
        return true;
    }

    /**
     * Unlike cancel and resume, D_FTP_DIR does nothing here.
     */
    private void stop(AbsEntity entity) {
        if (!checkEntityValid(entity)) {
            return;
        }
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
            default:
                break;
        }
    }

    /**
     * Every view type uses the same row layout.
     */
    @Override
    protected int setLayoutId(int viewType) {
        return R.layout.item_care_recommend_vertical_layout2;
    }
}
