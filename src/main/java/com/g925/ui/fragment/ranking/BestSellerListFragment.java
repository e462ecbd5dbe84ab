/*
 * Shows one ranking list: the first three games of the server's answer fill a three-slot header,
 * and the remaining games become rows of a RecyclerView adapter. A pull-to-refresh posts the
 * ranking id and the device IP, and a failed request swaps the list area for a retry view. When
 * the adapter reports a clicked game, the fragment checks storage permission and asks the server
 * whether this user may download it. If allowed, it starts an Aria download keyed by the game's
 * Android URL. Aria events come back through the listener proxy and are matched by that URL
 * against both the list rows and the header slots. The slots' DownloadEntity fields drive the
 * progress-bar pause and resume taps, and a finished download is reported back to the server.
 */
package com.g925.ui.fragment.ranking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.other.event.InstallEvent;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.ranking.adapter.BestSellerListFragmentAdapter;
import com.g925.ui.fragment.ranking.adapter.GlideRoundTransformCenterCrop;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.RankingListModel;
import com.welralia.ui.progress.DownloadProgressbar;
import com.welralia.util.file.PathUtils;
import com.welralia.util.net.NetWorkUtils;
import com.welralia.util.permission.PermissionChecker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BestSellerListFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Bundle key under which newInstance stores the ranking id and initLazyData reads it back.
     */
    private static final String RAN_ID = "ran_id";
    @BindView(R.id.ll_root)
    LinearLayoutCompat mLlRoot;
    @BindView(R.id.iv_root_bg)
    AppCompatImageView mIvRootBg;
    @BindView(R.id.frame_layout)
    FrameLayout mFrameLayout;
    @BindView(R.id.iv_icon_one)
    AppCompatImageView mIvIconOne;
    @BindView(R.id.tv_one_name)
    AppCompatTextView mTvOneName;
    @BindView(R.id.tv_download_one)
    AppCompatTextView mTvDownloadOne;
    @BindView(R.id.progress_bar_one)
    DownloadProgressbar mProgressBarOne;
    @BindView(R.id.iv_icon_two)
    AppCompatImageView mIvIconTwo;
    @BindView(R.id.tv_two_name)
    AppCompatTextView mTvTwoName;
    @BindView(R.id.tv_download_two)
    AppCompatTextView mTvDownloadTwo;
    @BindView(R.id.progress_bar_two)
    DownloadProgressbar mProgressBarTwo;
    @BindView(R.id.iv_icon_three)
    AppCompatImageView mIvIconThree;
    @BindView(R.id.tv_three_name)
    AppCompatTextView mTvThreeName;
    @BindView(R.id.tv_download_three)
    AppCompatTextView mTvDownloadThree;
    @BindView(R.id.progress_bar_three)
    DownloadProgressbar mProgressBarThree;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Ranking id sent with every list request; it stays 0 when the fragment has no arguments.
     */
    private int ran_id;
    private BestSellerListFragmentAdapter mAdapter;
    /**
     * First three entries of the last non-empty answer, shown in the header slots. A slot is null
     * when that answer had fewer entries. Errors and empty answers do not reset them, so they keep
     * the previous result.
     */
    private RankingListModel.DataBean mDataOne;
    private RankingListModel.DataBean mDataTwo;
    private RankingListModel.DataBean mDataThree;
    /**
     * View inflated from mEmptyView on the first error and reused by every later error.
     */
    private View mInflate;
    /**
     * A ViewStub can be inflated only once, so onError calls inflate() only while this is false.
     * The stub's inflate listener in initListener sets it.
     */
    private boolean isInflated = false;

    /**
     * Puts the ranking id in the arguments, so the id is still there when the platform recreates
     * the fragment from saved state.
     */
    public static BestSellerListFragment newInstance(int ran_id) {
        Bundle args = new Bundle();
        args.putInt(RAN_ID, ran_id);
        BestSellerListFragment fragment = new BestSellerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        // Tagged with the fragment so onDestroy can cancel it. Success and error both end in
        // onFinish, which stops the refresh animation started by autoRefresh, a pull, or the retry
        // button.
        OkGo.<BaseResponse<List<RankingListModel.DataBean>>>post(BaseURLHelper.convertURL("https://app.example/index/ranking/listdata"))
                .tag(this)
                .params("ran_id", ran_id)
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<List<RankingListModel.DataBean>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<RankingListModel.DataBean>>> response) {
                        // Cleared first (rows and their key-to-row map) so a refresh replaces the
                        // previous result instead of appending to it. On empty data the list
                        // stays empty and is redrawn below.
                        mAdapter.clear();
                        List<RankingListModel.DataBean> data = response.body().data;
                        // A null or empty data list skips every header and visibility change, so
                        // the header and the retry view keep whatever the previous request left.
                        if (data != null && data.size() > 0) {
                            mLlRoot.setVisibility(View.VISIBLE);
                            mFrameLayout.setVisibility(View.VISIBLE);
                            // The stub is already inflated if an earlier request failed. On an
                            // inflated ViewStub, setVisibility applies to the inflated view, so
                            // this hides the retry view again.
                            mEmptyView.setVisibility(View.GONE);
                            // A list shorter than three leaves the missing header slots empty
                            // and hidden.
                            mDataOne = data.get(0);
                            mDataTwo = data.size() > 1 ? data.get(1) : null;
                            mDataThree = data.size() > 2 ? data.get(2) : null;
                            ((View) mTvTwoName.getParent()).setVisibility(mDataTwo == null ? View.INVISIBLE : View.VISIBLE);
                            ((View) mTvThreeName.getParent()).setVisibility(mDataThree == null ? View.INVISIBLE : View.VISIBLE);
                            if (mDataOne != null) {
                                GlideApp.with(getContext()).load(mDataOne.getIcon())
                                        .transform(new GlideRoundTransformCenterCrop(5))
                                        .into(mIvIconOne);
                                mTvOneName.setText(mDataOne.getName());
                            }
                            if (mDataTwo != null) {
                                GlideApp.with(getContext()).load(mDataTwo.getIcon())
                                        .transform(new GlideRoundTransformCenterCrop(5))
                                        .into(mIvIconTwo);
                                mTvTwoName.setText(mDataTwo.getName());
                            }
                            if (mDataThree != null) {
                                GlideApp.with(getContext()).load(mDataThree.getIcon())
                                        .transform(new GlideRoundTransformCenterCrop(5))
                                        .into(mIvIconThree);
                                mTvThreeName.setText(mDataThree.getName());
                            }
                            // Must run after the three slots are assigned, since it reads them and
                            // takes each slot's download entity from its bean.
                            showPodium();
                            // Rows start at index 3, after the header games; a six-entry answer
                            // gives three header slots and three rows, and a two-entry answer
                            // gives no rows.
                            for (int i = 3; i < data.size(); i++) {
                                mAdapter.addDownloadEntity(data.get(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<RankingListModel.DataBean>>> response) {
                        // Hides the list area and shows the no-network image with a retry button.
                        // The header slots keep their previous games.
                        mFrameLayout.setVisibility(View.GONE);
                        if (!isInflated) {
                            mInflate = mEmptyView.inflate();
                        }
                        ImageView ivImg = mInflate.findViewById(R.id.iv_img);
                        AppCompatTextView tvGo = mInflate.findViewById(R.id.tv_go);
                        tvGo.setText(getString(R.string.again_loading));
                        ivImg.setImageResource(R.mipmap.empty_no_net);
                        mEmptyView.setVisibility(View.VISIBLE);
                        // A new listener replaces the old one on each error. The retry calls
                        // init() directly rather than through the refresh layout.
                        tvGo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                init();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mRefreshLayout.finishRefresh();
                    }
                });
    }


    @Override
    protected void initLazyView() {
        // Task events for this fragment arrive through the proxy class beside it. The EventBus
        // registration is undone in onDestroy.
        Aria.download(this).register();
        EventBus.getDefault().register(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given mList, the same list the download callbacks copy and walk to find
        // rows by URL.
        mAdapter = new BestSellerListFragmentAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);
        // Without an item animator, the frequent per-row progress updates redraw in place instead
        // of running change animations.
        mRecyclerView.setItemAnimator(null);
        // The automatic refresh reaches onRefresh, which runs init(). The first list request
        // starts here.
        mRefreshLayout.autoRefresh();//第一次进入触发自动刷新
        mRefreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        mRefreshLayout.setOnRefreshListener(this);//刷新回调
        mRefreshLayout.setOnLoadMoreListener(this);//加载更多回调
        mAdapter.setOnItemClickListener(new BestSellerListFragmentAdapter.OnItemClickListener() {
            @Override
            public void onClick(RankingListModel.DataBean bean) {
                // Kept so the permission callback can continue with this game once the user grants
                // storage access.
                mClickedGame = bean;
                if (PermissionChecker.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkGame(mClickedGame);
                } else {
                    request();
                }
            }

        });
        initListener();
        // The header rows open the detail screen and the progress bars toggle pause and resume.
        // The download texts act as the list rows' do (showPodium).
        setOnClickListener(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.progress_bar_one, R.id.progress_bar_two, R.id.progress_bar_three);
    }

    /**
     * Only the detail clicks require login. The progress-bar clicks do not check it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_one: {
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                // Opens the detail page of the first-ranked game, whose bean was stored by the
                // last non-empty answer.
                GameDetailActivity.start(getContext(), mDataOne.getId());
                break;
            }
            case R.id.ll_two: {
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                GameDetailActivity.start(getContext(), mDataTwo.getId());
                break;
            }
            case R.id.ll_three: {
                if (!UserManager.getInstance().isLogin()) {
                    ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                GameDetailActivity.start(getContext(), mDataThree.getId());
                break;
            }
            case R.id.progress_bar_one: {
                // Null until showPodium finds an entity for this slot or downloadGame creates one.
                // A tap before that does nothing.
                if (mDownloadEntityOne != null) {
                    // Example: a task in STATE_RUNNING is stopped, and the bar is drawn paused.
                    // Once the stop event has stored STATE_STOP, the next tap resumes it and
                    // redraws the bar as running. STATE_COMPLETE is ignored.
                    switch (mDownloadEntityOne.getState()) {
                        case IEntity.STATE_FAIL:
                        case IEntity.STATE_OTHER:
                        case IEntity.STATE_POST_PRE:
                        case IEntity.STATE_PRE:
                        case IEntity.STATE_STOP: {
                            /*---恢复下载---*/
                            if (mDownloadEntityOne.getId() < 0) {
                                break;
                            }
                            resume(mDownloadEntityOne);
                            mProgressBarOne.setStop(false);
                            break;
                        }
                        case IEntity.STATE_RUNNING: {
                            /*---停止下载---*/
                            stop(mDownloadEntityOne);
                            mProgressBarOne.setStop(true);
                            break;
                        }
                        case IEntity.STATE_WAIT: {
                            if (mDownloadEntityOne.getId() < 0) {
                                break;
                            }
                            resume(mDownloadEntityOne);
                            mProgressBarOne.setStop(false);
                            break;
                        }
                        case IEntity.STATE_COMPLETE: {
                            break;
                        }
                    }
                }
                break;
            }
            // Same state handling as the first bar, applied to the second slot's entity and bar.
            case R.id.progress_bar_two: {
                if (mDownloadEntityTwo != null) {
                    switch (mDownloadEntityTwo.getState()) {
                        case IEntity.STATE_FAIL:
                        case IEntity.STATE_OTHER:
                        case IEntity.STATE_POST_PRE:
                        case IEntity.STATE_PRE:
                        case IEntity.STATE_STOP: {
                            /*---恢复下载---*/
                            if (mDownloadEntityTwo.getId() < 0) {
                                break;
                            }
                            resume(mDownloadEntityTwo);
                            mProgressBarTwo.setStop(false);
                            break;
                        }
                        case IEntity.STATE_RUNNING: {
                            /*---停止下载---*/
                            stop(mDownloadEntityTwo);
                            mProgressBarTwo.setStop(true);
                            break;
                        }
                        case IEntity.STATE_WAIT: {
                            if (mDownloadEntityTwo.getId() < 0) {
                                break;
                            }
                            resume(mDownloadEntityTwo);
                            mProgressBarTwo.setStop(false);
                            break;
                        }
                        case IEntity.STATE_COMPLETE: {
                            break;
                        }
                    }
                }
                break;
            }
            // Same state handling as the first bar, applied to the third slot's entity and bar.
            case R.id.progress_bar_three: {
                if (mDownloadEntityThree != null) {
                    switch (mDownloadEntityThree.getState()) {
                        case IEntity.STATE_FAIL:
                        case IEntity.STATE_OTHER:
                        case IEntity.STATE_POST_PRE:
                        case IEntity.STATE_PRE:
                        case IEntity.STATE_STOP: {
                            /*---恢复下载---*/
                            if (mDownloadEntityThree.getId() < 0) {
                                break;
                            }
                            resume(mDownloadEntityThree);
                            mProgressBarThree.setStop(false);
                            break;
                        }
                        case IEntity.STATE_RUNNING: {
                            /*---停止下载---*/
                            stop(mDownloadEntityThree);
                            mProgressBarThree.setStop(true);
                            break;
                        }
                        case IEntity.STATE_WAIT: {
                            if (mDownloadEntityThree.getId() < 0) {
                                break;
                            }
                            resume(mDownloadEntityThree);
                            mProgressBarThree.setStop(false);
                            break;
                        }
                        case IEntity.STATE_COMPLETE: {
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void initListener() {
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // Stretches the background image along with the refresh header. In both branches
                // the height changes by offset minus oldOffset. For example, going from offset 40
                // to 55 grows the image by 15 px, and going from 55 back to 30 shrinks it by 25
                // px.
                ViewGroup.LayoutParams layoutParams = mIvRootBg.getLayoutParams();
                if (isDragging) {
                    layoutParams.height = mIvRootBg.getMeasuredHeight() + (offset - oldOffset);
                } else {
                    layoutParams.height = mIvRootBg.getMeasuredHeight() - (oldOffset - offset);
                }
                mIvRootBg.setLayoutParams(layoutParams);
                // Remembered so that the next call applies only the change since this one.
                oldOffset = offset;
            }
        });
        // Fires on the first inflate() call in onError.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    /**
     * An entity is valid unless it is null or its id is exactly -1. Other negative ids pass this
     * check.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        if (entity == null) {
            return false;
        }
        return entity.getId() != -1;
    }

    // 任务类型：1 HTTP，2 HTTP组，3 FTP，4 FTP文件夹，7 M3U8
    private void stop(DownloadEntity entity) {
        if (!checkEntityValid(entity)) {
            return;
        }
        // Only plain HTTP, M3U8 VOD, HTTP group and FTP tasks are stopped. An FTP folder task or
        // any other type is left as it is.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(this).load(entity.getId()).stop();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(this).loadGroup(entity.getId()).stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(this).loadFtp(entity.getId()).stop();
                break;
        }
    }

    /**
     * 恢复下载任务
     */
    private void resume(AbsEntity entity) {
        // This method has no null or id check of its own, so callers must filter first. Task types
        // other than the five in the switch are ignored.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
            case ITaskWrapper.M3U8_VOD:
                Aria.download(this).load(entity.getId()).resume(true);
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(this).loadGroup(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(this).loadFtp(entity.getId()).resume(true);
                break;
            case ITaskWrapper.D_FTP_DIR:
                Aria.download(this).loadFtpDir(entity.getId()).resume(true);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Each pull, and the initial autoRefresh, reloads the whole list. There is no paging.
        init();
    }

    /**
     * Load-more is switched off in initLazyView; nothing is loaded here.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
    }

    /**
     * Asks the server whether this user may download the game. Code 200 starts the download, and
     * 401 shows the server's data.info text. Any other code does nothing visible.
     */
    private void checkGame(RankingListModel.DataBean entity) {
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/person/downloadgames"))
                .tag(this)
                .params("games_id", entity.getId())
                .params("user_id", UserManager.getInstance().getUserId())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        if (200 == json.getIntValue("code")) {
                            downloadGame(entity);
                        } else if (401 == json.getIntValue("code")) {
                            ToastUtils.show(json.getJSONObject("data").getString("info"));
                        }
                    }
                });
    }

    /**
     * Download entity behind each header slot's progress bar. downloadGame sets it when that
     * slot's game starts, and showPodium replaces it on each redraw. onClick switches on its
     * state, and the Aria callbacks keep that state current.
     */
    private DownloadEntity mDownloadEntityOne = null;
    private DownloadEntity mDownloadEntityTwo = null;
    private DownloadEntity mDownloadEntityThree = null;

    /**
     * Canonical paths resolve ".." segments and symbolic links, so a name like "../x" yields a
     * path outside the folder, and the check fails. The separator is appended so that
     * "/a/Download2/x.apk" does not count as inside "/a/Download". Any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadGame(RankingListModel.DataBean dataBean) {
        String downloadsPath = PathUtils.getExtDownloadsPath();
        // The file name is the game name from the server; name "Chess" gives
        // <downloads>/Chess.apk.
        String filePath = downloadsPath + "/" + dataBean.getName() + ".apk";
        if (!isInsideFolder(new File(downloadsPath), new File(filePath))) {
            toast(getString(R.string.download_error));
            return;
        }
        // Extend field stored with the task. commitDownload later reads games_id back from it to
        // report the finished download.
        JSONObject json = new JSONObject();
        json.put("icon", dataBean.getIcon());
        json.put("isSelect", false);
        json.put("games_id", dataBean.getId());
        // create() returns the new task id, which is used below to fetch the entity for a header
        // slot.
        long taskId = Aria.download(getContext())
                .load(dataBean.getAndroid_url())
                .setExtendField(json.toString()) // 设置扩展字段，可通过 task.getEntity().getStr() 获取
                .setFilePath(filePath, true)
                .create();
        /*---根据url判断是前三名中的哪一项---*/
        if (mDataOne != null && dataBean.getAndroid_url().equals(mDataOne.getAndroid_url())) {
            mDownloadEntityOne = Aria.download(this).getDownloadEntity(taskId);
            mTvDownloadOne.setVisibility(View.GONE);
            mProgressBarOne.setVisibility(View.VISIBLE);
        } else if (mDataTwo != null && dataBean.getAndroid_url().equals(mDataTwo.getAndroid_url())) {
            mDownloadEntityTwo = Aria.download(this).getDownloadEntity(taskId);
            mTvDownloadTwo.setVisibility(View.GONE);
            mProgressBarTwo.setVisibility(View.VISIBLE);
        } else if (mDataThree != null && dataBean.getAndroid_url().equals(mDataThree.getAndroid_url())) {
            mDownloadEntityThree = Aria.download(this).getDownloadEntity(taskId);
            mTvDownloadThree.setVisibility(View.GONE);
            mProgressBarThree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every state callback first updates list rows whose URL equals the task key, then the first
     * header slot with that URL. A URL present in both places is updated in both. A header slot
     * changes only if downloadGame created its entity. The callbacks walk a copy of mList:
     * updateState removes a cancelled task's row from it.
     */
    void onPre(DownloadTask task) {
        for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mAdapter.updateState(dataBean);
            }
        }
        /*---修改下载状态---*/
        if (isKey(mDataOne, task)) {
            if (mDownloadEntityOne != null) {
                mDownloadEntityOne.setState(task.getState());
            }
        } else if (isKey(mDataTwo, task)) {
            if (mDownloadEntityTwo != null) {
                mDownloadEntityTwo.setState(task.getState());
            }
        } else if (isKey(mDataThree, task)) {
            if (mDownloadEntityThree != null) {
                mDownloadEntityThree.setState(task.getState());
            }
        }

    }

    /**
     * Same matching as onPre, for a task that has entered the waiting state.
     */
    void onWait(DownloadTask task) {
        for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mAdapter.updateState(dataBean);
            }
        }
        /*---修改下载状态---*/
        if (isKey(mDataOne, task)) {
            if (mDownloadEntityOne != null) {
                mDownloadEntityOne.setState(task.getState());

            }
        } else if (isKey(mDataTwo, task)) {
            if (mDownloadEntityTwo != null) {
                mDownloadEntityTwo.setState(task.getState());
            }
        } else if (isKey(mDataThree, task)) {
            if (mDownloadEntityThree != null) {
                mDownloadEntityThree.setState(task.getState());
            }
        }

    }


    /**
     * Same matching as onPre. The stored state is what the next tap on the slot's bar switches on.
     */
    void taskStart(DownloadTask task) {

        for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mAdapter.updateState(dataBean);

            }
        }
        /*---修改下载状态---*/
        if (isKey(mDataOne, task)) {
            if (mDownloadEntityOne != null) {
                mDownloadEntityOne.setState(task.getState());
            }
        } else if (isKey(mDataTwo, task)) {
            if (mDownloadEntityTwo != null) {
                mDownloadEntityTwo.setState(task.getState());
            }
        } else if (isKey(mDataThree, task)) {
            if (mDownloadEntityThree != null) {
                mDownloadEntityThree.setState(task.getState());
            }
        }

    }

    /**
     * Same matching as onPre, for a task that has resumed.
     */
    void taskResume(DownloadTask task) {
        for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mAdapter.updateState(dataBean);

            }
        }
        /*---修改下载状态---*/
        if (isKey(mDataOne, task)) {
            if (mDownloadEntityOne != null) {
                mDownloadEntityOne.setState(task.getState());
            }
        } else if (isKey(mDataTwo, task)) {
            if (mDownloadEntityTwo != null) {
                mDownloadEntityTwo.setState(task.getState());
            }
        } else if (isKey(mDataThree, task)) {
            if (mDownloadEntityThree != null) {
                mDownloadEntityThree.setState(task.getState());
            }
        }

    }

    /**
     * Same matching as onPre. A stopped state lets the next bar tap resume the task.
     */
    void taskStop(DownloadTask task) {
        for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mAdapter.updateState(dataBean);
            }
        }
        /*---修改下载状态---*/
        if (isKey(mDataOne, task)) {
            if (mDownloadEntityOne != null) {
                mDownloadEntityOne.setState(task.getState());
            }
        } else if (isKey(mDataTwo, task)) {
            if (mDownloadEntityTwo != null) {
                mDownloadEntityTwo.setState(task.getState());
            }
        } else if (isKey(mDataThree, task)) {
            if (mDownloadEntityThree != null) {
                mDownloadEntityThree.setState(task.getState());
            }
        }

    }

    /**
     * Events without a task or an entity are ignored. A failed header download is cancelled
     * through load() by its entity id, and its slot goes back to the download button. List rows
     * only receive the failed entity.
     */
    void taskFail(DownloadTask task) {
        if (task != null && task.getEntity() != null) {
            for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
                if (dataBean.getAndroid_url().equals(task.getKey())) {
                    dataBean.setEntity(task.getEntity());
                    mAdapter.updateState(dataBean);
                }
            }
            /*---移除任务---*/
            if (isKey(mDataOne, task)) {
                toast(getString(R.string.download_error));
                Aria.download(this).load(task.getDownloadEntity().getId()).cancel(true);
                mTvDownloadOne.setVisibility(View.VISIBLE);
                mTvDownloadOne.setText(getResources().getString(R.string.download));
                mProgressBarOne.setVisibility(View.GONE);
                mProgressBarOne.reset();
            } else if (isKey(mDataTwo, task)) {
                toast(getString(R.string.download_error));
                Aria.download(this).load(task.getDownloadEntity().getId()).cancel(true);
                mTvDownloadTwo.setVisibility(View.VISIBLE);
                mTvDownloadTwo.setText(getResources().getString(R.string.download));
                mProgressBarTwo.setVisibility(View.GONE);
                mProgressBarTwo.reset();
            } else if (isKey(mDataThree, task)) {
                toast(getString(R.string.download_error));
                Aria.download(this).load(task.getDownloadEntity().getId()).cancel(true);
                mTvDownloadThree.setVisibility(View.VISIBLE);
                mTvDownloadThree.setText(getResources().getString(R.string.download));
                mProgressBarThree.setVisibility(View.GONE);
                mProgressBarThree.reset();
            }
        }


    }

    /**
     * A completed header download shows the install text in place of its progress bar.
     */
    void taskComplete(DownloadTask task) {
        for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mAdapter.updateState(dataBean);
            }
        }
        /*---修改下载状态---*/
        if (isKey(mDataOne, task)) {
            if (mDownloadEntityOne != null) {
                mDownloadEntityOne.setState(task.getState());
                mTvDownloadOne.setVisibility(View.VISIBLE);
                mProgressBarOne.setVisibility(View.GONE);
                mTvDownloadOne.setText(R.string.install);
            }
        } else if (isKey(mDataTwo, task)) {
            if (mDownloadEntityTwo != null) {
                mDownloadEntityTwo.setState(task.getState());
                mTvDownloadTwo.setVisibility(View.VISIBLE);
                mProgressBarTwo.setVisibility(View.GONE);
                mTvDownloadTwo.setText(R.string.install);
            }
        } else if (isKey(mDataThree, task)) {
            if (mDownloadEntityThree != null) {
                mDownloadEntityThree.setState(task.getState());
                mTvDownloadThree.setVisibility(View.VISIBLE);
                mProgressBarThree.setVisibility(View.GONE);
                mTvDownloadThree.setText(R.string.install);
            }
        }
        // Runs for every completed task this fragment is told of, whether or not a row or slot
        // matched it.
        commitDownload(task);
    }

    private void commitDownload(DownloadTask task) {
        // games_id comes from the extend field set in downloadGame. fastjson's getIntValue returns
        // 0 when the key is absent. The server response is ignored. Untagged, so closing the page
        // does not cancel it.
        JSONObject jsonObject = JSON.parseObject(task.getDownloadEntity().getStr());
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/person/record"))
                .params("games_id", jsonObject.getIntValue("games_id"))
                .params("user_id", UserManager.getInstance().getUserId())
                .params("type", 1)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                    }
                });
    }

    /**
     * List rows receive progress only; a header slot gets its bar's percentage.
     */
    void taskRunning(DownloadTask task) {
        for (RankingListModel.DataBean dataBean : new ArrayList<>(mList)) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mAdapter.setProgress(dataBean);
            }
        }
        if (isKey(mDataOne, task)) {
            mProgressBarOne.setProgress(task.getPercent());
            if (mDownloadEntityOne != null) {
                // Keeps the stored state current, so the next tap on this bar stops the running
                // task.
                mDownloadEntityOne.setState(task.getState());
            }
        } else if (isKey(mDataTwo, task)) {
            mProgressBarTwo.setProgress(task.getPercent());
            if (mDownloadEntityTwo != null) {
                mDownloadEntityTwo.setState(task.getState());
            }
        } else if (isKey(mDataThree, task)) {
            mProgressBarThree.setProgress(task.getPercent());
            if (mDownloadEntityThree != null) {
                mDownloadEntityThree.setState(task.getState());
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLazyData() {
        // ran_id must be read before init() sends it. Without arguments it keeps its default of 0.
        if (getArguments() != null) {
            ran_id = getArguments().getInt(RAN_ID);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_best_seller_list_layout;
    }

    /**
     * Any InstallEvent redraws the list rows and the header slots so they can show install state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallEvent(InstallEvent event) {
        mAdapter.notifyDataSetChanged();
        showPodium();
    }

    /**
     * The header slots' buttons show and act on their games' state as the list rows do (open,
     * install, the progress bar of an unfinished task, or download); that task is the one the
     * progress bar then stops and resumes.
     */
    private void showPodium() {
        if (mDataOne != null) {
            mAdapter.showButton(mDataOne, mProgressBarOne, mTvDownloadOne);
            // Replaces any entity downloadGame stored with the one the bean carries. If that is
            // null, taps on this slot's bar do nothing.
            mDownloadEntityOne = mDataOne.getEntity();
        }
        if (mDataTwo != null) {
            mAdapter.showButton(mDataTwo, mProgressBarTwo, mTvDownloadTwo);
            mDownloadEntityTwo = mDataTwo.getEntity();
        }
        if (mDataThree != null) {
            mAdapter.showButton(mDataThree, mProgressBarThree, mTvDownloadThree);
            mDownloadEntityThree = mDataThree.getEntity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the answers still due (list, download gate): they would reach a detached page. The
        // record of a finished download carries no tag, so it is still sent.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Game from the last adapter click. It is kept until the next click, so a late permission
     * grant still downloads it.
     */
    private RankingListModel.DataBean mClickedGame;
    /**
     * Rows shown by the adapter; the download callbacks find rows here by Android URL.
     */
    private List<RankingListModel.DataBean> mList = new ArrayList<>();
    /**
     * Refresh-header offset from the previous onHeaderMoving call; it starts at 0.
     */
    private int oldOffset;

    /**
     * 1992 is the code onRequestPermissionsResult matches. Requesting through the fragment routes
     * the answer back to this fragment.
     */
    public void request() {
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1992);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. An empty grantResults, as when the request is
        // interrupted, counts as a denial and shows the toast.
        if (1992 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mClickedGame != null) {
                    checkGame(mClickedGame);
                }

            } else {
                toast(getString(R.string.get_external_permission_error_not_download));
            }
        }
    }

    /**
     * A cancel event changes nothing here; rows and slots keep their last drawn state.
     */
    void taskCancel(DownloadTask task) {
    }

    /** Whether the task downloads this header entry; an empty slot (shorter list) matches none. */
    private static boolean isKey(RankingListModel.DataBean bean, DownloadTask task) {
        return bean != null && bean.getAndroid_url().equals(task.getKey());
    }
}
