/*
 * Shows one home tab with three game sections: a top list with a cover banner, a horizontal
 * "today" row and a software list, all filled by a single POST keyed by the tab's nav id.
 * newInstance stores that id, and initLazyView reads it back, registers with Aria, builds the
 * adapters over shared lists and starts a refresh that ends in init. A tap in the today or
 * software section remembers the item, obtains storage permission if needed (request code 1999),
 * then checkGame asks the server for permission to download, and on code 200 downloadGame creates
 * an Aria task for the item's android_url. Download events come back through
 * NewCareFragment$$DownloadListenerProxy and are matched to rows by comparing android_url with the
 * task key. On completion, a record of the download is posted.
 */
package com.g925.ui.fragment.home.newcare;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.g925.R;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.ui.activity.MainActivity;
import com.g925.ui.activity.home.AllGameActivity;
import com.g925.ui.activity.home.detail.GameDetailActivity;
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.home.newcare.adapter.SoftwareProviderAdapter;
import com.g925.ui.fragment.home.newcare.adapter.TodayProviderAdapter;
import com.g925.ui.fragment.home.newcare.adapter.TopProviderAdapter;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.ToolsModel;
import com.welralia.net.model.ToolsModel.GameBean;
import com.welralia.util.file.PathUtils;
import com.welralia.util.net.NetWorkUtils;
import com.welralia.util.permission.PermissionChecker;
import com.welralia.util.recycler.SpaceItemDecoration;
import com.welralia.util.screen.PixUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class NewCareFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Bundle key under which newInstance stores the tab id and initLazyView reads it into nav_id.
     */
    private static final String NAV_ID = "nav_id";
    @BindView(R.id.iv_game_cover)
    AppCompatImageView mIvGameCover;
    @BindView(R.id.card_cate_id)
    AppCompatImageView mCardCateId;
    @BindView(R.id.card_cate_id2)
    AppCompatImageView mCardCateId2;
    @BindView(R.id.card_cate_id3)
    AppCompatImageView mCardCateId3;
    @BindView(R.id.top_recycler)
    RecyclerView mTopRecycler;
    @BindView(R.id.today_recycler)
    RecyclerView mTodayRecycler;
    @BindView(R.id.software_recycler)
    RecyclerView mSoftwareRecycler;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;


    @BindView(R.id.tv_nav_title_top)
    AppCompatTextView mTvNavTitleTop;
    @BindView(R.id.tv_nav_title_one)
    AppCompatTextView mTvNavTitleOne;
    @BindView(R.id.tv_nav_title_two)
    AppCompatTextView mTvNavTitleTwo;
    @BindView(R.id.ll)
    LinearLayoutCompat ll;

    /**
     * Sent as the "nav_id" form parameter of the list request; stays 0 when the fragment has no
     * arguments.
     */
    private int nav_id;
    /**
     * Handed to the adapters at construction; the download callbacks scan todayList and
     * softwareList to find rows whose android_url equals a task key.
     */
    private List<GameBean.DataBean> topList = new ArrayList<>();
    private List<GameBean.DataBean> todayList = new ArrayList<>();
    private List<GameBean.DataBean> softwareList = new ArrayList<>();
    private TopProviderAdapter mTopAdapter;
    private TodayProviderAdapter mTodayAdapter;
    private SoftwareProviderAdapter mSoftwareAdapter;
    /**
     * View from the first inflation of mEmptyView, kept because a ViewStub can be inflated only
     * once, so later errors reuse it.
     */
    private View mInflate;
    /**
     * Set to true by the inflate listener registered in initLazyView, not by onError itself;
     * onError tests it to decide whether to inflate.
     */
    private boolean isInflated = false;

    /**
     * The nav id travels in the argument Bundle so it survives the system re-creating the
     * fragment; it is read only in initLazyView.
     */
    public static NewCareFragment newInstance(int navId) {
        Bundle bundle = new Bundle();
        bundle.putInt(NAV_ID, navId);
        NewCareFragment fragment = new NewCareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tools_layout2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the answers still due (lists, download gate): they would reach a detached page. The
        // record of a finished download carries no tag, so it is still sent.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void initView() {


        // All three category cards open AllGameActivity without extras, so they lead to the same
        // screen whatever the tab.
        mCardCateId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AllGameActivity.class);
            }
        });
        mCardCateId2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AllGameActivity.class);
            }
        });
        mCardCateId3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AllGameActivity.class);
            }
        });

    }

    @Override
    protected void initData() {

    }

    /**
     * Pull-to-refresh and the autoRefresh call in initLazyView both arrive here; load-more is
     * disabled, so onLoadMore does nothing.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        init();
    }

    /**
     * Reloads all three sections from scratch with no paging; the same method is also the retry
     * action of the error view.
     */
    private void init() {
        OkGo.<BaseResponse<ToolsModel>>post(BaseURLHelper.convertURL("https://app.example/index/home/navdata"))
                .tag(this)
                .params("nav_id", nav_id)
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<ToolsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<ToolsModel>> response) {
                        // The response replaces rather than merges: the backing lists and then
                        // each adapter are emptied before new items are added.
                        topList.clear();
                        todayList.clear();
                        softwareList.clear();

                        // Undoes an earlier error state; once the stub has been inflated, ViewStub
                        // forwards this visibility to the inflated error view and hides it.
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        // Sections are positional: index 0 feeds the top list, 1 the today row, 2
                        // the software list, so the body must carry at least three game sections
                        // or get(2) throws.
                        List<GameBean.DataBean> topGames = response.body().data.getGame().get(0).getData();
                        List<GameBean.DataBean> todayGames = response.body().data.getGame().get(1).getData();
                        List<GameBean.DataBean> softwareGames = response.body().data.getGame().get(2).getData();

                        mTopAdapter.clear();
                        // Final copy captured by the cover's click listener, which always opens
                        // the first top item of this response.
                        final List<GameBean.DataBean> listTop = topGames;
                        // A null section leaves its adapter empty but keeps the title, and for the
                        // top section the cover, from the previous load.
                        if (topGames != null) {
                            for (GameBean.DataBean topGame : topGames) {
                                mTopAdapter.addDownloadEntity(topGame);
                            }

                            GameBean.NavBean nav = response.body().data.getGame().get(0).getNav();
                            // The cover shows the banner of the first top item, so a non-null top
                            // section is expected to hold at least one item.
                            String banner = topGames.get(0).getBanner();
                            mTvNavTitleTop.setText(nav.getNav_name());
                            GlideApp.with(getContext()).load(banner).into(mIvGameCover);
                            mIvGameCover.setVisibility(View.VISIBLE);

                            // The cover click requires login: without it a toast shows and
                            // LoginActivity opens; with it GameDetailActivity opens for the first
                            // top item's id.
                            mIvGameCover.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!UserManager.getInstance().isLogin()) {
                                        ToastUtils.show(getResources().getString(R.string.please_login_before_operation));
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        getContext().startActivity(intent);
                                        return;
                                    }
                                    GameDetailActivity.start(getContext(), listTop.get(0).getId());
                                }
                            });
                        }
                        mTopAdapter.notifyDataSetChanged();

                        // Same pattern as the top section without a cover: only the section title
                        // is taken from its nav.
                        mTodayAdapter.clear();
                        if (todayGames != null) {
                            for (GameBean.DataBean todayGame : todayGames) {
                                mTodayAdapter.addDownloadEntity(todayGame);
                            }
                            GameBean.NavBean nav = response.body().data.getGame().get(1).getNav();
                            mTvNavTitleOne.setText(nav.getNav_name());
                        }
                        mTodayAdapter.notifyDataSetChanged();

                        mSoftwareAdapter.clear();
                        if (softwareGames != null) {
                            for (GameBean.DataBean softwareGame : softwareGames) {
                                mSoftwareAdapter.addDownloadEntity(softwareGame);
                            }
                            GameBean.NavBean nav = response.body().data.getGame().get(2).getNav();
                            mTvNavTitleTwo.setText(nav.getNav_name());
                        }
                        mSoftwareAdapter.notifyDataSetChanged();


                    }

                    // On failure the list is hidden and the stubbed view shows a retry label and a
                    // no-network image. The stub is inflated only on the first error. For example,
                    // the first failure inflates it and its listener sets isInflated, while a
                    // second failure skips inflate and reuses mInflate.
                    @Override
                    public void onError(Response<BaseResponse<ToolsModel>> response) {
                        super.onError(response);
                        mRefreshLayout.setVisibility(View.GONE);
                        if (!isInflated) {
                            mInflate = mEmptyView.inflate();
                        }
                        ImageView iv = mInflate.findViewById(R.id.iv_img);
                        AppCompatTextView view = mInflate.findViewById(R.id.tv_go);
                        view.setText(getResources().getString(R.string.again_loading));
                        iv.setImageResource(R.mipmap.empty_no_net);
                        // Needed after a later success has hidden the inflated view; before
                        // inflation the inflate call above has already made it visible.
                        mEmptyView.setVisibility(View.VISIBLE);

                        // Each error replaces the previous click listener, so repeated failures do
                        // not stack retries.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                init();
                            }
                        });

                    }

                    // OkGo calls onFinish after success and after error alike, so a failed load
                    // also reveals ll and stops the refresh spinner.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ll.setVisibility(View.VISIBLE);
                        mRefreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Order matters: nav_id and all three adapters must exist before the refresh reaches init,
     * which reads nav_id and clears the adapters.
     */
    @Override
    protected void initLazyView() {
        // Registers this fragment with Aria so that download events reach the handlers below,
        // before any tap can create a task.
        Aria.download(this).register();
        if (getArguments() != null) {
            nav_id = getArguments().getInt(NAV_ID);
        }

        mTopRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.color.white));
        mTopRecycler.addItemDecoration(dividerItemDecoration);
        // Without an item animator, the per-row rebinds from the download callbacks redraw in
        // place instead of running change animations.
        mTopRecycler.setItemAnimator(null);
        mTopAdapter = new TopProviderAdapter(getContext(), topList);
        mTopRecycler.setAdapter(mTopAdapter);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mTodayRecycler.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(10), 0));
        mTodayRecycler.setLayoutManager(linearLayoutManager);
        mTodayRecycler.setItemAnimator(null);
        mTodayAdapter = new TodayProviderAdapter(getContext(), todayList);
        mTodayRecycler.setAdapter(mTodayAdapter);


        mSoftwareRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration softwareDividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        softwareDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        mSoftwareRecycler.addItemDecoration(softwareDividerItemDecoration);
        mSoftwareRecycler.setItemAnimator(null);
        mSoftwareAdapter = new SoftwareProviderAdapter(getContext(), softwareList);
        mSoftwareRecycler.setAdapter(mSoftwareAdapter);

        mRefreshLayout.autoRefresh();
        // Only pull-to-refresh reloads; no load-more requests are made.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        // mDownloadEntity is stored before the permission check so that onRequestPermissionsResult
        // can continue with the same item after the dialog.
        mTodayAdapter.setOnItemClickListener(new TodayProviderAdapter.OnItemClickListener() {
            @Override
            public void onClick(GameBean.DataBean entity) {
                mDownloadEntity = entity;
                //点击了开始下载
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkGame(mDownloadEntity);
                } else {
                    request();
                }


            }
        });

        mSoftwareAdapter.setOnItemClickListener(new SoftwareProviderAdapter.OnItemClickListener() {
            @Override
            public void onClick(GameBean.DataBean entity) {
                mDownloadEntity = entity;
                //点击了开始下载
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkGame(mDownloadEntity);
                } else {
                    request();
                }


            }
        });

        // The listener fires inside mEmptyView.inflate(), so isInflated is already true when
        // onError reads the inflated view right after.
        mEmptyView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isInflated = true;
            }
        });
    }

    @Override
    protected void initLazyData() {

    }


    /**
     * Gate before downloading: a user who is not logged in gets a toast and the login screen.
     * Otherwise the game id and user id are posted, and code 200 starts the download while 401
     * shows data.info and rebinds the rows. Any other code changes nothing, and the row keeps its
     * progress look.
     */
    private void checkGame(GameBean.DataBean dataBean) {
        if (!UserManager.getInstance().isLogin()) {
            ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
            startActivity(LoginActivity.class);
            showLabels();
            return;
        }
        //服务拿游戏下载信息

        OkGo.<String>post(BaseURLHelper.convertURL("https://app.example/index/person/downloadgames"))
                .tag(this)
                .params("games_id", dataBean.getId())
                .params("user_id", UserManager.getInstance().getUserId())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {


                        // Read as raw JSON because only "code", and for 401 "data.info", are used.
                        JSONObject jsonObject = JSON.parseObject(response.body());


                        if (200 == jsonObject.getIntValue("code")) {
                            downloadGame(dataBean);


                        } else if (401 == jsonObject.getIntValue("code")) {

                            JSONObject data = jsonObject.getJSONObject("data");
                            ToastUtils.show(data.getString("info"));
                            showLabels();
                        }


                    }
                });
    }

    /** The tapped row switched to its progress bar: when no download starts, a rebind shows its label again. */
    private void showLabels() {
        mTodayAdapter.notifyDataSetChanged();
        mSoftwareAdapter.notifyDataSetChanged();
    }

    /**
     * The extend field carries the icon, a selection flag and games_id; putDownload reads games_id
     * back from it when the task completes. The file goes to the external downloads directory as
     * "<name>.apk".
     */
    private void downloadGame(GameBean.DataBean dataBean) {
        JSONObject json = new JSONObject();
        json.put("icon", dataBean.getIcon());
        json.put("isSelect", false);
        json.put("games_id", dataBean.getId());
        // The callbacks find rows by comparing android_url with task.getKey(), so this URL is what
        // links a task to its row.
        Aria.download(getContext())
                .load(dataBean.getAndroid_url())     //读取下载地址
                .setExtendField(json.toString())
                .setFilePath(PathUtils.getExtDownloadsPath()+"/"+toFileName(dataBean.getName())+".apk", true)
                .create();

    }

    /**
     * Turns both path separators into '_' so a game name adds no directory levels, for example
     * "A/B\C" becomes "A_B_C"; a null name yields "null" through String.valueOf.
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }


    /**
     * Pattern shared by every state callback: scan both lists, copy the task's entity onto each
     * row whose android_url equals the task key, and let that adapter redraw the row's state. A
     * game in both lists updates in both, and a task whose URL matches no row is ignored.
     */
    void onPre(DownloadTask task) {
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.updateState(dataBean);
            }
        }

        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(dataBean);
            }
        }
    }

    /**
     * Same matching as onPre, for a task waiting in Aria's queue.
     */
    void onWait(DownloadTask task) {
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.updateState(dataBean);
            }
        }

        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(dataBean);
            }
        }
    }

    /**
     * Same matching as onPre, when the task starts transferring.
     */
    void taskStart(DownloadTask task) {
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.updateState(dataBean);
            }
        }

        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(dataBean);
            }
        }
    }

    /**
     * Same matching as onPre, when a stopped task resumes.
     */
    void taskResume(DownloadTask task) {
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.updateState(dataBean);
            }
        }

        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(dataBean);
            }
        }
    }


    /**
     * Same matching as onPre, so a stopped row shows its paused state.
     */
    void taskStop(DownloadTask task) {
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.updateState(dataBean);
            }
        }
        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(dataBean);
            }
        }
    }

    /**
     * Returns early when the task or its entity is missing, since there is no entity to copy onto
     * the matching rows.
     */
    void taskFail(DownloadTask task) {
        if (task == null || task.getEntity() == null) {
            return;
        }
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.updateState(dataBean);
            }
        }

        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(dataBean);
            }
        }
    }


    /**
     * Updates rows like the other callbacks, then reports the finished game to the server.
     */
    void taskComplete(DownloadTask task) {
        //在这里处理任务完成的状态
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.updateState(dataBean);
            }
        }

        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(dataBean);
            }
        }
        putDownload(task);
    }

    /**
     * games_id comes from the extend field written by downloadGame; if it is absent, fastjson's
     * getIntValue yields 0. The type is always 1, and the response is ignored.
     */
    private void putDownload(DownloadTask task) {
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
     * Cancel events change no row; it keeps whatever state it last showed.
     */
    void taskCancel(DownloadTask task) {
    }

    /**
     * Progress events call setProgress rather than updateState, so only the progress display of
     * matching rows is refreshed.
     */
    void taskRunning(DownloadTask task) {
        for (GameBean.DataBean dataBean : todayList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mTodayAdapter.setProgress(dataBean);
            }
        }

        for (GameBean.DataBean dataBean : softwareList) {
            if (dataBean.getAndroid_url().equals(task.getKey())) {
                dataBean.setEntity(task.getEntity());
                mSoftwareAdapter.setProgress(dataBean);
            }
        }
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    /**
     * The item of the most recent tap; it is overwritten by each tap and never cleared.
     */
    private GameBean.DataBean mDownloadEntity;


    /**
     * Request code 1999 is the one onRequestPermissionsResult checks for.
     */
    public void request() {
        //选择权限的请求方式
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1999);
    }


    /**
     * A grant continues to checkGame with the remembered item. A denial, or empty results when the
     * request is interrupted, shows a toast and rebinds the rows so the tapped one shows its label
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //默认动态权限的
        if (1999 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mDownloadEntity != null)
                    checkGame(mDownloadEntity);
            } else {
                toast(getString(R.string.get_external_permission_error_not_download));
                showLabels();
            }
        }
    }
}
