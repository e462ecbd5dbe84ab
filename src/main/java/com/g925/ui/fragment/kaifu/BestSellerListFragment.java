/*
 * Shows one ranking list of games, fetched by ran_id, and lets the user download a game's APK
 * through Aria while each row follows its own task. Pulling to refresh, or the retry button on the
 * error view, posts the list request and refills the adapter. A row tap checks storage permission,
 * asks the server whether this user may download, and then creates the task. Aria's task events,
 * routed through the listener proxy, are matched to rows by android_url and passed to the adapter.
 * A completed download is reported back to the server with the games_id saved in the task.
 */
package com.g925.ui.fragment.kaifu;

import android.Manifest;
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
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.other.event.InstallEvent;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.fragment.kaifu.adapter.BestSellerListFragmentAdapter;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.RankingListModel;
import com.welralia.util.file.PathUtils;
import com.welralia.util.net.NetWorkUtils;
import com.welralia.util.permission.PermissionChecker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BestSellerListFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Argument key under which newInstance stores the ranking id and initLazyData reads it back.
     */
    private static final String RAN_ID = "ran_id";
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.frame_layout)
    FrameLayout mFrameLayout;

    @BindView(R.id.iv_root_bg)
    AppCompatImageView mIvRootBg;
    @BindView(R.id.ll_root)
    LinearLayoutCompat mLlRoot;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;


    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    /**
     * Last header offset seen by onHeaderMoving, so that each move applies only the change since
     * the previous one.
     */
    private int oldOffset;
    private View mInflate;
    /**
     * Set by the ViewStub inflate listener, so onError inflates the empty view at most once; a
     * ViewStub can be inflated only once.
     */
    private boolean isInflated = false;

    /**
     * Backing list shared with the adapter; the download callbacks scan it for rows whose
     * android_url equals the task key.
     */
    private List<RankingListModel.DataBean> mList = new ArrayList<>();

    private BestSellerListFragmentAdapter mAdapter;
    /**
     * Ranking id sent as the ran_id parameter; it keeps 0 when the fragment has no arguments.
     */
    private int ran_id;

    /**
     * Stores the id in the arguments bundle, which Android keeps across recreation of the
     * fragment, so initLazyData can read it back.
     */
    public static BestSellerListFragment newInstance(int ran_id) {
        Bundle args = new Bundle();
        args.putInt(RAN_ID, ran_id);
        BestSellerListFragment fragment = new BestSellerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_best_seller_list_layout2;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Posts the ranking request tagged with this fragment, so the cancelTag call in onDestroy
     * drops it. onFinish ends the refresh animation after success and after error alike.
     */
    private void init() {
        String url = "https://app.example/index/ranking/listdata";

        PostRequest<BaseResponse<List<RankingListModel.DataBean>>> post = OkGo.<BaseResponse<List<RankingListModel.DataBean>>>post(BaseURLHelper.convertURL(url)).tag(this)
                .params("ran_id", ran_id)
                .params("ip", NetWorkUtils.getIPAddress());

        post.execute(new JsonCallback<BaseResponse<List<RankingListModel.DataBean>>>() {
            @Override
            public void onSuccess(Response<BaseResponse<List<RankingListModel.DataBean>>> response) {
                // On an empty or null list the frame and empty-view visibility stay as they were,
                // but the adapter is still notified. Clearing through the adapter also empties its
                // key-to-row map, so the new rows get their own indices.
                mAdapter.clear();
                // The body's data list is the full page of rows; nothing is kept from the previous
                // load, because the adapter was cleared above.
                List<RankingListModel.DataBean> list = response.body().data;
                if (list != null && list.size() > 0) {
                    mFrameLayout.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    for (int i = 0; i < list.size(); i++) {
                        mAdapter.addDownloadEntity(list.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<BaseResponse<List<RankingListModel.DataBean>>> response) {
                // On a failed request the list frame is hidden, and the stub becomes a no-network
                // view whose button calls init again.
                mFrameLayout.setVisibility(View.GONE);
                if (!isInflated) {
                    // mInflate keeps the inflated view, so later errors reuse it instead of
                    // inflating the stub a second time.
                    mInflate = mEmptyView.inflate();
                }
                ImageView imageView = mInflate.findViewById(R.id.iv_img);
                AppCompatTextView tv_go = mInflate.findViewById(R.id.tv_go);
                tv_go.setText(getString(R.string.again_loading));
                imageView.setImageResource(R.mipmap.empty_no_net);
                mEmptyView.setVisibility(View.VISIBLE);
                // A fresh retry listener replaces the old one on each error, so one tap sends one
                // request.
                tv_go.setOnClickListener(new View.OnClickListener() {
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
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        init();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    protected void initLazyView() {
        // Registering with Aria lets it deliver this fragment's task events through the listener
        // proxy. The EventBus registration pairs with the unregister in onDestroy.
        Aria.download(this).register();
        EventBus.getDefault().register(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BestSellerListFragmentAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, the per-row updates from the download callbacks redraw without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        // Starts the first load through the refresh path. Load-more is turned off, so onLoadMore
        // is left empty.
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mAdapter.setOnItemClickListener(new BestSellerListFragmentAdapter.OnItemClickListener() {
            @Override
            public void onClick(RankingListModel.DataBean bean) {
                // The tapped game is kept so that onRequestPermissionsResult can continue with it
                // after the permission dialog.
                mClickedGame = bean;
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkGame(mClickedGame);
                } else {
                    request();
                }
            }
        });
        initListener();
    }

    private void initListener() {
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                ViewGroup.LayoutParams params = mIvRootBg.getLayoutParams();
                if (isDragging) {
                    // Both branches add offset minus oldOffset to the measured height. Example:
                    // measured 300, oldOffset 40, offset 55 gives 315; moving back from 55 to 30
                    // then gives 315 minus 25, which is 290.
                    params.height = mIvRootBg.getMeasuredHeight() + (offset - oldOffset);
                } else {
                    params.height = mIvRootBg.getMeasuredHeight() - (oldOffset - offset);
                }
                mIvRootBg.setLayoutParams(params);
                // Remembered so that the next move adds only the new difference.
                oldOffset = offset;
            }
        });

        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    /**
     * Rejects null, and any entity whose id is -1.
     */
    private static boolean checkEntityValid(AbsEntity entity) {
        return entity != null && entity.getId() != -1;
    }

    /**
     * Chooses the loader by task type, so stop reaches the matching kind of task. M3U8_VOD uses
     * the same plain load as D_HTTP.
     */
    private void stop(DownloadEntity entity) {
        if (!checkEntityValid(entity)) {
            return;
        }
        // Type codes map to loaders. Any other type is left running.
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
                Aria.download(this)
                        .load(entity.getId())
                        .stop();
                break;
            case ITaskWrapper.DG_HTTP:
                Aria.download(this)
                        .loadGroup(entity.getId())
                        .stop();
                break;
            case ITaskWrapper.D_FTP:
                Aria.download(this)
                        .loadFtp(entity.getId())
                        .stop();
                break;
            case ITaskWrapper.M3U8_VOD:
                Aria.download(this)
                        .load(entity.getId())
                        .stop();
                break;
        }
    }

    /**
     * Expects a non-null entity. Adds D_FTP_DIR through loadFtpDir. Unlisted types are ignored.
     */
    private void resume(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP:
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
            case ITaskWrapper.M3U8_VOD:
                Aria.download(this).load(entity.getId()).resume(true);
                break;
        }
    }

    /**
     * Asks the server whether this user may download the game. Code 200 starts the download, 401
     * shows the server's info text, and any other code, or a failed request, does nothing.
     */
    private void checkGame(RankingListModel.DataBean bean) {
        String url = "https://app.example/index/person/downloadgames";

        PostRequest<String> post = OkGo.<String>post(BaseURLHelper.convertURL(url)).tag(this)
                .params("games_id", bean.getId())
                .params("user_id", UserManager.getInstance().getUserId());

        post.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object = JSON.parseObject(response.body());
                if (200 == object.getIntValue("code")) {
                    downloadGame(bean);
                } else if (401 == object.getIntValue("code")) {
                    JSONObject data = object.getJSONObject("data");
                    ToastUtils.show(data.getString("info"));
                    // The row switched to its progress bar on the tap: a rebind shows its label again.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Stores icon and games_id in the task's extend field, which commitDownload reads back on
     * completion. The APK is saved in the external downloads folder under the game's name.
     */
    private void downloadGame(RankingListModel.DataBean bean) {
        JSONObject obj = new JSONObject();
        obj.put("icon", bean.getIcon());
        obj.put("isSelect", false);
        obj.put("games_id", bean.getId());
        Aria.download(getContext()).load(bean.getAndroid_url()) // 读取下载地址
                .setExtendField(obj.toString()) // 设置自定义数据
                .setFilePath(PathUtils.getExtDownloadsPath() + "/" + toFileName(bean.getName()) + ".apk", true) // 设置文件保存的完整路径
                .create(); // 启动下载
    }

    /**
     * Replaces both slash kinds with underscores, so a game name cannot add folders to the path;
     * "A/B" becomes "A_B". String.valueOf turns a null name into "null".
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    /**
     * Every row whose android_url equals the task key gets the task's entity, so rows sharing a
     * URL all update. The callbacks walk a copy of mList: updateState removes a cancelled task's
     * row from it.
     */
    void onPre(DownloadTask task) {
        for (RankingListModel.DataBean bean : new ArrayList<>(mList)) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mAdapter.updateState(bean);
            }
        }
    }

    void onWait(DownloadTask task) {
        for (RankingListModel.DataBean bean : new ArrayList<>(mList)) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mAdapter.updateState(bean);
            }
        }
    }

    void taskStart(DownloadTask task) {
        for (RankingListModel.DataBean bean : new ArrayList<>(mList)) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mAdapter.updateState(bean);
            }
        }
    }

    void taskResume(DownloadTask task) {
        for (RankingListModel.DataBean bean : new ArrayList<>(mList)) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mAdapter.updateState(bean);
            }
        }
    }

    void taskStop(DownloadTask task) {
        for (RankingListModel.DataBean bean : new ArrayList<>(mList)) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mAdapter.updateState(bean);
            }
        }
    }

    /**
     * A cancel leaves every row as it is.
     */
    void taskCancel(DownloadTask task) {
    }

    void taskFail(DownloadTask task) {
        // A null task or entity is skipped, so rows keep their last state after such a failure.
        if (task != null && task.getEntity() != null) {
            for (RankingListModel.DataBean bean : new ArrayList<>(mList)) {
                if (bean.getAndroid_url().equals(task.getKey())) {
                    bean.setEntity(task.getEntity());
                    mAdapter.updateState(bean);
                }
            }
        }
    }

    void taskComplete(DownloadTask task) {
        for (RankingListModel.DataBean bean : new ArrayList<>(mList)) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mAdapter.updateState(bean);
            }
        }
        // The server record is sent after the rows are updated; commitDownload needs the extend
        // field that downloadGame set.
        commitDownload(task);
    }

    private void commitDownload(DownloadTask task) {
        // Reads the extend field written in downloadGame. type 1 is sent with every completion
        // record, and the reply is ignored. Untagged, so closing the page does not cancel it.
        JSONObject object = JSON.parseObject(task.getDownloadEntity().getStr());
        // games_id is read with getIntValue, so a missing key is sent as 0.
        PostRequest<String> stringPostRequest = OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/person/record"))
                .params("games_id", object.getIntValue("games_id"))
                .params("user_id", UserManager.getInstance().getUserId())
                .params("type", 1);

        stringPostRequest.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    /**
     * Walks mList itself, not a copy, and calls setProgress instead of updateState, so progress
     * ticks only move the bar and remove no row.
     */
    void taskRunning(DownloadTask task) {
        for (RankingListModel.DataBean bean : mList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mAdapter.setProgress(bean);
            }
        }
    }


    @Override
    protected void initLazyData() {
        // Without arguments ran_id keeps its default of 0, and that value is still sent with the
        // list request.
        if (getArguments() != null) {
            ran_id = getArguments().getInt(RAN_ID);
        }
    }


    //    接受消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallEvent(InstallEvent event) {
        // An install event rebinds every row, so each row is drawn again with its current state.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initLazyView.
        EventBus.getDefault().unregister(this);
        // Drops the answers still due (list, download gate): they would reach a detached page. The
        // record of a finished download carries no tag, so it is still sent.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Last tapped game. It stays set after use, so a later permission grant still finds it.
     */
    private RankingListModel.DataBean mClickedGame;

    /**
     * 发起获取内存卡权限的请求
     */
    public void request() {
        // Request code 1992 is the only code onRequestPermissionsResult acts on.
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1992);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(1992 == requestCode){
            // 如果有权限，则下载文件
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mClickedGame != null) {
                    checkGame(mClickedGame);
                }
            } else {
                // A denial only shows a toast; mClickedGame is kept, and the next tap asks again.
                toast(getString(R.string.get_external_permission_error_not_download));
            }
        }
    }
}
