/*
 * Drives a RecyclerView list of search results in which game rows follow Aria download tasks and
 * goods rows only show a name. Rows are found by a string key from getKey, and mPositions maps
 * each key to its index in mData; the constructor, addDownloadEntity, updateState and clear keep
 * the two in step. Callers push task changes through updateState for state and setProgress for
 * progress. setProgress passes the item as a payload, so the payload bindData overload redraws
 * only the bar through updateSpeed, while a full bind runs handleProgress. handleProgress sets the
 * button label, the button's click handler acts on that label, and the progress bar's click
 * handler starts, resumes or stops the task.
 */
package com.g925.ui.activity.search.adapter;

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
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.g925.R;
import com.g925.application.BaseApplication;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.activity.search.entity.SearchMultipleEntity;
import com.hjq.toast.ToastUtils;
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows search results of two kinds: item type GAME is a game with a download button and progress
 * bar, item type GOODS is a goods entry. Game rows are found again by a key held in mPositions.
 */
public class SearchAdapter extends AbsRVAdapter<SearchMultipleEntity, AbsHolder> {
    /**
     * Log tag, used when a finished task's bar is tapped.
     */
    private static final String TAG = SearchAdapter.class.getSimpleName();

    /**
     * Maps a row key to its index in mData. Keys are unique, so when two rows share a key, only
     * the index put last is kept.
     */
    private Map<String, Integer> mPositions = new ConcurrentHashMap<>();

    /**
     * Receives the row when its button reads the download label; while null, such taps do nothing.
     */
    private OnItemClickListener mItemClickListener;


    /**
     * Called with the tapped game row when its button shows the download label.
     */
    public interface OnItemClickListener {
        void onClick(SearchMultipleEntity data);
    }

    public SearchAdapter(Context context, List<SearchMultipleEntity> datas) {
        super(context, datas);

        // Only type-1 items are indexed, but every item advances the counter, so the stored
        // positions are adapter indexes whatever the order of games and goods.
        int position = 0;
        for (SearchMultipleEntity data : datas) {
            if (SearchMultipleEntity.GAME == data.getItemType()) {
                mPositions.put(getKey(data), position);
            }
            position++;
        }
    }

    /**
     * Type-3 games are keyed by web URL and other games by Android URL, which is the same value
     * handleProgress matches against Aria task keys. Goods rows all share the empty key.
     */
    private String getKey(SearchMultipleEntity data) {
        if (SearchMultipleEntity.GAME == data.getItemType()) {
            if (3 == data.getGameData().getType()) {
                return data.getGameData().getWeb_url();
            }
            return data.getGameData().getAndroid_url();
        }
        return "";
    }

    /**
     * No notify call is made here, so the list is not redrawn by this method alone.
     */
    public void addDownloadEntity(SearchMultipleEntity data) {
        mData.add(data);
        // The new item is appended, so its position is the last index of mData.
        mPositions.put(getKey(data), mData.size() - 1);
    }

    /**
     * Rows and index are emptied together so no key points past the end of mData; no notify call
     * is made.
     */
    public void clear() {
        mData.clear();
        mPositions.clear();
    }

