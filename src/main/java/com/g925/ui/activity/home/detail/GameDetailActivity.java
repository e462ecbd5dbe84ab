/*
 * Shows one game's detail page and drives its download button. initData posts the game id from the
 * launching intent, and once the answer arrives, onFinish fills the header, tabs and pager from
 * the GameDetailModel and picks the button's mode: open, install, a resumed Aria task on the
 * progress bar, or download. The button's text then serves as its state: onClick branches on it,
 * while Aria events relayed by the listener proxy, install events from EventBus and the permission
 * result move it along. The collapsing app bar pauses and resumes the trailer video, and every
 * request is tagged with the activity so onDestroy can cancel them together.
 */
package com.g925.ui.activity.home.detail;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.wrapper.ITaskWrapper;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import xyz.doikki.videoplayer.player.VideoView;
import com.g925.R;
import com.g925.application.BaseApplication;
import com.g925.other.BaseURLHelper;
import com.g925.other.GlideApp;
import com.g925.other.UserManager;
import com.g925.other.callback.JsonCallback;
import com.g925.other.event.InstallEvent;
import com.g925.ui.activity.home.adapter.GameDetailLabelAdapter;
import com.g925.ui.activity.home.adapter.GameDetailTopBannerAdapter;
import com.g925.ui.activity.home.component.GameDetailGuideComponent;
import com.g925.ui.activity.home.detail.dialog.ShareDialog;
import com.g925.ui.activity.home.detail.entity.TabEntity;
import com.g925.ui.activity.home.fragment.CommentFragment;
import com.g925.ui.activity.home.fragment.GameDescFragment;
import com.g925.ui.activity.me.GiftCenterActivity;
import com.g925.ui.activity.me.dialog.GiftDialog;
import com.g925.ui.fragment.chat.activity.ChatActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welralia.base.BaseDialog;
import com.welralia.base.BaseUIActivity;
import com.welralia.net.model.BaseResponse;
import com.welralia.net.model.GameBannerModel;
import com.welralia.net.model.GameDetailModel;
import com.welralia.ui.progress.DownloadProgressbar;
import com.welralia.ui.tablayout.common.CommonTabLayout;
import com.welralia.ui.tablayout.common.listener.CustomTabEntity;
import com.welralia.ui.tablayout.common.listener.OnTabSelectListener;
import com.welralia.ui.video.StandardVideoController;
import com.welralia.util.clipboard.ClipboardUtils;
import com.welralia.util.file.FileUtils;
import com.welralia.util.file.PathUtils;
import com.welralia.util.permission.PermissionChecker;
import com.welralia.util.screen.AppGlobals;
import com.welralia.util.screen.PixUtils;
import com.welralia.util.screen.ToolBarUtil;
import com.welralia.util.sp.SpUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.xuexiang.xupdate._XUpdate;
import com.youth.banner.Banner;
import com.youth.banner.transformer.ZoomOutPageTransformer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the global-layout listener so onGlobalLayout can size the toolbar once real view
 * heights exist; the rest of the setup starts in the base class's initView and initData hooks.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GameDetailActivity extends BaseUIActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    // Intent extra key, used both by start when opening this screen and by the gift-center intent
    // in onClick, so both carry the id under the same name.
    private static final String GAME_ID = "game_id";
    // Request code for the storage-permission request; onRequestPermissionsResult continues the
    // download flow only when the code matches.
    public final static int REQUEST_CODES = 1998;
    @BindView(R.id.app_bar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.iv_photo)
    AppCompatImageView mIvPhoto;
    @BindView(R.id.tv_score)
    AppCompatTextView mTvScore;
    @BindView(R.id.tv_download_time)
    AppCompatTextView mTvDownloadTime;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_name)
    AppCompatTextView mTvName;
    @BindView(R.id.tv_number)
    AppCompatTextView mTvNumber;
    @BindView(R.id.tv_download)
    AppCompatTextView mTvDownload;
    @BindView(R.id.progress_bar)
    DownloadProgressbar mProgressbar;
    @BindView(R.id.tv_get_gift)
    AppCompatTextView mTvGetGift;
    @BindView(R.id.tv_join_chat)
    AppCompatTextView mTvJoinChat;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tabLayout)
    CommonTabLayout mTabLayout;
    @BindView(R.id.video_view)
    VideoView mVideoView;
    @BindView(R.id.ll_video)
    LinearLayout llVideo;
    @BindView(R.id.iv_game_cover)
    AppCompatImageView mIvGameCover;
    @BindView(R.id.cl)
    ConstraintLayout cl;
    @BindView(R.id.title_banner)
    Banner titleBanner;

    // Last app-bar position seen by the offset listener; it is null until the first callback, so
    // that callback always records a state.
    private CollapsingToolbarLayoutState state;
    private GameDetailLabelAdapter mLabelAdapter;

    // Same list instance the label adapter was built with, so appending to it and notifying the
    // adapter is enough to show the labels.
    private List<String> mLabelList = new ArrayList<>();
    // Detail returned by the server; it stays null until the request succeeds, so the click
    // handlers, the install event and the Aria callbacks check it before use.
    private GameDetailModel mData;
    // Game id from the launching intent, 0 when the extra is missing; it is sent with the game
    // requests.
    private int mGameId;

    // Aria entity for this game's download, found among unfinished tasks in onFinish or created in
    // downloadGame. The Aria callbacks keep its state in step, so a tap on the progress bar knows
    // whether to stop or resume.
    private DownloadEntity mDownloadEntity = null;

    // Pager pages, paired by index with the titles in mList and the tab entries: index 0 is the
    // description, 1 the comments.
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mList = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    // Id returned when downloadGame creates the Aria task, used at once to look up its entity.
    private long mTaskId;

    private boolean flag = false;

    // Grows by each non-empty banner answer and is handed to the banner adapter.
    private List<GameBannerModel> mBannerList = new ArrayList<>();

    // Opens the screen for one game; the id travels as an int extra that initData reads back.
    public static void start(Context context, int gameId) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.putExtra(GAME_ID, gameId);
        context.startActivity(intent);
    }

    // Registers this screen with EventBus for install events and with Aria for download events. It
    // also sets up the status bar and the horizontal label row, adds a one-shot layout listener,
    // and routes the listed views' clicks to onClick.
    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        Aria.download(this).register();

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarView(R.id.view)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.white)
                .init();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mLabelAdapter = new GameDetailLabelAdapter(mLabelList);
        mRecyclerView.setAdapter(mLabelAdapter);
        mAppBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setOnClickListener(R.id.iv_backup, R.id.iv_share, R.id.tv_download, R.id.progress_bar, R.id.tv_join_chat, R.id.iv_gift_center, R.id.tv_get_gift, R.id.ll_comment);
    }

    // Removes itself first so it runs only once; otherwise every layout pass would add the
    // status-bar height to the toolbar again and attach another offset listener. The toolbar grows
    // by the status-bar height and takes it as top padding so its content sits below the status
    // bar, and the video area's top margin is set from the toolbar's measured height.
    @Override
    public void onGlobalLayout() {
        mAppBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams layoutParams = mToolbar.getLayoutParams();
        layoutParams.height = mToolbar.getHeight() + ToolBarUtil.getStatusBarHeight(this);
        mToolbar.setLayoutParams(layoutParams);
        mToolbar.setPadding(0, ToolBarUtil.getStatusBarHeight(this), 0, 0);


        CollapsingToolbarLayout.LayoutParams llLayoutParams = (CollapsingToolbarLayout.LayoutParams) llVideo.getLayoutParams();
        llLayoutParams.setMargins(0, mToolbar.getMeasuredHeight(), 0, 0);
        llVideo.setLayoutParams(llLayoutParams);

        // Offset i is 0 when the bar is fully open and grows more negative as it collapses; |i|
        // reaching getTotalScrollRange means fully collapsed. Because the state is compared first,
        // play control fires once per transition, not on every callback. With a range of 600,
        // offsets 0, -300, -600 give EXPANDED, INTERNEDIATE, COLLAPSED, pausing a playing video
        // only at -600; returning to 0 resumes the video if it is paused.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                float alpha = Math.abs((float) i / (llVideo.getHeight() - mToolbar.getHeight()));

                if (i == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                        if (VideoView.STATE_PAUSED == mVideoView.getCurrentPlayState()) {
                            mVideoView.resume();
                        }
                    }
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
    }

    // Three positions of the collapsing header, tracked by the offset listener.
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    // Dims the screen and highlights the join-chat button with an 18dp-cornered cut-out plus the
    // guide component, with auto-dismiss on. It is called only from onFinish, and only when the
    // chat button is visible.
    private void showGuideView() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(mTvJoinChat)
                .setAlpha(180)
                .setHighTargetCorner(PixUtils.dp2px(18))
                .setHighTargetPadding(0)
                .setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        builder.addComponent(new GameDetailGuideComponent());
        Guide guide = builder.createGuide();
        guide.show(this);
    }

    // Sends the detail request; OkGo calls onSuccess or onError and then onFinish, so onFinish
    // sees mData set only when the request succeeded. The banner request is scheduled separately
    // and does not wait for the detail.
    @Override
    protected void initData() {
        mGameId = getIntent().getIntExtra(GAME_ID, 0);
        PostRequest request = OkGo.<BaseResponse<GameDetailModel>>post(BaseURLHelper.convertURL("https://api.example/index/home/detail"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("games_id", mGameId);
        request.execute(new JsonCallback<BaseResponse<GameDetailModel>>() {
            @Override
            public void onSuccess(Response<BaseResponse<GameDetailModel>> response) {
                mData = response.body().data;
            }

            @Override
            public void onError(Response<BaseResponse<GameDetailModel>> response) {
                super.onError(response);
                // A 401 answer means the game was not found; the toast says so and the screen
                // closes.
                if (401 == response.code()) {
                    toast("游戏不存在");
                    finish();
                }
            }

            @Override
            public void onFinish() {
                // Any failure leaves mData null, so the screen closes instead of showing an empty
                // page.
                if (null == mData) {
                    finish();
                    return;
                }
                // Type "3" games open from a web link (see the tv_download click), so they skip
                // the install checks and the download-time line. Other games pick a mode in this
                // order: an app installed under the game's name gives open; an APK already in the
                // downloads folder gives install; an unfinished Aria task with this game's URL
                // gives the progress bar; otherwise the button offers download.
                if (!mData.getType().equals("3")) {
                    if (BaseApplication.sInstalledApps.containsKey(mData.getName())) {
                        mTvDownload.setVisibility(View.VISIBLE);
                        mProgressbar.setVisibility(View.GONE);
                        mTvDownloadTime.setVisibility(View.GONE);
                        mTvDownload.setText(getResources().getString(R.string.open));
                    } else {
                        String apkPath = getApkPath();
                        if (apkPath != null && FileUtils.isFileExists(apkPath)) {
                            mTvDownload.setVisibility(View.VISIBLE);
                            mProgressbar.setVisibility(View.GONE);
                            mTvDownloadTime.setVisibility(View.GONE);
                            mTvDownload.setText(getResources().getString(R.string.install));
                        } else {
                            // Each entry whose key is not this game's URL resets the button to
                            // download. A match switches to the progress bar and ends the loop, so
                            // the match wins over whatever came before it. Example: keys [other,
                            // this] show download after the first entry and the progress bar after
                            // the second.
                            List<DownloadEntity> downloadEntity = Aria.download(this).getAllNotCompleteTask();
                            if (downloadEntity != null) {
                                for (DownloadEntity download : downloadEntity) {
                                    if (download.getKey().equals(mData.getAndroid_url())) {
                                        mTvDownload.setVisibility(View.GONE);
                                        mProgressbar.setVisibility(View.VISIBLE);

                                        mDownloadEntity = download;
                                        // Running or preparing tasks show the bar as active, with
                                        // progress arriving later through running; a stopped task
                                        // shows as paused at its saved percentage. Other states
                                        // leave the bar as it is.
                                        switch (mDownloadEntity.getState()) {
                                            case IEntity.STATE_RUNNING:
                                            case IEntity.STATE_PRE:
                                            case IEntity.STATE_POST_PRE:
                                                mProgressbar.setStop(false);
                                                break;
                                            case IEntity.STATE_STOP:
                                                mProgressbar.setStop(true);
                                                mProgressbar.setProgress(mDownloadEntity.getPercent());
                                                break;
                                        }
                                        break;
                                    } else {
                                        mTvDownload.setVisibility(View.VISIBLE);
                                        mProgressbar.setVisibility(View.GONE);
                                        mTvDownload.setText(getResources().getString(R.string.download_now));
                                    }
                                }
                            } else {
                                mTvDownload.setVisibility(View.VISIBLE);
                                mProgressbar.setVisibility(View.GONE);
                                mTvDownload.setText(getResources().getString(R.string.download_now));
                            }
                        }
                    }
                } else {
                    mTvDownload.setText(getResources().getString(R.string.now_open));
                    mTvDownloadTime.setVisibility(View.GONE);
                }
                // "1" shows the gift button and "2" hides it; any other value leaves the
                // visibility set by the layout.
                if (mData.getGift_switch().equals("1")) {
                    mTvGetGift.setVisibility(View.VISIBLE);
                    mTvGetGift.setText(getResources().getString(R.string.get_gift));
                } else if ("2".equals(mData.getGift_switch())) {
                    mTvGetGift.setVisibility(View.GONE);
                }
                // Without the chat button, the download button and the progress bar both widen to
                // the button's measured width plus 115dp and get a 35dp height, taking the freed
                // space.
                if (mData.getChat_switch().equals("1")) {
                    mTvJoinChat.setVisibility(View.VISIBLE);
                } else {
                    mTvJoinChat.setVisibility(View.GONE);

                    ViewGroup.LayoutParams downloadLayoutParams = mTvDownload.getLayoutParams();
                    downloadLayoutParams.width = mTvDownload.getMeasuredWidth() + PixUtils.dp2px(115);
                    downloadLayoutParams.height = PixUtils.dp2px(35);
                    mTvDownload.setLayoutParams(downloadLayoutParams);

                    ViewGroup.LayoutParams progressbarLayoutParams = mProgressbar.getLayoutParams();
                    progressbarLayoutParams.width = mTvDownload.getMeasuredWidth() + PixUtils.dp2px(115);
                    progressbarLayoutParams.height = PixUtils.dp2px(35);
                    mProgressbar.setLayoutParams(progressbarLayoutParams);

                }

                // A trailer URL swaps the static cover for the video player, with a controller
                // built from video_banner. Without a trailer, the banner image is loaded into the
                // cover view.
                String video_url = mData.getVideo_url();
                if (!TextUtils.isEmpty(video_url)) {
                    mVideoView.setVisibility(View.VISIBLE);
                    mIvGameCover.setVisibility(View.GONE);
                    StandardVideoController controller = new StandardVideoController(GameDetailActivity.this);
                    controller.setEnableOrientation(true);
                    controller.addDefaultControlComponent("", mData.getVideo_banner());
                    mVideoView.setUrl(video_url);
                    mVideoView.setVideoController(controller);
                } else {
                    mVideoView.setVisibility(View.GONE);
                    mIvGameCover.setVisibility(View.VISIBLE);
                    GlideApp.with(GameDetailActivity.this).
                            load(mData.getBanner()).
                            into(mIvGameCover);
                }

                // The 5dp corner radius is converted to pixels for the current screen: at a
                // density of 3 it becomes 15px.
                GlideApp.with(GameDetailActivity.this)
                        .load(mData.getIcon())
                        .transform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())))
                        .into(mIvPhoto);
                mTvScore.setText(mData.getScore() + "");
                mTvDownloadTime.setText("预计耗时" + mData.getDownload_time() + "秒");
                // Labels arrive as one comma-separated string: "RPG,Online" becomes two label
                // items, "RPG" and "Online".
                if (!TextUtils.isEmpty(mData.getLabel())) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mLabelList.addAll(Arrays.asList(mData.getLabel().split(",")));
                    mLabelAdapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }

                mTvName.setText(mData.getName());
                mTvNumber.setText(" " + mData.getVirtual_num() + "次安装");

                // Pages and titles are added in the same order, so index 0 is the description and
                // 1 the comment wall; each tab entry uses one icon for both its selected and
                // unselected look.
                mFragmentList.add(GameDescFragment.newInstance(mData));
                mFragmentList.add(CommentFragment.newInstance(mData.getId()));

                mList.add("简介");
                mList.add("安利墙");

                for (String title : mList) {
                    mTabEntities.add(new TabEntity(title, R.mipmap.icon_share, R.mipmap.icon_share));
                }

                mTabLayout.setTabData(mTabEntities);
                // Tab taps move the pager and page swipes move the tab. Both listeners set the
                // same background for each index, so the strip looks the same whichever one
                // started the change.
                mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelect(int position) {
                        mViewPager.setCurrentItem(position);
                        if (position == 0) {
                            mTabLayout.setBackgroundResource(R.mipmap.bg_game_detail_desc);
                        } else if (1 == position) {
                            mTabLayout.setBackgroundResource(R.mipmap.bg_game_detail_comment);
                        }
                    }

                    @Override
                    public void onTabReselect(int position) {

                    }
                });

                mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        mTabLayout.setCurrentTab(position);
                        if (position == 0) {
                            mTabLayout.setBackgroundResource(R.mipmap.bg_game_detail_desc);
                        } else if (1 == position) {
                            mTabLayout.setBackgroundResource(R.mipmap.bg_game_detail_comment);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // A positive comment count appears as a badge on tab 1, the comments tab, shifted
                // by the given margins.
                if (mData.getDiscuss_num() > 0) {
                    mTabLayout.showMsg(1, mData.getDiscuss_num());
                    mTabLayout.setMsgMargin(1, -2, 3);
                }

                // The guide points at the chat button, so it appears only when chat is on;
                // clearing the flag afterwards limits it to the first such visit.
                boolean isFirstToDetail = SpUtils.getGameDetail("isFirstToDetail");
                if (isFirstToDetail && mData.getChat_switch().equals("1")) {

                    showGuideView();
                    SpUtils.setGameDetail("isFirstToDetail", false);
                }
            }
        });
        // The banner request starts 3 seconds later through a handler on this thread's looper,
        // whether or not the detail has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBannerData();
            }
        }, 3000);
    }

    // Loads the notable-games list; a null or empty answer leaves the banner untouched. A
    // non-empty answer is appended and played as a vertical auto-loop that changes every 3000ms
    // with a 1000ms slide, with swiping disabled.
    private void getBannerData() {
        GetRequest getRequest = OkGo.<BaseResponse<List<GameBannerModel>>>get(BaseURLHelper.convertURL("https://api.example/index/home/notablelist"))
                .tag(this);

        getRequest.execute(new JsonCallback<BaseResponse<List<GameBannerModel>>>() {
            @Override
            public void onSuccess(Response<BaseResponse<List<GameBannerModel>>> response) {
                List<GameBannerModel> bannerList = response.body().data;
                if (bannerList != null && bannerList.size() > 0) {
                    mBannerList.addAll(bannerList);
                    titleBanner
                            .setAdapter(new GameDetailTopBannerAdapter(GameDetailActivity.this, mBannerList))
                            .setOrientation(Banner.VERTICAL)
                            .setPageTransformer(new ZoomOutPageTransformer())
                            .isAutoLoop(true)
                            .setUserInputEnabled(false)
                            .setLoopTime(3000)
                            .setScrollTime(1000)
                            .start();
                }
            }
        });
    }

    // Handles the clicks registered in initView. Actions that need the game's data wait for mData;
    // the gift button uses only mGameId, so it works before the detail arrives.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backup:
                finish();
                break;
            case R.id.iv_gift_center:
                startActivity(GiftCenterActivity.class);
                break;

            case R.id.iv_share://分享
                getShareData();
                break;
            case R.id.ll_comment://评论
                // Before the detail's answer there is no game to review yet.
                if (null == mData) {
                    break;
                }
                isDownloadGame();
                break;

            case R.id.tv_download:
                // Before the detail's answer there is no game to get yet.
                if (null == mData) {
                    break;
                }
                if ("3".equals(mData.getType())) {
                    Uri uri = Uri.parse(mData.getWeb_url());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    // The label set by onFinish, the Aria callbacks or the install event doubles
                    // as the button's mode, so this branch compares the visible text with each
                    // resource string.
                    if (mTvDownload.getText().equals(getResources().getString(R.string.open))) {
                        // Open launches the installed app through the package name looked up from
                        // the game's name.
                        AppGlobals.openApp(AppGlobals.getPackageNameByApplicationName(mData.getName()));
                    } else if (mTvDownload.getText().equals(getResources().getString(R.string.install))) {
                        // The file is checked again because it may have been removed since the
                        // install label was set; a missing file only shows a toast.
                        String installPath = getApkPath();
                        if (installPath != null && FileUtils.isFileExists(installPath)) {
                            _XUpdate.startInstallApk(this, new File(installPath));
                        } else {
                            toast(getResources().getString(R.string.package_not_exist));
                        }
                    } else {
                        // Downloading needs storage write permission; without it, a request is
                        // sent and onRequestPermissionsResult continues with checkGame if the user
                        // grants it.
                        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            checkGame();
                        } else {
                            PermissionChecker.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODES);
                        }
                    }
                }
                break;
            // The bar works as a stop/resume toggle driven by the entity's mirrored state: a
            // running task is stopped, while a stopped, failed, waiting or preparing one is
            // resumed. The bar's look changes at once, before Aria confirms through its callbacks.
            // Entities with a negative id are skipped.
            case R.id.progress_bar:
                if (mDownloadEntity != null) {
                    switch (mDownloadEntity.getState()) {
                        case IEntity.STATE_RUNNING:
                            stop(mDownloadEntity);
                            mProgressbar.setStop(true);
                            break;
                        case IEntity.STATE_OTHER:
                        case IEntity.STATE_FAIL:
                        case IEntity.STATE_STOP:
                        case IEntity.STATE_WAIT:
                        case IEntity.STATE_PRE:
                        case IEntity.STATE_POST_PRE:
                            if (mDownloadEntity.getId() < 0) {
                                return;
                            }
                            resume(mDownloadEntity);
                            mProgressbar.setStop(false);
                            break;
                    }
                }
                break;
            case R.id.tv_join_chat://加入聊天室
                // Nor a game whose chat to join.
                if (null == mData) {
                    break;
                }
                joinChat();
                break;
            // Opens the gift center with type 2 and this game's id under the shared key.
            case R.id.tv_get_gift://进入领取礼包页
                Intent intent = new Intent(GameDetailActivity.this, GiftCenterActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra(GAME_ID, mGameId);
                startActivity(intent);
                break;
        }
    }

    // Asks the server whether the user may review this game. Code 200 opens the comment editor
    // with the game's id and name, 401 shows the server's message, and other codes do nothing.
    private void isDownloadGame() {
        PostRequest request = OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/home/checkdiscuss"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId());
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (200 == jsonObject.getIntValue("code")) {
                    Intent intent = new Intent(GameDetailActivity.this, CommitCommentActivity.class);
                    intent.putExtra("game_id", mGameId);
                    intent.putExtra("game_name", mData.getName());
                    startActivity(intent);
                } else if (401 == jsonObject.getIntValue("code")) {
                    String info = jsonObject.getJSONObject("data").getString("info");
                    toast(info);
                }
            }
        });
    }

    // Fetches share data for the game. On 200 the name, description, icon and link fill the share
    // dialog; on 401 the server's message is shown.
    private void getShareData() {
        PostRequest request = OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/home/getgameslink"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId());
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (200 == jsonObject.getIntValue("code")) {
                    String name = jsonObject.getJSONObject("data").getString("name");
                    String game_desc = jsonObject.getJSONObject("data").getString("game_desc");
                    String shareImageUrl = jsonObject.getJSONObject("data").getString("icon");
                    String shareUrl = jsonObject.getJSONObject("data").getString("link_url");

                    showShareDialog(name, game_desc, shareImageUrl, shareUrl);
                } else if (401 == jsonObject.getIntValue("code")) {
                    String info = jsonObject.getJSONObject("data").getString("info");
                    toast(info);
                }
            }
        });
    }

    // Shows the share dialog and toasts success or error from its listener.
    private void showShareDialog(String shareTitle, String shareDesc, String shareImageUrl, String shareUrl) {
        new ShareDialog.Builder(this)
                .setShareTitle(shareTitle)
                .setShareDesc(shareDesc)
                .setShareUrl(shareUrl)
                .setShareImageUrl(shareImageUrl)
                .setListener(new ShareDialog.OnListener() {
                    @Override
                    public void onSuccess(BaseDialog dialog) {
                        toast(getResources().getString(R.string.share_success));
                    }

                    @Override
                    public void onError(BaseDialog dialog, int errorCode) {
                        toast(getResources().getString(R.string.share_error));
                    }
                })
                .show();
    }

    private void getGift() {
        PostRequest request = OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/person/getgift"))
                .tag(this)
                .params("gifts_id", mData.getGifts_id())
                .params("user_id", UserManager.getInstance().getUserId());
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (200 == jsonObject.getIntValue("code")) {
                    String code = jsonObject.getJSONObject("data").getString("cdkey");
                    showGetGiftSuccessDialog(code);
                } else if (401 == jsonObject.getIntValue("code")) {
                    String info = jsonObject.getJSONObject("data").getString("info");
                    toast(info);
                }
            }
        });
    }

    private void showGetGiftSuccessDialog(String code) {
        new GiftDialog.Builder(this)
                .setCode(code)
                .setListener(new GiftDialog.OnListener() {
                    @Override
                    public void onCopy(BaseDialog dialog) {
                        ClipboardUtils.setClipboard(code);
                        toast(getResources().getString(R.string.copy_success));
                    }
                })
                .show();
    }

    // Joins the game's group chat on the server with the user's IM account and type 2. On 200 the
    // returned group id and name open the chat screen; on 401 the server's message is shown.
    private void joinChat() {
        PostRequest request = OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/chat/joingroup"))
                .tag(this)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("tencent_im", UserManager.getInstance().getUser().getTencent_im())
                .params("type", 2)
                .params("games_id", mData.getId());
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (200 == jsonObject.getIntValue("code")) {
                    String groupid = jsonObject.getJSONObject("data").getString("groupid");
                    String groupname = jsonObject.getJSONObject("data").getString("groupname");

                    startChatActivity(groupid, groupname);
                } else if (401 == jsonObject.getIntValue("code")) {
                    String info = jsonObject.getJSONObject("data").getString("info");
                    ToastUtils.show(info);
                }
            }
        });
    }

    // Builds a group chat info from the server's id and name and passes it to the chat screen
    // under "chat_info".
    private void startChatActivity(String id, String name) {
        ChatInfo chatInfo = new ChatInfo();
        // 2: group chat
        chatInfo.setType(2);
        chatInfo.setId(id);
        chatInfo.setChatName(name);

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chat_info", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 停止任务
     */
    private void stop(DownloadEntity entity) {
        // A missing entity, or one with id -1, is ignored. Otherwise the Aria call follows the
        // task type: HTTP and M3U8 tasks load by id, while groups and FTP tasks use their own
        // loaders.
        if (!checkEntityValid(entity)) {
            return;
        }
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP: {
                Aria.download(this)
                        .load(entity.getId())
                        .stop();
                break;
            }
            case ITaskWrapper.DG_HTTP: {
                Aria.download(this)
                        .loadGroup(entity.getId())
                        .stop();
                break;
            }

            case ITaskWrapper.D_FTP: {
                Aria.download(this)
                        .loadFtp(entity.getId())
                        .stop();
                break;
            }

            case ITaskWrapper.D_FTP_DIR: {
                break;
            }
            case ITaskWrapper.M3U8_VOD: {
                Aria.download(this)
                        .load(entity.getId())
                        .stop();
                break;
            }
        }
    }

    // An entity is valid when it is present and its id is not -1.
    private static boolean checkEntityValid(AbsEntity entity) {
        return !(entity == null || entity.getId() == -1);
    }

    // Resumes by task type with the same loaders as stop, plus a loader for FTP directories. The
    // only caller rejects negative ids first.
    private void resume(AbsEntity entity) {
        switch (entity.getTaskType()) {
            case ITaskWrapper.D_HTTP: {
                Aria.download(this)
                        .load(entity.getId())
                        .resume(true);
                break;
            }
            case ITaskWrapper.DG_HTTP: {
                Aria.download(this)
                        .loadGroup(entity.getId())
                        .resume(true);
                break;
            }

            case ITaskWrapper.D_FTP: {
                Aria.download(this)
                        .loadFtp(entity.getId())
                        .resume(true);
                break;
            }

            case ITaskWrapper.D_FTP_DIR: {
                Aria.download(this)
                        .loadFtpDir(entity.getId())
                        .resume(true);
                break;
            }

            case ITaskWrapper.M3U8_VOD: {
                Aria.download(this)
                        .load(entity.getId())
                        .resume(true);
                break;
            }
        }
    }

    // The server approves the download first; only code 200 creates the Aria task, and 401 shows
    // the reason.
    private void checkGame() {
        PostRequest request = OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/person/downloadgames"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId());
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (200 == jsonObject.getIntValue("code")) {
                    downloadGame();
                } else if (401 == jsonObject.getIntValue("code")) {
                    String info = jsonObject.getJSONObject("data").getString("info");
                    toast(info);
                }
            }
        });
    }

    // Builds "<downloads>/<game name>.apk" and returns it only if its canonical form stays inside
    // the downloads folder. Otherwise, or on IOException, it returns null, and each caller treats
    // null as no file. The base ends with a separator, so a sibling folder cannot pass the prefix
    // test: with folder /d/Download, the name ../Download2/x gives /d/Download2/x.apk, which
    // starts with /d/Download but not /d/Download/. It needs mData to be set.
    private String getApkPath() {
        String dir = PathUtils.getExtDownloadsPath();
        String path = dir + "/" + mData.getName() + ".apk";
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(base)) {
                return path;
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    // Stores the game's icon and id, with isSelect false, as the task's extra JSON. It then
    // creates the task at the computed APK path and keeps its entity so the progress bar can stop
    // or resume it. A null path ends with a failure toast before any task is made.
    private void downloadGame() {
        String android_url = mData.getAndroid_url();
        String apkPath = getApkPath();
        if (apkPath == null) {
            toast("下载失败");
            return;
        }
        JSONObject object = new JSONObject();
        object.put("icon", mData.getIcon());
        object.put("isSelect", false);
        object.put("games_id", mData.getId());

        mTaskId = Aria.download(this).load(android_url) //设置下载地址
                .setExtendField(object.toString())
                .setFilePath(apkPath, true) //设置文件保存的完整路径
                .create();   //启动下载
        mDownloadEntity = Aria.download(this).getDownloadEntity(mTaskId);

        // Switches to the progress bar right away; the progress itself arrives through running.
        mTvDownload.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    // Called for running events of every task: the time estimate is hidden for any task, but
    // progress and state change only for this game's URL. Nothing beyond hiding the estimate
    // happens before the detail arrives.
    protected void running(DownloadTask task) {
        mTvDownloadTime.setVisibility(View.GONE);

        if (null == mData) {
            return;
        }
        if (task.getKey().equals(mData.getAndroid_url())) {
            mProgressbar.setProgress(task.getPercent());

            if (null != mDownloadEntity) {
                // Mirroring the state keeps a progress-bar tap choosing stop while the task runs.
                mDownloadEntity.setState(task.getState());
            }
        }
    }

    /** Aria tells every registered screen of every task: this screen acts on its game's task only. */
    private boolean isThisGame(DownloadTask task) {
        return null != mData && task.getKey().equals(mData.getAndroid_url());
    }

    // When this game's download fails, its task is cancelled in Aria and the button goes back to
    // download with the bar reset, so the next tap starts again from checkGame.
    void taskFail(DownloadTask task) {
        if (!isThisGame(task)) {
            return;
        }
        toast("下载失败");
        Aria.download(this)
                .load(task.getDownloadEntity().getId())
                .cancel(true);
        mTvDownload.setVisibility(View.VISIBLE);
        mTvDownload.setText(getResources().getString(R.string.download_now));
        mProgressbar.setVisibility(View.GONE);
        mProgressbar.reset();
    }

    // Only mirrors the state, so the next progress-bar tap picks resume or stop correctly.
    void taskResume(DownloadTask task) {
        if (null != mDownloadEntity && isThisGame(task)) {
            mDownloadEntity.setState(task.getState());
        }
    }

    // Same mirroring for a stop, so the next tap on the bar resumes.
    void taskStop(DownloadTask task) {
        if (null != mDownloadEntity && isThisGame(task)) {
            mDownloadEntity.setState(task.getState());
        }
    }


    // Needs both an entity and a matching URL. The button then offers install, and the finished
    // download is reported to the server.
    void taskComplete(DownloadTask task) {
        if (null != mDownloadEntity && isThisGame(task)) {
            mDownloadEntity.setState(task.getState());
            mTvDownload.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            mTvDownload.setText(R.string.install);


            //上报下载记录
            putDownload();
        }
    }

    // Records the download on the server with type 1; the answer is not read.
    private void putDownload() {
        PostRequest request = OkGo.<String>post(BaseURLHelper.convertURL("https://api.example/index/person/record"))
                .tag(this)
                .params("games_id", mGameId)
                .params("user_id", UserManager.getInstance().getUserId())
                .params("type", 1);
        request.execute(new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {

            }
        });
    }

    // Delivered on the main thread, so it can update views. The game matches when its name
    // contains the event's name. An install shows open; a removal shows install if the APK is
    // still in the downloads folder, and download otherwise.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallEvent(InstallEvent event) {
        // Before the detail's answer, or after it failed, there is no game to match.
        if (null != mData && mData.getName().contains(event.name)) {
            if (event.isInstall) {
                mTvDownload.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.GONE);
                mTvDownload.setText(R.string.open);
            } else {
                String apkPath = getApkPath();
                if (apkPath != null && FileUtils.isFileExists(apkPath)) {
                    mTvDownload.setVisibility(View.VISIBLE);
                    mProgressbar.setVisibility(View.GONE);
                    mTvDownload.setText(R.string.install);
                } else {
                    mTvDownload.setVisibility(View.VISIBLE);
                    mProgressbar.setVisibility(View.GONE);
                    mTvDownload.setText(R.string.download_now);
                }
            }
        }
    }


    // Only the first result is checked, since a single permission is requested. A grant continues
    // with checkGame, and a denial shows a toast.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODES == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkGame();
            } else {
                toast("获取存储权限失败，无法下载!");
            }
        }
    }

    // Pauses the trailer along with the screen; onResume restarts it.
    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    // Cancels every request tagged with this activity, which covers all of this screen's requests.
    // It then releases the player and unregisters from EventBus.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        mVideoView.release();
        EventBus.getDefault().unregister(this);
    }

    // The player gets the back press first and returns true when it handled it; only otherwise
    // does the screen go back.
    @Override
    public void onBackPressed() {
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_detail_layout;
    }

    @Override
    public boolean isSwipeEnable() {
        return false;
    }

    // Serves pages from the shared fragment and title lists. It is built in onFinish after both
    // lists hold their two entries, so the count is 2.
    class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        /**
         * Left empty, so the superclass's removal of the page fragment is skipped and each page
         * stays in the fragment manager once created.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mList at the same index as the page.
            return mList.get(position);
        }
    }
}
