/*
 * Shows one home navigation tab with two lists of downloadable items and drives their downloads.
 * Lazy setup registers with Aria, wires both RecyclerViews and calls autoRefresh, which reaches
 * init through onRefresh; init posts nav_id and the device IP and splits the reply's first two
 * game groups into the horizontal today list and the vertical software list. Tapping an item
 * stores it, makes sure storage permission is held, asks the server whether the logged-in user may
 * download, then queues the APK with Aria. Aria callbacks copy task state onto the bean whose
 * android_url equals the task key, and completion posts a download record.
 */
package com.g925.ui.fragment.home.tools;

import android.Manifest;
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
import com.g925.ui.activity.login.LoginActivity;
import com.g925.ui.fragment.home.tools.adapter.SoftwareProviderAdapter;
import com.g925.ui.fragment.home.tools.adapter.TodayProviderAdapter;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseLazyFragment;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.ToolsModel;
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

/**
 * Serves as both refresh and load-more listener for its own SmartRefreshLayout, but load more is
 * disabled in initLazyView, so only onRefresh does any work.
 */
public class ToolsFragment extends BaseLazyFragment<MainActivity> implements OnRefreshListener, OnLoadMoreListener {
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_image)
    AppCompatImageView mIvImage;
    @BindView(R.id.tv_nav_title_one)
    AppCompatTextView mTvNavTitleOne;
    @BindView(R.id.today_recycler)
    RecyclerView mTodayRecycler;
    @BindView(R.id.iv_icon)
    AppCompatImageView mIvIcon;
    @BindView(R.id.tv_nav_title_two)
    AppCompatTextView mTvNavTitleTwo;
    @BindView(R.id.software_recycler)
    RecyclerView mSoftwareRecycler;
    @BindView(R.id.ll)
    LinearLayoutCompat ll;
    @BindView(R.id.empty_view)
    ViewStub mEmptyView;
    /**
     * Root of the empty-state layout, assigned the first time the ViewStub is inflated in onError
     * and reused on later errors.
     */
    private View mInflate;
    /**
     * Navigation id read back from the arguments in initLazyView and sent as nav_id on every load;
     * stays 0 when no arguments were set.
     */
    private int nav_id;
    private static final String NAV_ID = "nav_id";

    private TodayProviderAdapter mTodayAdapter;
    private SoftwareProviderAdapter mSoftwareAdapter;

    /**
     * Lists passed to the adapters at construction; the download handlers scan them by android_url
     * to find which bean a task belongs to.
     */
    private List<ToolsModel.GameBean.DataBean> todayList = new ArrayList<>();
    private List<ToolsModel.GameBean.DataBean> softwareList = new ArrayList<>();

    /**
     * Set by the stub's inflate listener; a ViewStub can be inflated only once, so onError checks
     * this before inflating.
     */
    private boolean isInflated = false;

    /**
     * Stores nav_id in the arguments Bundle, which the framework keeps across fragment recreation,
     * instead of in a field.
     */
    public static ToolsFragment newInstance(int nav_id) {
        Bundle args = new Bundle();
        args.putInt(NAV_ID, nav_id);
        ToolsFragment fragment = new ToolsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tools_layout;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Both pull-to-refresh and the first autoRefresh reload the whole tab from scratch.
        init();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    /**
     * Loads the tab; called from onRefresh and from the retry button on the error view. The
     * request is tagged with this fragment so OkGo can find it by tag.
     */
    private void init() {
        OkGo.<BaseResponse<ToolsModel>>post(BaseURLHelper.convertURL("https://app.toolsapp.example/index/home/navdata"))
                .tag(this)
                .params("nav_id", nav_id)
                .params("ip", NetWorkUtils.getIPAddress())
                .execute(new JsonCallback<BaseResponse<ToolsModel>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<ToolsModel>> response) {
                        // Both lists are emptied before the reply is read, so a group whose data
                        // is null ends up empty rather than showing the previous items.
                        todayList.clear();
                        softwareList.clear();
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        // Group 0 feeds the today list and group 1 the software list, so the reply
                        // must hold at least two groups or get throws IndexOutOfBoundsException.
                        List<ToolsModel.GameBean.DataBean> todayDataBeanList = response.body().data.getGame().get(0).getData();
                        List<ToolsModel.GameBean.DataBean> softwareDataBeanList = response.body().data.getGame().get(1).getData();
                        mTodayAdapter.clear();
                        // The header icon and title for a group are only replaced when that
                        // group's data list is non-null; otherwise the old header stays.
                        if (todayDataBeanList != null) {
                            for (ToolsModel.GameBean.DataBean dataBean : todayDataBeanList) {
                                mTodayAdapter.addDownloadEntity(dataBean);
                            }
                            ToolsModel.GameBean.NavBean navBean = response.body().data.getGame().get(0).getNav();
                            GlideApp.with(getContext()).load(navBean.getNav_icon()).into(mIvImage);
                            mTvNavTitleOne.setText(navBean.getNav_name());
                        }
                        // Notified even when the data was null, so the cleared adapter redraws as
                        // empty.
                        mTodayAdapter.notifyDataSetChanged();
                        mSoftwareAdapter.clear();
                        if (softwareDataBeanList != null) {
                            for (ToolsModel.GameBean.DataBean dataBean : softwareDataBeanList) {
                                mSoftwareAdapter.addDownloadEntity(dataBean);
                            }
                            ToolsModel.GameBean.NavBean navBean = response.body().data.getGame().get(1).getNav();
                            GlideApp.with(getContext()).load(navBean.getNav_icon()).into(mIvIcon);
                            mTvNavTitleTwo.setText(navBean.getNav_name());
                        }
                        mSoftwareAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<BaseResponse<ToolsModel>> response) {
                        super.onError(response);
                        // On failure the list area is hidden and the empty-state stub is shown
                        // with a no-network image and a retry label.
                        mRefreshLayout.setVisibility(View.GONE);
                        // Only the first error inflates the stub; later errors reuse mInflate,
                        // because the inflate listener has set isInflated by then.
                        if (!isInflated) {
                            mInflate = mEmptyView.inflate();
                        }
                        ImageView img = mInflate.findViewById(R.id.iv_img);
                        AppCompatTextView goView = mInflate.findViewById(R.id.tv_go);
                        goView.setText(getResources().getString(R.string.again_loading));
                        img.setImageResource(R.mipmap.empty_no_net);
                        mEmptyView.setVisibility(View.VISIBLE);
                        // Retry simply reruns init; each error installs a fresh listener that
                        // replaces the previous one.
                        goView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                init();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs when the request ends, whether it succeeded or failed, so the
                        // refresh spinner stops and ll becomes visible in both cases.
                        ll.setVisibility(View.VISIBLE);
                        mRefreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    protected void initLazyView() {
        // Registers this fragment with Aria so its download events reach onPre, taskStart,
        // taskRunning and the other handlers through the listener proxy.
        Aria.download(this).register();
        if (getArguments() != null)
            nav_id = getArguments().getInt(NAV_ID);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Adds 20dp of right-hand spacing between the horizontal today items.
        mTodayRecycler.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(20), 0));
        mTodayRecycler.setLayoutManager(linearLayoutManager);
        // Item animations are turned off on both lists, so the frequent per-item redraws from
        // download callbacks update in place without change animations.
        mTodayRecycler.setItemAnimator(null);
        mTodayAdapter = new TodayProviderAdapter(getContext(), todayList);
        mTodayRecycler.setAdapter(mTodayAdapter);

        mSoftwareRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        mSoftwareRecycler.addItemDecoration(dividerItemDecoration);
        mSoftwareRecycler.setItemAnimator(null);
        mSoftwareAdapter = new SoftwareProviderAdapter(getContext(), softwareList);
        mSoftwareRecycler.setAdapter(mSoftwareAdapter);

        // Starts the first load, which reaches init through onRefresh.
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mTodayAdapter.setOnItemClickListener(new TodayProviderAdapter.OnItemClickListener() {
            @Override
            public void onClick(ToolsModel.GameBean.DataBean dataBean) {
                // The tapped bean is kept in a field so onRequestPermissionsResult can continue
                // with it once storage permission is granted.
                mDownloadEntity = dataBean;
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkGame(mDownloadEntity);
                } else {
                    request();
                }
            }
        });
        mSoftwareAdapter.setOnItemClickListener(new SoftwareProviderAdapter.OnItemClickListener() {
            @Override
            public void onClick(ToolsModel.GameBean.DataBean dataBean) {
                mDownloadEntity = dataBean;
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkGame(mDownloadEntity);
                } else {
                    request();
                }
            }
        });
        // Records the stub's one-time inflation so onError knows to reuse mInflate instead of
        // inflating again.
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
     * If the user is not logged in, it shows a toast and opens LoginActivity without contacting
     * the server. Otherwise the server decides: code 200 starts the download, 401 shows data.info
     * as a toast, and any other code does nothing.
     */
    private void checkGame(ToolsModel.GameBean.DataBean dataBean) {
        if (!UserManager.getInstance().isLogin()) {
            ToastUtils.show(getContext().getString(R.string.please_login_before_operation));
            startActivity(LoginActivity.class);
            return;
        }
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.toolsapp.example/index/person/downloadgames"))
                .tag(this)
                .params("games_id", dataBean.getId())
                .params("user_id", UserManager.getInstance().getUserId())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The callback type is String, so the body is parsed here with fastjson to
                        // read code and data.
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (200 == jsonObject.getIntValue("code")) {
                            downloadGame(dataBean);
                        } else if (401 == jsonObject.getIntValue("code")) {
                            ToastUtils.show(jsonObject.getJSONObject("data").getString("info"));
                        }
                    }
                });
    }

    /**
     * The extend field carries icon, isSelect=false and games_id as JSON text; putDownload reads
     * games_id back from it when the task completes.
     */
    private void downloadGame(ToolsModel.GameBean.DataBean dataBean) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("icon", dataBean.getIcon());
        jsonObject.put("isSelect", false);
        jsonObject.put("games_id", dataBean.getId());
        // The file is saved in the external downloads directory as the cleaned item name plus
        // .apk; for example, an item named "Tool/Pro" becomes Tool_Pro.apk.
        Aria.download(getContext())
                .load(dataBean.getAndroid_url())     //读取下载地址
                .setExtendField(jsonObject.toString())         //设置扩展字段
                .setFilePath(PathUtils.getExtDownloadsPath() + "/" + toFileName(dataBean.getName()) + ".apk", true)   //设置文件保存的完整路径
                .create();
    }

    /**
     * Replaces '/', '\\' and NUL with '_' so the name stays a single path segment. String.valueOf
     * turns a null name into the text "null", which gives null.apk.
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Last tapped item, kept across the permission request; null until the first tap.
     */
    private ToolsModel.GameBean.DataBean mDownloadEntity;

    /**
     * Each Aria handler compares every bean's android_url in both lists with the task key, copies
     * the task's entity onto the matching beans, and asks the owning adapter to redraw them.
     */
    void onPre(DownloadTask task) {
        for (ToolsModel.GameBean.DataBean bean : todayList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mTodayAdapter.updateState(bean);
            }
        }
        for (ToolsModel.GameBean.DataBean bean : softwareList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(bean);
            }
        }
    }

    void onWait(DownloadTask task) {
        for (ToolsModel.GameBean.DataBean bean : todayList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mTodayAdapter.updateState(bean);
            }
        }
        for (ToolsModel.GameBean.DataBean bean : softwareList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(bean);
            }
        }
    }

    void taskStart(DownloadTask task) {
        for (ToolsModel.GameBean.DataBean bean : todayList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mTodayAdapter.updateState(bean);
            }
        }
        for (ToolsModel.GameBean.DataBean bean : softwareList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(bean);
            }
        }
    }

    /**
     * Unlike the other handlers, running updates go through setProgress rather than updateState.
     */
    void taskRunning(DownloadTask task) {
        for (ToolsModel.GameBean.DataBean bean : todayList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mTodayAdapter.setProgress(bean);
            }
        }
        for (ToolsModel.GameBean.DataBean bean : softwareList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mSoftwareAdapter.setProgress(bean);
            }
        }
    }

    void taskResume(DownloadTask task) {
        for (ToolsModel.GameBean.DataBean bean : todayList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mTodayAdapter.updateState(bean);
            }
        }
        for (ToolsModel.GameBean.DataBean bean : softwareList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(bean);
            }
        }
    }

    void taskStop(DownloadTask task) {
        for (ToolsModel.GameBean.DataBean bean : todayList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mTodayAdapter.updateState(bean);
            }
        }
        for (ToolsModel.GameBean.DataBean bean : softwareList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(bean);
            }
        }
    }

    void taskCancel(DownloadTask task) {

    }

    /**
     * Only updates beans when both the task and its entity are non-null.
     */
    void taskFail(DownloadTask task) {
        if (task != null && task.getEntity() != null) {
            for (ToolsModel.GameBean.DataBean bean : todayList) {
                if (bean.getAndroid_url().equals(task.getKey())) {
                    bean.setEntity(task.getEntity());
                    mTodayAdapter.updateState(bean);
                }
            }
            for (ToolsModel.GameBean.DataBean bean : softwareList) {
                if (bean.getAndroid_url().equals(task.getKey())) {
                    bean.setEntity(task.getEntity());
                    mSoftwareAdapter.updateState(bean);
                }
            }
        }
    }

    /**
     * After both lists are updated, the finished download is also reported to the server.
     */
    void taskComplete(DownloadTask task) {
        for (ToolsModel.GameBean.DataBean bean : todayList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mTodayAdapter.updateState(bean);
            }
        }
        for (ToolsModel.GameBean.DataBean bean : softwareList) {
            if (bean.getAndroid_url().equals(task.getKey())) {
                bean.setEntity(task.getEntity());
                mSoftwareAdapter.updateState(bean);
            }
        }
        putDownload(task);
    }

    /**
     * games_id comes from the task's extend field written in downloadGame, not from the lists, so
     * the report can be sent even if no bean matches anymore; it is sent with type 1, and the
     * reply is ignored.
     */
    private void putDownload(DownloadTask task) {
        JSONObject jsonObject = JSON.parseObject(task.getDownloadEntity().getStr());
        OkGo.<String>post(BaseURLHelper.convertURL("https://app.toolsapp.example/index/person/record"))
                .tag(this)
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
     * Asks for write-external-storage permission with request code 1999, which
     * onRequestPermissionsResult matches.
     */
    public void request() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1999);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, because one permission is requested. On grant,
        // the stored item continues through checkGame if one exists; on denial, a toast explains
        // that the download cannot start.
        if (1999 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mDownloadEntity != null) {
                    checkGame(mDownloadEntity);
                }
            } else {
                toast(getString(R.string.get_external_permission_error_not_download));
            }
        }
    }
}