    /**
     * 更新某一个状态类型的条目
     */
    public synchronized void updateState(SearchMultipleEntity data) {
        // Non-game items are ignored.
        if (SearchMultipleEntity.GAME == data.getItemType()) {
            if (data.getGameData().getEntity().getState() == IEntity.STATE_CANCEL) {//如果是取消删除数据
                // Removal depends on SearchMultipleEntity equality. Every later row moves down one
                // place, e.g. removing index 1 of rows 0..2 moves the old row 2 to index 1, so the
                // stored indexes must be rebuilt.
                mData.remove(data);
                //清空数据重新建立postision坐标
                mPositions.clear();
                // This rebuild indexes every remaining row, goods included, under its getKey
                // value.
                int position = 0;
                for (SearchMultipleEntity datum : mData) {
                    mPositions.put(getKey(datum), position);
                    position++;
                }
                // A full refresh is needed because positions after the removed row have shifted.
                notifyDataSetChanged();
            } else {
                // Any other state replaces the row in place and redraws it fully through
                // handleProgress.
                int index = indexItem(getKey(data));
                // The bounds check skips keys that are unknown (-1) or whose stored index is past
                // the end of mData.
                if (index != -1 && index < mData.size()) {
                    mData.set(index, data);
                    notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * 更新条目进度
     */
    public synchronized void setProgress(SearchMultipleEntity data) {
        // Same lookup as updateState, but the redraw carries the item as a payload so only the
        // progress bar is updated.
        int index = indexItem(getKey(data));
        if (index != -1 && index < mData.size()) {
            mData.set(index, data);
            notifyItemChanged(index, data);//带了payloads
        }
    }

    /**
     * 根据 KEY 获取该对象所在的位置
     *
     * @return -1：没有找到该对象
     */
    private synchronized int indexItem(String key) {
        // Linear scan over the keys for an equal one; a null key never matches and yields -1.
        int position = -1;
        Set<String> set = mPositions.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String str = iterator.next();
            if (str.equals(key)) {
                // Unboxes the stored Integer; the lookup uses the key just found, so the entry is
                // expected to be present.
                position = mPositions.get(str);
                break;
            }
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item type itself; any type other than GAME or GOODS maps to -1.
        if (SearchMultipleEntity.GAME == mData.get(position).getItemType()) {
            return SearchMultipleEntity.GAME;
        }
        if (SearchMultipleEntity.GOODS == mData.get(position).getItemType()) {
            return SearchMultipleEntity.GOODS;
        }
        return -1;
    }

    @Override
    protected AbsHolder getViewHolder(View convertView, int viewType) {
        // Unknown view types get no holder (null).
        if (SearchMultipleEntity.GAME == viewType) {
            return new GameHolder(convertView);
        }
        if (SearchMultipleEntity.GOODS == viewType) {
            return new GoodsHolder(convertView);
        }
        return null;
    }

    @Override
    protected void bindData(AbsHolder absHolder, int position, SearchMultipleEntity item) {
        // A full bind rebuilds the whole row, including labels and click handlers.
        handleProgress(absHolder, item);
    }

    @Override
    protected void bindData(AbsHolder holder, int position, SearchMultipleEntity item, List<Object> payloads) {
        // Only the first payload is read; setProgress supplies the updated entity as that payload,
        // and the holder is treated as a GameHolder.
        updateSpeed(holder, (SearchMultipleEntity) payloads.get(0));
    }

    private void handleProgress(AbsHolder holder, SearchMultipleEntity data) {

        if (holder instanceof GameHolder) {
            // Type-3 (h5) games always show the open label, without any disk or task check.
            switch (data.getGameData().getType()) {
                case 3://h5游戏
                    ((GameHolder) holder).tvDownload.setText(getContext().getString(R.string.open));
                    break;
                default:
                    // The checks run in order: installed (sInstalledApps holds the package name by game
                    // name), then a downloaded APK on disk, then an unfinished Aria task. The text
                    // set here is what the download button's click handler compares against later,
                    // so labels and actions must stay in step.
                    if (BaseApplication.sInstalledApps.containsKey(data.getGameData().getName())) {
                        ((GameHolder) holder).progressBar.setVisibility(View.GONE);
                        ((GameHolder) holder).tvDownload.setVisibility(View.VISIBLE);
                        ((GameHolder) holder).tvDownload.setText(getContext().getString(R.string.open));
                    } else if (FileUtils.isFileExists(PathUtils.getExtDownloadsPath() + "/" + data.getGameData().getName()+".apk")) {
                        ((GameHolder) holder).progressBar.setVisibility(View.GONE);
                        ((GameHolder) holder).tvDownload.setVisibility(View.VISIBLE);
                        ((GameHolder) holder).tvDownload.setText(getContext().getString(R.string.install));
                    } else {
                        // Unfinished Aria tasks are fetched anew on every bind of a game row that
                        // is neither installed nor downloaded.
                        List<DownloadEntity> allNotCompleteTask = Aria.download(this).getAllNotCompleteTask();

                        if (allNotCompleteTask != null) {
                            boolean isGo = false;
                            for (DownloadEntity downloadEntity : allNotCompleteTask) {
                                // A task matches when its key equals the Android URL. Storing it
                                // on the game data lets the state and progress code below and
                                // BtClickListener use it.
                                if (downloadEntity.getKey().equals(data.getGameData().getAndroid_url())) {
                                    data.getGameData().setEntity(downloadEntity);
                                    ((GameHolder) holder).progressBar.setVisibility(View.VISIBLE);
                                    ((GameHolder) holder).tvDownload.setVisibility(View.GONE);
                                    isGo = true;
                                    break;
                                }
                            }
                            // No unfinished task matched, so the row offers a fresh download.
                            if (!isGo) {
                                ((GameHolder) holder).progressBar.setVisibility(View.GONE);
                                ((GameHolder) holder).tvDownload.setVisibility(View.VISIBLE);
                                ((GameHolder) holder).tvDownload.setText(getContext().getString(R.string.download));
                            }
                        } else {
                            ((GameHolder) holder).progressBar.setVisibility(View.GONE);
                            ((GameHolder) holder).tvDownload.setVisibility(View.VISIBLE);
                            ((GameHolder) holder).tvDownload.setText(getContext().getString(R.string.download));
                        }
                    }
                    break;
            }

            ((GameHolder) holder).tvName.setText(data.getGameData().getName());
            // Types outside 1 to 4 set no type label.
            switch (data.getGameData().getType()) {
                case 1://网游
                    ((GameHolder) holder).tvType.setText(getContext().getString(R.string.network_game));
                    break;
                case 2://单机
                    ((GameHolder) holder).tvType.setText(getContext().getString(R.string.stand_alone));
                    break;
                case 3://h5
                    ((GameHolder) holder).tvType.setText(getContext().getString(R.string.h5));
                    break;
                case 4:
                    ((GameHolder) holder).tvType.setText(getContext().getString(R.string.tools));
                    break;
            }
            // The 5 dp corner radius is converted to pixels for the screen, e.g. a density of 3.0
            // gives 15 px corners.
            GlideApp.with(getContext()).load(data.getGameData().getIcon()).transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()))).into(((GameHolder) holder).ivPhoto);

            // The entity stays null until a task has been linked, in which case the bar state and
            // percent are left as they were.
            if (data.getGameData().getEntity() != null) {
                switch (data.getGameData().getEntity().getState()) {
                    case IEntity.STATE_COMPLETE:
                        ((GameHolder) holder).progressBar.setProgress(100.0F);
                        break;
                    case IEntity.STATE_STOP:
                        ((GameHolder) holder).progressBar.setStop(true);
                        break;
                    case IEntity.STATE_RUNNING:
                    case IEntity.STATE_PRE:
                    case IEntity.STATE_POST_PRE:
                        ((GameHolder) holder).progressBar.setStop(false);
                        break;

                }
                // Percent is bytes done times 100 divided by size, e.g. 2,500,000 of 10,000,000
                // bytes gives 25. Multiplying first keeps whole-number precision, and a size of 0
                // gives 0 instead of dividing by zero.
                long fileSize = data.getGameData().getEntity().getFileSize();//文件大小
                long currentProgress = data.getGameData().getEntity().getCurrentProgress();//当前下载长度
                int p;
                if (fileSize == 0) {
                    p = 0;
                } else {
                    p = (int) ((currentProgress * 100) / fileSize);
                }
                ((GameHolder) holder).progressBar.setProgress(p);
            }
            // A new listener is made on each bind, so it holds this row's current data and holder.
            BtClickListener listener = new BtClickListener(data, holder);
            ((GameHolder) holder).progressBar.setOnClickListener(listener);

            //免费下载
            (((GameHolder) holder).tvDownload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The action is chosen by comparing the button's current text with each label
                    // string in turn.
                    if (getContext().getString(R.string.download).equals(((GameHolder) holder).tvDownload.getText().toString())) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onClick(data);
                        }
                    } else if (getContext().getString(R.string.install).equals(((GameHolder) holder).tvDownload.getText().toString())) {
                        // The APK path is checked again because the file may have been removed
                        // since the row was bound.
                        String path = PathUtils.getExtDownloadsPath() + "/" + data.getGameData().getName()+".apk";
                        if (FileUtils.isFileExists(path)) {
                            _XUpdate.startInstallApk(getContext(), new File(path));
                        } else {
                            ToastUtils.show(getContext().getString(R.string.package_not_exist));
                        }
                    } else if (getContext().getString(R.string.open).equals(((GameHolder) holder).tvDownload.getText().toString())) {
                        // h5 games open their web URL with an ACTION_VIEW intent.
                        if (3 == data.getGameData().getType()) {
                            Uri uri = Uri.parse(data.getGameData().getWeb_url());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(it);
                        } else {
                            // The installed app's package name is looked up by game name; a null
                            // or empty name opens nothing.
                            String packageName = BaseApplication.sInstalledApps.get(data.getGameData().getName());
                            if (!TextUtils.isEmpty(packageName)) {
                                AppGlobals.openApp(packageName);
                            }
                        }
                    } else if (getContext().getString(R.string.waiting).equals(((GameHolder) holder).tvDownload.getText().toString())) {
                        // Cancels the linked task and puts the download label back at once,
                        // without a rebind.
                        cancel(data.getGameData().getEntity());
                        ((GameHolder) holder).tvDownload.setText(getContext().getString(R.string.download));
                    }
                }
            });
            /**
             * 游戏详情
             */
            ((GameHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen needs a logged-in user; otherwise a toast is shown and the
                    // login screen opens.
                    if (!UserManager.getInstance().isLogin()) {
                        ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                        return;
                    }
                    GameDetailActivity.start(getContext(), data.getGameData().getId());
                }
            });
        } else if (holder instanceof GoodsHolder) {
            ((GoodsHolder) holder).tvName.setText(data.getGoodsData().getName());
            ((GoodsHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off download taps.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Toggles the linked download when the progress bar is tapped. It reads the game's entity
     * directly, so that entity must already be set, as handleProgress does when it finds a
     * matching task.
     */
    private class BtClickListener implements View.OnClickListener {
        private SearchMultipleEntity entity;
        private AbsHolder holder;

        BtClickListener(SearchMultipleEntity entity, AbsHolder holder) {
            this.entity = entity;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (entity.getGameData().getEntity().getState()) {
                case IEntity.STATE_OTHER:
                case IEntity.STATE_FAIL://失败
                case IEntity.STATE_STOP://停止
                case IEntity.STATE_WAIT://等待
                case IEntity.STATE_PRE:
                case IEntity.STATE_POST_PRE:
                    // A negative game id creates a new task from the entity's key or URLs.
                    // Otherwise the existing task is resumed and the bar is shown as running.
                    if (entity.getGameData().getId() < 0) {
                        start(entity.getGameData().getEntity());
                        break;
                    }
                    resume(entity.getGameData().getEntity());
                    ((GameHolder) holder).progressBar.setStop(false);
                    break;
                // A finished task is only logged; the tap changes nothing.
                case IEntity.STATE_COMPLETE:
                    Log.d(TAG, "任务已完成");
                    break;
                case IEntity.STATE_RUNNING://下载中
                    // A running task is stopped and the bar is shown as stopped.
                    stop(entity.getGameData().getEntity());
                    ((GameHolder) holder).progressBar.setStop(true);
                    break;
            }
        }
    }

    /**
     * 取消下载
     */
    private void cancel(AbsEntity entity) {
        // A null entity or an id of -1 is skipped, so no Aria call is made.
        if (!checkEntityValid(entity)) return;
        // The task type picks the Aria loader: plain HTTP and M3U8 use load, groups loadGroup, FTP
        // loadFtp and FTP folders loadFtpDir. Other types do nothing.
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
     * 开始下载
     */
    private void start(AbsEntity entity) {
        // A new task is built from its key or URL list, not from a stored id, so no id check is
        // made here. D_FTP_DIR creates nothing.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
                Aria.download(getContext()).load(entity.getKey()).create();
                break;
            case ITaskWrapper.DG_HTTP:
                // A group task is created from its URL list, so DG_HTTP entities must be
                // DownloadGroupEntity instances for this cast.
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
     * 恢复下载
     */
    private void resume(AbsEntity entity) {
        // Unlike cancel and stop, no checkEntityValid check runs here, so the entity must be
        // non-null and hold a real id.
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
     * entity 是否有效
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        // An entity is usable only when present and its id is not -1.
        return entity != null && entity.getId() != -1;
    }

    /**
     * 停止下载
     */
    private void stop(AbsEntity entity) {
        // Same rule as cancel: a null entity or id -1 is skipped. D_FTP_DIR cannot be stopped here.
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
            default:
                break;
        }
    }

    /**
     * 更新进度
     */
    private void updateSpeed(AbsHolder holder, SearchMultipleEntity entity) {
        // Same percent formula as handleProgress; the holder must be a GameHolder and the game's
        // entity must be set.
        long fileSize = entity.getGameData().getEntity().getFileSize();//文件大小
        long currentProgress = entity.getGameData().getEntity().getCurrentProgress();//当前下载长度
        int p;
        if (fileSize == 0) {
            p = 0;
        } else {
            p = (int) ((currentProgress * 100) / fileSize);
        }

        ((GameHolder) holder).progressBar.setProgress(p);
    }

    /**
     * 游戏
     */
    public class GameHolder extends AbsHolder {
        /**
         * Holds the views of one game row; handleProgress toggles the bar and the button text
         * between visible and gone.
         */
        private DownloadProgressbar progressBar;
        private AppCompatTextView tvDownload;
        private AppCompatTextView tvName;
        private AppCompatTextView tvType;
        private AppCompatImageView ivPhoto;

        /**
         * Views are looked up once here from the game row layout chosen in setLayoutId.
         */
        public GameHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar);
            tvDownload = itemView.findViewById(R.id.tv_download);
            tvName = itemView.findViewById(R.id.tv_name);
            tvType = itemView.findViewById(R.id.tv_type);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }

    /**
     * 商品
     */
    public class GoodsHolder extends AbsHolder {
        private AppCompatTextView tvName;

        /**
         * A goods row only shows a name.
         */
        GoodsHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    protected int setLayoutId(int viewType) {
        // Each view type gets its own layout; unknown types return -1.
        if (SearchMultipleEntity.GAME == viewType) {
            return R.layout.item_search_game_layout;
        }
        if (SearchMultipleEntity.GOODS == viewType) {
            return R.layout.item_search_goods_layout;
        }
        return -1;
    }
}
